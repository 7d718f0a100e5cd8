/*
 * Calls the write-back entry points of TjsjbWriteBackThreadTaskService through the script's call
 * command, passing a JSON bean array and an event or billStatus. It then dumps tables to check
 * what the forward event writes and what the reversing event removes. run loads base.json and one
 * scenario file, runs the lines in order and fails on any exception text. after trims the
 * transcript to its final dump, so a test can check the state left by the reversing call. One test
 * skips the script and checks which strategy class WriteBackContext returns for a given type and
 * metadataId.
 */
package kd.taxc.tctsa.formplugin.eventcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.taxc.tctsa.formplugin.eventcenter.handle.WriteBackContext;
import kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep.DkdjV2WriteBackServiceImpl;
import kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep.DkdjV3WriteBackServiceImpl;
import kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep.KjqysdsV2WriteBackServiceImpl;
import kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep.KjqysdsV3WriteBackServiceImpl;
import runner.HostRunner;

public class WriteBackJobsTest {

    private static final String DIR = "src/test/resources/writeback/";
    /**
     * The method name and its two JSON arguments, the bean array and then the event object, are
     * appended to this prefix.
     */
    private static final String CALL = "call kd.taxc.tctsa.formplugin.eventcenter.threadPools.TjsjbWriteBackThreadTaskService ";
    /**
     * The VAT bean is left open after metaDataid so that JAN or another period can close both the
     * object and the array. The event object then follows after a space.
     */
    private static final String VAT = "{\"id\":5001,\"org\":100,\"type\":\"zzsybnsr\",\"taxtype\":\"1\",\"businesssource\":\"0\",\"billno\":\"SB5001\",\"metaDataid\":\"tcvat_nsrxx\",";
    private static final String JAN = "\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-01-31\"}]";

    private static String run(String data, String... lines) {
        String out = HostRunner.runScript("load " + DIR + "base.json\nload " + DIR + data + "\n" + String.join("\n", lines));
        // Any "exception:" line fails the test at once, with the whole transcript as the message.
        assertTrue(out, !out.contains("exception:"));
        return out;
    }

    /**
     * Returns the text from the last occurrence of marker to the end. With "> dump" this is only
     * the final dump. If the marker is absent, lastIndexOf gives -1 and substring throws, which
     * fails the test.
     */
    private static String after(String out, String marker) {
        return out.substring(out.lastIndexOf(marker));
    }

    @Test
    public void j04AuditWritesOneRecordPerRuleAndUnauditDeletesThem() {
        String out = run("decl.json", CALL + "executorTjsjbWriteBack [" + VAT + JAN + " {\"event\":\"AUDIT\"}", "dump tctb_tjsjb",
                CALL + "executorTjsjbWriteBack [" + VAT + JAN + " {\"event\":\"UNAUDIT\"}", "dump tctb_tjsjb");
        // The slice runs from the two-row dump header up to the echo of the last call, so these
        // checks see only the audited rows and not the state after unaudit.
        String audited = out.substring(out.indexOf("dump tctb_tjsjb 2 rows"), out.lastIndexOf("> call"));
        assertTrue(audited, audited.contains("yssr=1000, bqybtse=0, ynse=130, jmse=0, fsl=0.1300, hsorg=100, taxoffice=501, sjsj=130.00"));
        // One rule writes djtsjsj 100.5 and the other 29.5; together they make the 130.00 in sjsj.
        // The text "9.1" must appear nowhere in the audited rows.
        assertTrue(audited, audited.contains("djtsjsj=100.5") && audited.contains("djtsjsj=29.5") && !audited.contains("9.1"));
        assertTrue(audited, audited.contains("bqybtse=130, ynse=0") && audited.contains("formno=SB5001"));
        assertTrue(out, after(out, "> dump").contains("dump tctb_tjsjb 0 rows"));
    }

    @Test
    public void rulesApplyOnlyWhenTheyCoverTheWholePeriod() {
        String out = run("decl.json", CALL + "executorTjsjbWriteBack [" + VAT + "\"skssqq\":\"2024-02-01\",\"skssqz\":\"2024-02-29\"}] {\"event\":\"AUDIT\"}",
                "dump tctb_tjsjb ynse,bqybtse");
        // Splitting on a text that occurs twice, not at the very end, gives three pieces. So
        // exactly two of the three February rows carry ynse=130 with bqybtse=0.
        assertTrue(out, out.contains("dump tctb_tjsjb 3 rows") && out.split("ynse=130, bqybtse=0").length == 3);
    }

    @Test
    public void prepaidDeclarationTakesItsProjectsTaxOffice() {
        // The prepaid bean carries a serialno, and its single row gets taxoffice 599 instead of
        // the 501 seen on the ordinary declarations.
        String out = run("prepay.json", CALL + "executorTjsjbWriteBack [{\"id\":5101,\"org\":100,\"type\":\"zzsyjskb\",\"taxtype\":\"1\","
                + "\"businesssource\":\"0\",\"billno\":\"YJ5101\",\"serialno\":\"SN5101\",\"metaDataid\":\"tcvat_nsrxx\"," + JAN
                + " {\"event\":\"AUDIT\"}", "dump tctb_tjsjb sbbid,taxoffice");
        assertTrue(out, out.contains("dump tctb_tjsjb 1 rows\n  {sbbid=5101, taxoffice=599}"));
    }

