/*
 * Tests the enterprise fixed-filling form tctsa_enterprise_fixed_fi together with its query bill,
 * list and batch bill. The plug-in reads the system clock, so run rewrites the date placeholders
 * in data.json to the current year and month, writes the result to a temp file and loads it first.
 * In a script, "@" stands for the fixture directory. last and cards read "value field = x" lines
 * back out of the transcript: the final header values, and each card's status keyed by its name
 * and start date. The cases cover opening, period changes, card clicks, save, single and batch
 * submit, the org picker, workflow routing and the list.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import runner.HostRunner;

public class EnterpriseFillTest {
    private static final String DIR = "src/test/resources/enterprisefill/";
    /**
     * The clock is read once when the class loads, so the fixture dates and the expected strings
     * use the same year and month in every test.
     */
    private static final Calendar NOW = Calendar.getInstance();
    private static final int Y = NOW.get(Calendar.YEAR);
    /**
     * Calendar.MONTH counts from zero, so adding 1 gives the 1 to 12 used in the "-%02d-"
     * patterns.
     */
    private static final int M = NOW.get(Calendar.MONTH) + 1;

    /** The plug-in reads the system clock, so the records are placed in the current year and month. */
    private static String run(String script) throws Exception {
        // YYYY becomes the year and -MM- the current month. -LD" becomes the last day of the
        // month, for example -31" in month 5. -DM- becomes a month other than the current one:
        // -03- in January and -01- otherwise.
        String text = new String(Files.readAllBytes(Paths.get(DIR + "data.json")), StandardCharsets.UTF_8)
                .replace("YYYY", String.valueOf(Y)).replace("-MM-", String.format("-%02d-", M))
                .replace("-LD\"", "-" + NOW.getActualMaximum(Calendar.DAY_OF_MONTH) + "\"")
                .replace("-DM-", M == 1 ? "-03-" : "-01-");
        // Each call writes a fresh copy, which is removed when the JVM exits.
        File data = File.createTempFile("fill", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return HostRunner.runScript("load " + data.getPath() + "\n" + script.replace("@", DIR));
    }

    /** The value a header field holds at the end of the run. */
    private static String last(String out, String field) {
        String marker = "value " + field + " = ";
        // lastIndexOf makes the final printed value win. The value runs to the next newline, so
        // the line must end with '\n'.
        int i = out.lastIndexOf(marker) + marker.length();
        return out.substring(i, out.indexOf('\n', i));
    }

    /** Card name and start date of each card, with its status. */
    private static Map<String, String> cards(String out) {
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, String> cards = new LinkedHashMap<>();
        // Group 1 is the field, group 2 the card row index, and group 3 the value, which ends at
        // the first whitespace.
        Matcher m = Pattern.compile("value (periodn|range_skssqq|tstatus)\\[(\\d+)] = (\\S+)").matcher(out);
        while (m.find()) {
            if ("tstatus".equals(m.group(1))) {
                // The status is stored under the name built so far for that row; a later status
                // for the same key replaces it.
                cards.put(names.get(m.group(2)), m.group(3));
            } else {
                // The parts are joined in print order, so periodn printed before range_skssqq
                // gives keys such as "季度 <start date>". A repeated value for the same row would
                // lengthen the key.
                names.merge(m.group(2), m.group(3), (a, b) -> a + " " + b);
            }
        }
        return cards;
    }

    @Test
    public void openShowsItemsOfTheMonthAndCardsOfTheYear() throws Exception {
        String out = run("open tctsa_enterprise_fixed_fi\n");
        assertTrue(out.contains("value org = 101"));
        assertTrue(out.contains("control labelap2 text \"[华东公司]本年度待填报清单\""));
        assertTrue(out.contains("value number[0] = M01\nvalue name[0] = 月度收入\nvalue amount[0] = 50"));
        assertTrue(out.contains("value number[1] = M02"));
        assertFalse(out.contains("Y01") || out.contains("M03"));
        Map<String, String> cards = cards(out);
        assertEquals(15, cards.size());
        // The card for the -DM- month must not appear among the year's cards, and the card for the
        // current month has status 1.
        assertFalse(cards.containsKey("月度 " + Y + (M == 1 ? "-03-01" : "-01-01")));
        assertEquals("1", cards.get(String.format("月度 %d-%02d-01", Y, M)));
        assertEquals("1", cards.get("季度 " + Y + "-07-01"));
        assertEquals("0", cards.get("季度 " + Y + "-04-01"));
    }

    @Test
    public void periodKindMovesDatesAndIncompletePeriodsAreRefused() throws Exception {
        // "rows entryentity1 13" selects card row 13 before the field changes. Start 01-05 is
        // tried under the yearly kind, and start 02-01 after it, before the switch to quarterly.
        String out = run("open tctsa_enterprise_fixed_fi\nrows entryentity1 13\nset fillperiod 4\nset skssqq " + Y + "-01-05\n"
                + "set skssqq " + Y + "-02-01\nset fillperiod 2\n");
        // Switching to the yearly kind moves the period to the whole year.
        assertTrue(out.contains("> set fillperiod 4\nvalue fillperiod = 4\nvalue skssqq = " + Y + "-01-01\nvalue skssqz = " + Y + "-12-31"));
        String refused = "notification error: 所属期需为完整的填报周期，例如：整月、整季、整半年或整年。";
        // Neither 01-05 nor 02-01 starts a whole yearly period, so both are refused right after
        // the value is set.
        assertTrue(out.contains("value skssqq = " + Y + "-01-05\n" + refused));
        assertTrue(out.contains("value skssqq = " + Y + "-02-01\n" + refused));
        String quarter = out.substring(out.lastIndexOf("> set fillperiod 2"));
        // The quarter start is (M - 1) / 3 * 3 + 1: month 5 gives 4 / 3 = 1, then 3 + 1 = 4, so
        // -04-01; month 12 gives 3 * 3 + 1 = 10.
        assertTrue(quarter.contains("value fillperiod = 2\nvalue skssqq = " + Y + String.format("-%02d-01", (M - 1) / 3 * 3 + 1)));
        assertTrue(quarter.contains("value number[0] = Q01"));
    }

    @Test
    public void cardClickLoadsThatCardsPeriod() throws Exception {
        String out = run("open tctsa_enterprise_fixed_fi\nrows entryentity1 13\n");
        String click = out.substring(out.indexOf("> rows"));
        // Card row 13 is the third-quarter card, so the header ends on 07-01 to 09-30 with
        // fillperiod 2.
        assertEquals(Y + "-07-01", last(out, "skssqq"));
        assertEquals(Y + "-09-30", last(out, "skssqz"));
        assertEquals("2", last(out, "fillperiod"));
        assertTrue(click.contains("value number[0] = Q01"));
        assertTrue(click.contains("value decimal[0] = 2.5"));
        assertFalse(click.contains("value skssqq = " + Y + "-10-01"));
    }

    @Test
    public void saveUpdatesRecordsAndCreatesFilledOnes() throws Exception {
        // The amount is set on grid row 0 and sxcontent on row 1, and op donothing is the save.
        // Record 603 is updated and a second record is created for M02.
        String out = run("open tctsa_enterprise_fixed_fi\nset amount 80 0\nset sxcontent 本月无异常 1\nop donothing\n"
                + "dump tctsa_fixed_filling_query number,amount,sxcontent,billstatus,sbbid,labelid\ndump bos_log_operation opdescription\n");
        assertTrue(out.contains("saved tctsa_fixed_filling_query id=603\nsaved tctsa_fixed_filling_query id="));
        assertTrue(out.contains("notification success: 保存成功。"));
        assertTrue(out.contains("{number=M01, amount=80, sxcontent=, billstatus=A, sbbid=0, labelid=[301]}"));
        assertTrue(out.contains("{number=M02, amount=0, sxcontent=本月无异常, billstatus=A, sbbid=202, labelid=[]}"));
        assertTrue(out.contains("{opdescription=保存成功}"));
    }

    @Test
    public void saveRefusesIncompletePeriodAndEmptyGrid() throws Exception {
        // The first save fails on the incomplete period. The second, under the yearly kind, finds
        // nothing to save. Each failure writes its own log entry.
        String out = run("open tctsa_enterprise_fixed_fi\nset skssqq " + Y + "-01-05\nop donothing\nset fillperiod 4\nop donothing\n"
                + "dump bos_log_operation opdescription\n");
        assertFalse(out.contains("saved tctsa_fixed_filling_query"));
        assertTrue(out.contains("operation donothing done\nnotification error: 所属期需为完整的填报周期"));
        assertTrue(out.contains("notification tip: 当前所属期暂无可保存的填报数据。"));
        assertTrue(out.contains("{opdescription=保存失败}\n  {opdescription=保存失败}"));
    }

    @Test
    public void submitRunsTheSingleOrTheBatchFlow() throws Exception {
        String single = run("open tctsa_enterprise_fixed_fi\nop donothingsubmit\ndump tctsa_fixed_filling_query id,billstatus\n");
        assertTrue(single.contains("saved tctsa_fixed_filling_query id=603\nnotification success: 提交成功"));
        assertTrue(single.contains("{id=603, billstatus=B}"));
        // flow-batch.json switches to the batch workflow: submitting puts record 603 into the
        // aggregate bill PLTB000002 instead of only changing its status.
        String batch = run("load @flow-batch.json\nopen tctsa_enterprise_fixed_fi\nop donothingsubmit\n"
                + "dump tctsa_fixed_filling_query id,billstatus,workflowno\ndump tctsa_fixed_filling_aggr billno,billstatus,entryentity\n");
        assertTrue(batch.contains("{id=603, billstatus=B, workflowno=PLTB000002}"));
        assertTrue(batch.contains("{billno=PLTB000002, billstatus=B, entryentity=[{id="));
        assertTrue(batch.contains("fixedfilling=603"));
    }

    @Test
    public void submitRefusesDoubleFlowsAndUnsavedData() throws Exception {
        // When both the single and the batch flow are configured, submit is refused before
        // anything is saved.
        String both = run("load @flow-both.json\nopen tctsa_enterprise_fixed_fi\nop donothingsubmit\n");
        assertTrue(both.contains("operation donothingsubmit done\nnotification error: 单个审批流和批量审批流配置重复。"));
        assertFalse(both.contains("saved tctsa_fixed_filling"));
        // The quarterly period has no staged records, so submit is refused and logged as a
        // failure.
        String none = run("open tctsa_enterprise_fixed_fi\nset fillperiod 2\nop donothingsubmit\ndump bos_log_operation opdescription\n");
        assertTrue(none.contains("notification error: 仅支持提交暂存的数据，当前没有可提交的数据。"));
        assertTrue(none.contains("{opdescription=提交失败}"));
    }

    @Test
    public void orgPickerIsLimitedToPermittedOrgs() throws Exception {
        String out = run("open tctsa_enterprise_fixed_fi\nf7 org\nset fillperiod 2\n");
        assertTrue(out, out.contains("picker org filters=[id in (101,102)]"));
        assertFalse(out, out.contains("exception"));
    }

    @Test
    public void singleBillRoutesWorkflowOperationsToTheBatch() throws Exception {
        // Auditing bill 604 under the batch config saves batch bill 701 and both member records
        // 604 and 605 with status C, and cancels the bill's own audit. After flow-both.json is
        // loaded, unaudit is refused and cancelled.
        String out = run("load @flow-batch.json\nopen tctsa_fixed_filling_query pk=604\nop audit\n"
                + "dump tctsa_fixed_filling_query id,billstatus\nload @flow-both.json\nop unaudit\n");
        assertTrue(out.contains("saved tctsa_fixed_filling_aggr id=701\nsaved tctsa_fixed_filling_query id=604\nsaved tctsa_fixed_filling_query id=605\noperation audit cancelled"));
        assertTrue(out.contains("{id=604, billstatus=C}\n  {id=605, billstatus=C}"));
        assertTrue(out.contains("notification error: 单个审批流和批量审批流配置重复。\noperation unaudit cancelled"));
    }

    @Test
    public void listDefaultsWorkflowColumnAndFlowchart() throws Exception {
        // The script selects two bills, then 603 alone, then submits, then selects two bills
        // again, each time trying the flowchart. It then imports and closes the import form, and
        // searches by label 301.
        String out = run("load @flow-batch.json\nlist tctsa_fixed_filling_query period='1' orgid=[101]\nselect 603,604\nop viewflowchart\n"
                + "select 603\nop viewflowchart\nop submit\nselect 603,604\nop viewflowchart\nop importdata\nreturn {}\nsearch labelid.id 301\n");
        assertTrue(out.contains("filter column fillperiod default=[\"1\"]"));
        assertTrue(out.contains("filter column org.name default=[\"101\"]"));
        assertTrue(out.contains("visible workflowno = true"));
        assertTrue(out.contains("flowchart businessKey=701"));
        assertTrue(out.contains("notification error: 单据不在流程中，无法查看流程图。"));
        assertTrue(out.contains("billstatus=B workflowno=PLTB000002\n"));
        assertTrue(out.contains("notification error: 请选择一条审批数据。"));
        assertTrue(out.contains("close bos_importentity\nlist tctsa_fixed_filling_query 5 rows"));
        assertTrue(out.contains("filter column labelid.number caption=标签 default=[\"301\"]"));
        assertTrue(out.endsWith("list tctsa_fixed_filling_query 1 rows: number,org,fillperiod,skssqq,billstatus,workflowno\n"
                + "  row 603: number=M01 org=101 fillperiod=1 skssqq=" + String.format("%d-%02d-01", Y, M) + " billstatus=B workflowno=PLTB000002\n"));
    }

    @Test
    public void batchBillRowsShowTheirOwnRecord() throws Exception {
        String out = run("open tctsa_fixed_filling_aggr pk=701\n");
        assertTrue(out.contains("value number[1] = Q01"));
        assertTrue(out.contains("value decimal[1] = 2.5"));
        // The batch bill shows only grid row 1, the row of its own record, and no row 0.
        assertFalse(out.contains("[0] ="));
    }
}
