/*
 * Runs the tax statistics report through HostRunner scripts. Each script loads JSON fixtures,
 * opens tctsa_tax_statistics, sets the grouping dimension and filters, and calls query. The
 * asserts then look for exact fragments of the printed transcript. Each assert passes the whole
 * transcript as its failure message, so a failing check shows everything the form printed.
 */
package kd.taxc.tctsa.formplugin.statistics;

import org.junit.Test;
import runner.HostRunner;

import static org.junit.Assert.assertTrue;

public class TaxStatisticsRptQueryPluginTest {

    @Test
    public void reportGroupsByTheDimensionWithSubtotalsAndTotal() {
        // Dimension 3 makes managareas the first column, and the date range includes the March
        // 2024 period that row 2 reports.
        String out = HostRunner.runScript("load src/test/resources/board/data.json\nopen tctsa_tax_statistics\n"
                + "set dimension 3\nset startdate 2024-02-01\nset enddate 2024-08-31\nquery");
        assertTrue(out, out.contains("columns: managareas, orgid, taxpayer, taxtype, skssqz, tabletype, levytypecol, apanage, yssr, bqybtse, "
                + "ynse, jmse, fsl, datasouce, sbbid, sbbno, bizsegmentname, industryname, area\n"));
        assertTrue(out, out.contains("row 2: managareas=华南区 orgid=华南公司 taxpayer=华南纳税主体 taxtype=增值税 skssqz=2024-03-01~2024-03-31 "
                + "tabletype=zzs levytypecol=zxsb apanage=null yssr=1000000.00 bqybtse=123456.78 ynse=123456.78 jmse=0.00 fsl=13.00% "
                + "datasouce=null sbbid=9001 sbbno=SB-1 bizsegmentname=能源板块 industryname=制造业 area=深圳市"));
        // Row 4 is the 华南区 subtotal: every other key column is null and sbbid is 0. Its bqybtse of
        // 153456.78 is 30000.00 more than row 2's 123456.78, while yssr stays at 1000000.00, so
        // the group's other rows add tax but no revenue.
        assertTrue(out, out.contains("row 4: managareas=华南区 orgid=null taxpayer=null taxtype=null skssqz=null tabletype=null levytypecol=null "
                + "apanage=null yssr=1000000.00 bqybtse=153456.78 ynse=153456.78 jmse=0.00 fsl=null datasouce=null sbbid=0"));
        // The grand total is labelled 合计 and has sbbid -1. Its jmse is 2000.00 while the 华南区
        // subtotal has 0.00, so that reduction comes from another group.
        assertTrue(out, out.contains("row 5: managareas=合计 orgid=null taxpayer=null taxtype=null skssqz=null tabletype=null levytypecol=null "
                + "apanage=null yssr=1400000.00 bqybtse=203456.78 ynse=205456.78 jmse=2000.00 fsl=null datasouce=null sbbid=-1"));
    }

    @Test
    public void rowsWithoutAnIndustryFormTheirOwnGroup() {
        // noindustry.json is loaded on top of data.json, and dimension 5 makes industryname the
        // first column.
        String out = HostRunner.runScript("load src/test/resources/board/data.json\nload src/test/resources/board/noindustry.json\n"
                + "open tctsa_tax_statistics\nset dimension 5\nset startdate 2024-02-01\nset enddate 2024-08-31\nquery");
        // Rows with no industry come first, as their own group with a null key. Row 1 is that
        // group's 小计 subtotal.
        assertTrue(out, out.contains("row 0: industryname=null orgid=华北公司"));
        assertTrue(out, out.contains("row 1: industryname=小计 orgid=null"));
        assertTrue(out, out.contains("row 5: industryname=合计"));
    }

    @Test
    public void orgAndLabelFiltersNarrowTheRowsAndNoFilterIsRefused() {
        // The first query runs before any filter is set and must be refused. The second narrows
        // the report to orgs 101 and 102, orgattr 13 and taxtype 1.
        String out = HostRunner.runScript("load src/test/resources/board/data.json\nopen tctsa_tax_statistics\nquery\n"
                + "set dimension 3\nset org 101,102\nset orgattr 13\nset taxtype 1\nquery");
        assertTrue(out, out.contains("> query\nerror: 过滤条件不能为空"));
        assertTrue(out, out.contains("row 0: managareas=华南区 orgid=华南公司"));
        assertTrue(out, out.contains("row 3: managareas=华南区 orgid=null taxpayer=null"));
        // Under these filters the total moves up to row 4, and its yssr is 1000000.00 against the
        // 1400000.00 of the unfiltered dated run.
        assertTrue(out, out.contains("row 4: managareas=合计 orgid=null taxpayer=null taxtype=null skssqz=null tabletype=null levytypecol=null "
                + "apanage=null yssr=1000000.00 bqybtse=263455.78"));
    }
}