    @Test
    public void j05SpecialDeclarationsWriteOneRecordPerSubRow() {
        // Both special declarations are audited together, but only the ccxws bill is unaudited.
        // Its sub-rows 61 and 62 go, and row 71 from the qtsf_tysbb bill stays.
        String out = run("decl.json", CALL + "executorTjsjbWriteBack [{\"id\":6001,\"org\":100,\"type\":\"ccxws\",\"businesssource\":\"0\",\"billno\":\"CX6001\"},"
                        + "{\"id\":7001,\"org\":100,\"type\":\"qtsf_tysbb\",\"businesssource\":\"0\",\"billno\":\"TY7001\"}] {\"event\":\"AUDIT\"}",
                "dump tctb_tjsjb sbbid,taxtype,taxitemname,ynse,sjsj,taxoffice",
                CALL + "executorTjsjbWriteBack [{\"id\":6001,\"type\":\"ccxws\",\"billno\":\"CX6001\"}] {\"event\":\"UNAUDIT\"}", "dump tctb_tjsjb sbbid");
        // Each sub-row becomes its own record with its own taxtype and taxitemname. The ccxws rows
        // share taxoffice 503, and the other bill's row has 504.
        assertTrue(out, out.contains("3 rows\n  {sbbid=61, taxtype=7, taxitemname=从价计征, ynse=300, sjsj=300.00, taxoffice=503}\n"
                + "  {sbbid=62, taxtype=9, taxitemname=一级土地, ynse=50, sjsj=0, taxoffice=503}\n"
                + "  {sbbid=71, taxtype=19, taxitemname=302030100, ynse=12, sjsj=12.00, taxoffice=504}"));
        assertTrue(out, after(out, "> dump").contains("1 rows\n  {sbbid=71}"));
    }

    @Test
    public void j06PreferentialDetailFollowsTheDeclaration() {
        String out = run("decl.json", CALL + "executorTjsjbWriteBack [" + VAT + JAN + " {\"event\":\"AUDIT\"}", "dump tctsa_preferentdetail discountamount",
                CALL + "executorTjsjbWriteBack [" + VAT + JAN + " {\"event\":\"UNAUDIT\"}", "dump tctsa_preferentdetail");
        assertTrue(out, out.contains("1 rows\n  {discountamount=30.00}"));
        assertTrue(out, after(out, "> dump").contains("dump tctsa_preferentdetail 0 rows"));
    }

    @Test
    public void j07NewSchemeWritesV2AndV3Declarations() {
        // unaudit.json is loaded between the audits and the dkdj unaudit, so the reversing call
        // runs against the data it needs. Only the kjqysds record 9101 survives.
        String out = run("other.json", CALL + "executorTjsjbWriteBack [{\"id\":9001,\"type\":\"dkdj\",\"metaDataid\":\"tcnfep_dkdj_declare_main\"}] {\"event\":\"AUDIT\"}",
                CALL + "executorTjsjbWriteBack [{\"id\":9101,\"type\":\"kjqysds\",\"metaDataid\":\"tcnfep_kj_decl_main_new\"}] {\"event\":\"AUDIT\"}",
                "dump tctb_tjsjb sbbid,taxtype,yssr,bqybtse,jmse,fsl,sjsj,taxoffice,taxitemname", "load " + DIR + "unaudit.json",
                CALL + "executorTjsjbWriteBack [{\"id\":9001,\"type\":\"dkdj\",\"metaDataid\":\"tcnfep_dkdj_declare_main\"}] {\"event\":\"UNAUDIT\"}", "dump tctb_tjsjb sbbid");
        assertTrue(out, out.contains("2 rows\n  {sbbid=9001, taxtype=1, yssr=1000.00, bqybtse=60.00, jmse=8.00, fsl=0.0600, sjsj=60.00, taxoffice=501, taxitemname=劳务费代扣增值税}\n"
                + "  {sbbid=9101, taxtype=3, yssr=250.00, bqybtse=25.00, jmse=0, fsl=0.1000, sjsj=0, taxoffice=501, taxitemname=null}"));
        assertTrue(out, after(out, "> dump").contains("1 rows\n  {sbbid=9101}"));
    }

    @Test
    public void strategyFollowsTheNamedMainFormThenTheModel() {
        // Loads the model data the strategy lookup reads; the transcript itself is not checked.
        HostRunner.runScript("load " + DIR + "other.json");
        // A named main form picks the scheme: for kjqysds the old declare_main form gives V2, and
        // for dkdj the decl_main_new form gives V3. Null or empty falls back to V3 for kjqysds and
        // V2 for dkdj. A type with no strategy, such as zzsybnsr, gives null.
        assertTrue(service("kjqysds", "tcnfep_kj_declare_main") instanceof KjqysdsV2WriteBackServiceImpl);
        assertTrue(service("kjqysds", null) instanceof KjqysdsV3WriteBackServiceImpl);
        assertTrue(service("dkdj", "tcnfep_dkdj_decl_main_new") instanceof DkdjV3WriteBackServiceImpl);
        assertTrue(service("dkdj", "") instanceof DkdjV2WriteBackServiceImpl);
        assertEquals(null, service("zzsybnsr", null));
    }

