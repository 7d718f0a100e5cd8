/*
 * Drives the two upgrade forms, tctsa_tjsjb_upgrade and tctsa_tyhmx_upgrade, through a scripted
 * host run and checks what the migration leaves behind in the target tables. Each run loads the
 * same seed files and opens a form. It then sets a tax-type code, clicks btnok and answers the
 * confirmation prompt, and the printed transcript is searched for the message line and the dumped
 * rows. The cases cover declining the prompt, the source each code rewrites, rollback when the
 * configuration is broken, and rebuilding the preferential detail.
 */
package kd.taxc.tctsa.formplugin.eventcenter;

import org.junit.Test;
import runner.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpgradeMigrationTest {

    /**
     * The upgrade history file is loaded after the write-back fixtures, so tctb_tjsjb starts with
     * four rows; the decline and rollback cases expect to find those four rows unchanged.
     */
    private static final String DATA = "load src/test/resources/writeback/base.json\n"
            + "load src/test/resources/writeback/decl.json\nload src/test/resources/writeback/other.json\n"
            + "load src/test/resources/upgrade/history.json\n";
    /**
     * A fixed column list lets the assertions match a whole dumped row, such as the sbbid=5001
     * one, as one string.
     */
    private static final String TJSJB = "dump tctb_tjsjb sbbid,taxtype,type,ynse,sjsj,metadataid\n";

    /**
     * The steps run in a fixed order: seed data, then any extra loads, then open, set the code,
     * click, answer Yes, and finally the dumps. Because the dumps come last, they show the tables
     * after the migration.
     */
    private static String migrate(String form, String code, String extra, String dumps) {
        return HostRunner.runScript(DATA + extra + "open " + form + "\nset taxtypeselect " + code
                + "\nclick btnok\nconfirm Yes\n" + dumps);
    }

    @Test
    public void j12VatHistoryReplacesTheOldRecordsOnYesOnly() {
        // This script is written out by hand because migrate always answers Yes; answering No must
        // keep all four rows and print no save, delete or message line.
        String no = HostRunner.runScript(DATA + "open tctsa_tjsjb_upgrade\nset taxtypeselect 1\nclick btnok\nconfirm No\n" + TJSJB);
        assertTrue(no, no.contains("dump tctb_tjsjb 4 rows"));
        assertFalse(no, no.contains("saved") || no.contains("deleted") || no.contains("message"));

        String out = migrate("tctsa_tjsjb_upgrade", "1", "", TJSJB);
        assertTrue(out, out.contains("message: 当前数据升级完毕。"));
        // Code 1 replaces records 4001 and 5002 with the row built from declaration 5001, while
        // the null-type record 4002 stays.
        assertTrue(out, out.contains("{sbbid=5001, taxtype=1, type=zzsybnsr, ynse=130, sjsj=130.00, metadataid=tcvat_nsrxx}"));
        assertTrue(out, out.contains("{sbbid=4002, taxtype=1, type=null"));
        assertFalse(out, out.contains("sbbid=4001") || out.contains("sbbid=5002"));
    }

    @Test
    public void j12EachKindRewritesItsOwnSource() {
        String report = migrate("tctsa_tjsjb_upgrade", "6", "", TJSJB);
        assertTrue(report, report.contains("{sbbid=6601, taxtype=8, type=null, ynse=88.8, sjsj=0, metadataid=null}"));
        assertFalse(report, report.contains("sbbid=4004"));

        // Code 14 writes to tctsa_provision_tjsjb rather than tctb_tjsjb, so the dump names that
        // table; the exact two-row block checks both the content and the order.
        String group = migrate("tctsa_tjsjb_upgrade", "14", "", "dump tctsa_provision_tjsjb sbbid,taxtype,ynse,metadataid\n");
        assertTrue(group, group.contains("dump tctsa_provision_tjsjb 2 rows\n"
                + "  {sbbid=3001, taxtype=1, ynse=500, metadataid=itp_proviston_taxes}\n"
                + "  {sbbid=1402, taxtype=7701, ynse=12, metadataid=gtcp_normal_jt_list}"));

        String overseas = migrate("tctsa_tjsjb_upgrade", "15", "", TJSJB);
        assertTrue(overseas, overseas.contains("ynse=40, sjsj=40, metadataid=gtcp_normal_draft_list}"));
        assertTrue(overseas, overseas.contains("ynse=40, sjsj=-5, metadataid=gtcp_taxpay_refund_bill}"));
        assertFalse(overseas, overseas.contains("sbbid=4003") || overseas.contains("sbbid=1502"));

        // Codes with the tcnfep_ prefix select the new-scheme declarations; the kjqysds row is
        // expected with sjsj=0 even though ynse is 25.00.
        String dkdj = migrate("tctsa_tjsjb_upgrade", "tcnfep_2", "", TJSJB);
        assertTrue(dkdj, dkdj.contains("{sbbid=9001, taxtype=1, type=dkdj, ynse=60.00, sjsj=60.00, metadataid=tcnfep_dkdj_declare_main}"));
        String kj = migrate("tctsa_tjsjb_upgrade", "tcnfep_3", "", TJSJB);
        assertTrue(kj, kj.contains("{sbbid=9101, taxtype=3, type=kjqysds, ynse=25.00, sjsj=0, metadataid=tcnfep_kj_decl_main_new}"));
    }

    @Test
    public void j12FailureRollsBackAndShowsTheLog() {
        // With broken.json loaded, the migration stops with the configuration error. The
        // transcript must show a rollback before the error notification, keep the original four
        // rows starting at 4001, and carry no completion message.
        String out = migrate("tctsa_tjsjb_upgrade", "1", "load src/test/resources/upgrade/broken.json\n", TJSJB);
        assertTrue(out, out.contains("rollback\nnotification error: kd.bos.exception.KDBizException: 政策运维 取数表配置出错。"));
        assertTrue(out, out.contains("dump tctb_tjsjb 4 rows\n  {sbbid=4001"));
        assertFalse(out, out.contains("message:"));
    }

    @Test
    public void j13PreferentialDetailIsRebuiltFromAuditedDeclarations() {
        String out = migrate("tctsa_tyhmx_upgrade", "1", "", "dump tctsa_preferentdetail type,taxcategoryid,skssqq,discountamount\n");
        assertTrue(out, out.contains("message: 当前数据升级完毕。"));
        assertTrue(out, out.contains("dump tctsa_preferentdetail 2 rows\n"
                + "  {type=zzsybnsr, taxcategoryid=1, skssqq=2024-01-01, discountamount=30.00}\n"
                + "  {type=fjsf, taxcategoryid=6, skssqq=2024-01-01, discountamount=0}"));
        // No output line may mention the February period, so only the January declarations feed
        // the rebuilt detail.
        assertEquals(-1, out.indexOf("2024-02-01"));
    }
}
