/*
 * Script tests of the tax-analysis cockpit and province map cards opened from the board home. Most
 * tests use the board fixture, user 1 and the range set in BOARD. They check the six-month trend,
 * permission filtering, year-on-year comparison across year and leap-month edges, click-through to
 * detail forms and the full ranking board.
 */
package kd.taxc.tctsa.formplugin.cockpit;

import org.junit.Test;
import runner.HostRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BoardCardsTest {

    /**
     * Shared prefix: loads the board fixture, logs in as user 1 and sets the board's start and end
     * dates before each script's own steps.
     */
    private static final String BOARD = "load src/test/resources/board/data.json\nuser 1\nopen tctsa_board_home\n"
            + "set startdate 2024-01-15\nset enddate 2024-08-10\n";

    private static String run(String script) {
        return HostRunner.runScript(BOARD + script);
    }

    @Test
    public void trendCardSumsTheLastSixMonthsOfTheAreaOrgs() {
        // The trend covers the six months ending with the end date's month, summing the amounts of
        // area 11's orgs per month in ten-thousands.
        String out = run("cache type bigarea\nset taxcarea 11\nopen tctsa_cockpit_taxanalysis");
        assertTrue(out, out.contains("control pointlinechartap chart {\"categories\":[\"2024-03\",\"2024-04\",\"2024-05\",\"2024-06\","
                + "\"2024-07\",\"2024-08\"],\"yAxis\":\"（万元）\",\"series\":[{\"name\":\"纳税总额\",\"type\":\"LineSeries\","
                + "\"data\":[12.35,0.00,3.00,0.00,0.00,0.00]}]}"));
    }

    @Test
    public void noPermittedOrgShowsNoOrgsData() {
        // User 2 has no permitted org, so both charts and the detail link stay hidden, and no
        // chart is ever made visible; the year-on-year tab still renders all zeros.
        String out = run("user 2\ncache type bigbizsegment\nopen tctsa_cockpit_taxanalysis\nclick listboxap 2");
        assertTrue(out, out.contains("visible pointlinechartap,histogramchartap,querydetails = false"));
        assertFalse(out, out.contains("chartap = true"));
        assertTrue(out, out.contains("\"data\":[0.00,0.00,0.00,0.00,0.00,0.00]"));
    }

    @Test
    public void yearOnYearTabComparesMonthsAndGrowthIsZeroWithoutPreviousYear() {
        // Growth is (current - previous) / previous x 100 with four decimals, e.g. 8.00 against
        // 4.00 gives 100.0000; where the previous year has nothing, as with 12.35 against 0,
        // growth is 0.
        String out = run("open tctsa_cockpit_taxanalysis\nclick listboxap 2");
        assertTrue(out, out.contains("control histogramchartap chart {\"categories\":[\"3月份\",\"4月份\",\"5月份\",\"6月份\",\"7月份\",\"8月份\"],"
                + "\"yAxis\":\"（万元）\",\"series\":[{\"name\":\"2023年\",\"type\":\"BarSeries\",\"data\":[0,0,4.00,0,0,0]},"
                + "{\"name\":\"2024年\",\"type\":\"BarSeries\",\"data\":[12.35,0,8.00,0,0,0]},"
                + "{\"name\":\"同比增长(%)\",\"type\":\"LineSeries\",\"data\":[0,0,100.0000,0,0,0]}]}"));
    }

    @Test
    public void yearOnYearAcrossYearsStartsAtTheEndYear() {
        // A range spanning two years compares only the end year's months, from its first month up
        // to the end month.
        String out = HostRunner.runScript("load src/test/resources/board/data.json\nopen tctsa_board_home\n"
                + "set startdate 2023-11-01\nset enddate 2024-03-31\nopen tctsa_cockpit_taxanalysis\nclick listboxap 2");
        assertTrue(out, out.contains("{\"categories\":[\"1月份\",\"2月份\",\"3月份\"]"));
    }

    @Test
    public void yearOnYearKeepsThePreviousLeapFebruary() {
        // The earlier year's February still shows its 2.00 when the compared year's February is
        // shorter.
        String out = HostRunner.runScript("load src/test/resources/board/leap.json\nopen tctsa_board_home\n"
                + "set startdate 2025-01-01\nset enddate 2025-02-28\nopen tctsa_cockpit_taxanalysis\nclick listboxap 2");
        assertTrue(out, out.contains("{\"name\":\"2024年\",\"type\":\"BarSeries\",\"data\":[1.00,2.00]}"));
    }

    @Test
    public void clicksOpenTheDetailReportAndTheAnalysisDialog() {
        // A trend-point click opens the statistics detail for that month's record ids, and a
        // year-on-year bar click opens those of that month and year. querydetails opens the
        // same-period analysis with the range widened to the first day of the start month and the
        // last day of the end month.
        String out = run("open tctsa_cockpit_taxanalysis\nclick pointlinechartap 2024-05\nclick listboxap 2\n"
                + "click histogramchartap 5月份 2023年\nclick querydetails");
        assertTrue(out, out.contains("> click pointlinechartap 2024-05\nshowForm tctsa_statistics_detail type=MainNewTabPage status=ADDNEW params={\"ids\":[2,3]}"));
        assertTrue(out, out.contains("> click histogramchartap 5月份 2023年\nshowForm tctsa_statistics_detail type=MainNewTabPage status=ADDNEW params={\"ids\":[4]}"));
        assertTrue(out, out.contains("showForm tctsa_single_tongbi caption=税金同比分析 type=Modal status=ADDNEW params={\"enddate\":\"2024-08-31\","
                + "\"typeList\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,19,20],\"orgList\":null,\"tabType\":\"2\",\"startdate\":\"2024-01-01\","
                + "\"mainjump\":\"tctsa_board_home\",\"jump\":\"1\"}"));
    }

    @Test
    public void provinceMapSumsPerProvinceWithColourBandsAndDrillsDown() {
        // The province map sums per province in ten-thousands, with a total label of 30.35 (25.35
        // + 5.00) and a colour per value band. topData lists provinces in ascending order of
        // value. Clicking a province opens the detail for its record ids.
        String out = run("open tctsa_tax_province\ncustom customcontrolap detail {\"name\":\"广东\"}");
        assertTrue(out, out.contains("control labelap2 text \"30.35\""));
        assertTrue(out, out.contains("{\"data\":[{\"name\":\"广东\",\"value\":25.35,\"itemStyle\":{\"normal\":{\"areaColor\":\"#40A9FF\"}}},"
                + "{\"name\":\"北京\",\"value\":5.0,\"itemStyle\":{\"normal\":{\"areaColor\":\"#91D5FF\"}}},"));
        assertTrue(out, out.contains("\"topData\":[{\"name\":\"山西\",\"value\":\"0\"},{\"name\":\"河北\",\"value\":\"0\"},"
                + "{\"name\":\"天津\",\"value\":\"0\"},{\"name\":\"北京\",\"value\":\"5.00\"},{\"name\":\"广东\",\"value\":\"25.35\"}]"));
        assertTrue(out, out.contains("showForm tctsa_statistics_detail type=MainNewTabPage status=ADDNEW params={\"ids\":[1,3,5]}"));
    }

    @Test
    public void fullBoardOpensWithTheCachedRankingOrTellsThereIsNone() {
        // Industry 32 cached as bigindustry limits the cockpit to that industry and its one org,
        // 102. A direct jumpToFullBoard call shows a tip while no clickpagecache is set, and opens
        // the full board with the cached ranking once it is set.
        String out = run("cache type bigindustry\nset hangye 32\nopen tctsa_cockpit_taxanalysis\nclick querydetails\n"
                + "cache listboxs [{\"id\":\"1\",\"content\":\"行业排名\"}]\ncache selectedlistboxid 1\n"
                + "call kd.taxc.tctsa.formplugin.board.helper.IndustryRankService jumpToFullBoard $view\n"
                + "cache clickpagecache [{\"key\":\"32\",\"total\":50000}]\n"
                + "call kd.taxc.tctsa.formplugin.board.helper.IndustryRankService jumpToFullBoard $view");
        assertTrue(out, out.contains("\"data\":[0.00,0.00,5.00,0.00,0.00,0.00]"));
        assertTrue(out, out.contains("\"orgList\":[102]"));
        assertTrue(out, out.contains("notification tip: 暂无数据。"));
        assertTrue(out, out.contains("showForm tctsa_board_more caption=行业排名 type=Modal status=ADDNEW "
                + "params={\"clickpagecache\":\"[{\\\"key\\\":\\\"32\\\",\\\"total\\\":50000}]\"}"));
    }
}
