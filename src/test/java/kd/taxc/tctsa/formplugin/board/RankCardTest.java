/*
 * Runs the board home as user 1 with a date range and a cached big-card type, then opens the
 * ranking card and checks the industry ranking, the full-board dialog, the area tab and the
 * empty-result state.
 */
package kd.taxc.tctsa.formplugin.board;

import org.junit.Test;
import runner.HostRunner;

import static org.junit.Assert.assertTrue;

public class RankCardTest {

    @Test
    public void cardRanksPermittedRecordsInRangeAndOpensTheFullBoard() {
        String out = HostRunner.runScript("load src/test/resources/board/rank.json\nuser 1\nopen tctsa_board_home\n"
                + "set startdate 2024-01-15\nset enddate 2024-06-10\ncache type bigindustry\nopen tctsa_board_rank\n"
                + "click querymore\nclick listboxap area\nclose\nset taxcarea 15\ncache type bigarea\nopen tctsa_board_rank");
        // Chart values are in ten-thousands: 50000, 180000 and 250000 become 5.00, 18.00 and
        // 25.00, which total 48.00.
        assertTrue(out, out.contains("value total = 48.00"));
        // The chart lists groups in ascending order, while the full-board cache below lists them
        // descending, with raw totals and the record ids of each group.
        assertTrue(out, out.contains("control histogramchartap chart {\"categories\":[\"金融业\",\"制造业\",\"信息技术\"],\"yAxis\":\"\","
                + "\"series\":[{\"name\":\"\",\"type\":\"BarSeries\",\"data\":[{\"name\":\"金融业\",\"value\":5.00,\"color\":\"#276FF5\"},"
                + "{\"name\":\"制造业\",\"value\":18.00,\"color\":\"#40A9FF\"},{\"name\":\"信息技术\",\"value\":25.00,\"color\":\"#36CFC9\"}]}]}"));
        assertTrue(out, out.contains("showForm tctsa_board_more caption=行业排名 type=Modal status=ADDNEW params={\"clickpagecache\":"
                + "\"[{\\\"key\\\":\\\"33\\\",\\\"name\\\":\\\"信息技术\\\",\\\"total\\\":250000,\\\"pkids\\\":[2]},"
                + "{\\\"key\\\":\\\"31\\\",\\\"name\\\":\\\"制造业\\\",\\\"total\\\":180000,\\\"pkids\\\":[1,4]},"
                + "{\\\"key\\\":\\\"35\\\",\\\"name\\\":\\\"金融业\\\",\\\"total\\\":50000,\\\"pkids\\\":[3]}]\"}"));
        // The area tab ranks two regions; after filtering on area 15 and reopening as bigarea
        // nothing is left, so the chart and querymore are hidden and a tip shows.
        assertTrue(out, out.contains("\"categories\":[\"华南区\",\"华北区\"]"));
        assertTrue(out, out.contains("visible histogramchartap,flexpanelap11,flexpanelap111,querymore = false\n"
                + "notification tip: 暂无统计数据，请重新选择过滤条件。"));
    }
}
