/*
 * Checks that the VAT and US corporate income tax argument dialogs return, on OK, the parameters
 * they were opened with plus the chosen type, and then close.
 */
package kd.taxc.tctsa.formplugin.baserpt.data.plugin.impl;

import org.junit.Test;
import runner.HostRunner;

import static org.junit.Assert.assertTrue;

public class ArgumentDialogTest {

    @Test
    public void vatDialogReturnsItsParamsAndTheType() {
        String out = HostRunner.runScript("open tctsa_vat_dialog cell=A1\nset type 2\nop btnok");
        assertTrue(out, out.contains("returnData {\"cell\":\"A1\",\"type\":\"2\"}\nclose tctsa_vat_dialog"));
    }

    @Test
    public void usCitDialogReturnsTheChosenAreaGroupOrNull() {
        // The US dialog also returns taxareagroupId, as a string when an area group is chosen and
        // as null when not; a dialog opened without cell returns no cell key.
        String out = HostRunner.runScript("load src/test/resources/dialogs/data.json\n"
                + "open tctsa_usacit_dialog cell=B2\nset taxareagroup 501\nset type 1\nop btnok\n"
                + "open tctsa_usacit_dialog\nset type 2\nop btnok");
        assertTrue(out, out.contains("returnData {\"cell\":\"B2\",\"taxareagroupId\":\"501\",\"type\":\"1\"}\nclose tctsa_usacit_dialog"));
        assertTrue(out, out.contains("returnData {\"taxareagroupId\":null,\"type\":\"2\"}"));
    }
}