    /**
     * Builds a bare context holding only the type and the metadataId entry, so the strategy choice
     * rests on those two values alone.
     */
    private static Object service(String type, String metadataId) {
        WriteBackContext context = new WriteBackContext();
        context.setType(type);
        context.extendInputMap.put("metadataId", metadataId);
        return context.getWriteBackService();
    }

    @Test
    public void j08GroupProvisionSumsItsDataSource() {
        // The bean is left open at billStatus: "C" writes the provision record, and "A" for the
        // same bean must remove it.
        String bean = "[{\"org\":100,\"hsorg\":100,\"taxationsys\":1,\"taxtype\":1,\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-01-31\",\"sjtotal\":500,"
                + "\"businesssource\":\"3\",\"id\":3001,\"metadataid\":\"tpo_declare_main_tsd\",\"billStatus\":";
        String out = run("other.json", CALL + "executorTjsjjtzjbWriteBack " + bean + "\"C\"}]", "dump tctsa_provision_tjsjb ynse,metadataid,taxareagroup,entryentity",
                CALL + "executorTjsjjtzjbWriteBack " + bean + "\"A\"}]", "dump tctsa_provision_tjsjb");
        assertTrue(out, out.contains("{ynse=500, metadataid=itp_proviston_taxes, taxareagroup=1708040530098667520, entryentity=[{"));
        // The two entry rows carry jtsj 300 and 200, which add up to the sjtotal of 500 in the
        // bean.
        assertTrue(out, out.contains("jtsj=300}") && out.contains("jtsj=200}]}"));
        assertTrue(out, after(out, "> dump").contains("0 rows"));
    }

    @Test
    public void j09UsCitFansOutByAreaGroup() {
        String bean = "[{\"billno\":\"HW4001\",\"org\":100,\"taxationsys\":1636078644810086400,\"taxtype\":1641488655174373376,\"taxareagroup\":71,"
                + "\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-12-31\",\"businesssource\":\"4\",\"id\":4001,\"billStatus\":";
        String out = run("other.json", CALL + "executorTjsjhwsWriteBack " + bean + "\"C\"}]", "dump tctb_tjsjb taxtype,taxareagroup,type,ynse,sjsj,jkdate",
                CALL + "executorTjsjhwsWriteBack " + bean + "\"A\"}]", "dump tctb_tjsjb");
        // One overseas bean fans out to two rows by area group. The row for its own taxtype and
        // group has ynse 700, and a second row has another taxtype and group, with ynse 200 and
        // sjsj -20.
        assertTrue(out, out.contains("2 rows\n  {taxtype=1641488655174373376, taxareagroup=71, type=gtcp_usa_cit, ynse=700, sjsj=700, jkdate=2025-03-01}\n"
                + "  {taxtype=1682650334692126720, taxareagroup=1681071243350195200, type=gtcp_usa_cit, ynse=200, sjsj=-20, jkdate=2025-03-02}"));
        assertTrue(out, after(out, "> dump").contains("0 rows"));
    }

    @Test
    public void j10TaxReportWritesFromFixedFilling() {
        String bean = "[{\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-03-31\",\"businesssource\":\"1\",\"org\":100,\"taxtype\":\"8\",\"id\":6601,\"billStatus\":";
        String out = run("other.json", CALL + "executorTjsjbTaxReportWriteBack " + bean + "\"C\"}]", "dump tctb_tjsjb sbbid,taxtype,ynse,taxoffice",
                CALL + "executorTjsjbTaxReportWriteBack " + bean + "\"A\"}]", "dump tctb_tjsjb");
        assertTrue(out, out.contains("1 rows\n  {sbbid=6601, taxtype=8, ynse=88.8, taxoffice=501}"));
        assertTrue(out, after(out, "> dump").contains("0 rows"));
    }

    @Test
    public void j11CreditRefundKeepsItsProjectEntry() {
        String bean = "[{\"org\":100,\"type\":\"zzsybnsr\",\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-01-31\",\"event\":";
        // The NEW event with the two refund amounts raises discountamount to 45.01. The delete
        // event brings it back to 30.00 and keeps one entry row, but no entry with
        // statisticprotid=222.
        String out = run("decl.json", CALL + "executorLdtsWriteBack " + bean + "\"NEW\",\"bqsqthzlldtse\":10.004,\"bqsqthclldtse\":5.001}]",
                "dump tctsa_preferentdetail discountamount", CALL + "executorLdtsWriteBack " + bean + "\"delete\"}]", "dump tctsa_preferentdetail discountamount,entryentity");
        assertTrue(out, out.contains("{discountamount=45.01}"));
        assertTrue(out, after(out, "> dump").contains("{discountamount=30.00, entryentity=[{id=") && !after(out, "> dump").contains("statisticprotid=222"));
    }
}
