/*
 * Checks the board's F7 pickers. The area and segment fields open the tax-label form with a label
 * filter and any current ids. The industry field opens the industry-code form. Returned ids are
 * written back, while a null return leaves the field as it was.
 */
package kd.taxc.tctsa.formplugin.board;

import org.junit.Test;
import runner.HostRunner;

import static org.junit.Assert.assertTrue;

public class TaxLabelShowPluginTest {

    @Test
    public void labelPickerOpensTheLabelFormAndWritesTheReturnedIdsBack() {
        // The field's own lookup is cancelled in favour of the custom form; area 11 is passed as
        // the preselected labelids, and the empty segment field sends no labelids key.
        String out = HostRunner.runScript("load src/test/resources/dialogs/data.json\nopen tctsa_board_home\n"
                + "set taxcarea 11\nf7 taxcarea\nreturn [11,12]\nf7 taxcbiz");
        assertTrue(out, out.contains("showForm tctsa_tax_label caption=请选择管理区域 type=Modal status=ADDNEW "
                + "params={\"labelfilter\":[\"regulated_areas\"],\"labelids\":[11],\"fieldkey\":\"taxcarea\"}\npicker taxcarea cancelled"));
        assertTrue(out, out.contains("close tctsa_tax_label\nvalue taxcarea = [11, 12]"));
        assertTrue(out, out.contains("showForm tctsa_tax_label caption=请选择业务板块 type=Modal status=ADDNEW "
                + "params={\"labelfilter\":[\"biz-segment\"],\"fieldkey\":\"taxcbiz\"}"));
    }

    @Test
    public void industryPickerOpensTheIndustryFormAndAnEmptyReturnKeepsTheField() {
        // The second open passes the previously returned id 31 as industryids, and returning null
        // only closes the form, which must be the last output.
        String out = HostRunner.runScript("load src/test/resources/dialogs/data.json\nopen tctsa_board_home\n"
                + "f7 hangye\nreturn [31]\nf7 hangye\nreturn null");
        assertTrue(out, out.contains("showForm tctsa_industry_code type=Modal status=ADDNEW params={}\npicker hangye cancelled"));
        assertTrue(out, out.contains("params={\"industryids\":[31]}"));
        assertTrue(out, out.endsWith("> return null\nclose tctsa_industry_code\n"));
    }
}
