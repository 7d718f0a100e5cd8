/*
 * Drives the rule form tctsa_tjsjb_rule_config and its data-source dialog tctsa_tjsjb_config_new
 * through HostRunner scripts. The tests cover saving with date and overlap checks, combos filled
 * from tax items and access objects, and the dialog round trip. In that round trip, submitting
 * writes formula text and JSON into an entry row, and reopening restores them. Further tests cover
 * the dialog's own row checks and a write-back that reads the saved JSON. Commands echo as ">
 * command", and the asserts match exact fragments of the output, so changing a message text or the
 * order of events breaks them.
 */
package kd.taxc.tctsa.formplugin.tjsjconfig;

import org.junit.Test;
import runner.HostRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TjsjbConfigTest {

    private static final String LOAD = "load src/test/resources/tjsjconfig/config.json\n";

    /**
     * A fresh rule with the group, type and business source that the overlap check compares. Tests
     * append the area group and dates.
     */
    private static final String NEW_RULE = LOAD + "open tctsa_tjsjb_rule_config\nset group 1\nset type zzsybnsr\nset businesssource 0\n";

    private static String run(String script) {
        return HostRunner.runScript(script);
    }

    @Test
    public void j14SaveRefusesExpiryBeforeEffectAndAnOverlapInTheSameAreaGroup() {
        // The first save has expiry 2024-03-01 before effect 2024-06-01. The second fixes expiry
        // to 2025-03-31 but overlaps a rule already in area group 71. Moving to group 72 lets the
        // third save succeed.
        String out = run(NEW_RULE + "set taxareagroup 71\nset effectdate 2024-06-01\nset invaliddate 2024-03-01\nop save\n"
                + "set invaliddate 2025-03-31\nop save\nset taxareagroup 72\nop save");
        assertTrue(out, out.contains("> op save\nnotification error: 失效日期不能早于生效日期。\noperation save cancelled"));
        assertTrue(out, out.contains("> op save\nnotification error: 该条数据有效期与现有数据存在重合时间。\noperation save cancelled"));
        // Both save tests end with id 1000004 even though they make different numbers of refused
        // saves, so a refused save does not take an id.
        assertTrue(out, out.endsWith("> op save\nsaved tctsa_tjsjb_rule_config id=1000004\noperation save done\n"));
    }

    @Test
    public void overlapIgnoresTheRuleItselfOtherSourcesAndDisjointPeriods() {
        // Rule 901 is first saved unchanged, which shows it never overlaps itself, and is then cut
        // to the single day 2024-12-31. A new rule for 2025-01-01..2025-02-01 saves under
        // businesssource 1. Under source 0 with start 2024-12-31 it is refused, and it saves once
        // the start moves to 2025-01-01.
        String out = run(LOAD + "open tctsa_tjsjb_rule_config pk=901\nop save\nset effectdate 2024-12-31\nset invaliddate 2024-12-31\nop save\n"
                + "open tctsa_tjsjb_rule_config\nset group 1\nset type zzsybnsr\nset taxareagroup 71\nset effectdate 2025-01-01\nset invaliddate 2025-02-01\n"
                + "set businesssource 1\nop save\nset businesssource 0\nset effectdate 2024-12-31\nop save\nset effectdate 2025-01-01\nop save");
        assertTrue(out, out.contains("> op save\nsaved tctsa_tjsjb_rule_config id=901\n"));
        assertTrue(out, out.contains("set businesssource 1\nvalue businesssource = 1\n> op save\nsaved"));
        // Worked boundary: rule 901 now covers only 2024-12-31, and the new period starting that
        // same day is refused, so a shared end day counts as overlap.
        assertTrue(out, out.contains("value effectdate = 2024-12-31\n> op save\nnotification error: 该条数据有效期与现有数据存在重合时间。"));
        assertTrue(out, out.endsWith("> op save\nsaved tctsa_tjsjb_rule_config id=1000004\noperation save done\n"));
    }

    @Test
    public void j15TaxRateFillsTheSubItemComboAndChoosesTheFirst() {
        // Each tax item fills the taxitemsname combo, selects its first entry and makes the field
        // visible.
        String out = run(LOAD + "open tctsa_tjsjb_rule_config\nset fcstaxitems 2001\nset yhstaxitems 3001");
        // Item 2001 yields two sub-items, and 0101, the first, becomes the value.
        assertTrue(out, out.contains("value taxitemsname = 0101\ncombo taxitemsname [0101:从价计征, 0102:从租计征]\nvisible taxitemsname = true"));
        assertTrue(out, out.contains("value taxitemsname = 0201\ncombo taxitemsname [0201:借款合同]\nvisible taxitemsname = true"));
    }

    @Test
    public void j16AccessFieldComboListsTheFieldsOfTheAccessObjectForm() {
        // The access object is set on entry row 0, which newentry has just created. A form name
        // that does not exist follows it.
        String out = run(LOAD + "open tctsa_tjsjb_rule_config\nop newentry\nset accessobject tcvat_ybnsr_zb 0\nset accessobject nosuchform 0");
        assertTrue(out, out.contains("row added entryentity[0]\ncombo accessfield [org:org, taxtype:taxtype,"));
        assertTrue(out, out.contains("combo accessfield [sbbid:sbbid, ynse:应纳税额, yssr:应税收入]"));
        // The unknown form's name is still stored before the error tip, so the row keeps the bad
        // value.
        assertTrue(out, out.endsWith("value accessobject[0] = nosuchform\nnotification error: 取数项目异常。\n"));
    }

    @Test
    public void j17TheOperationCellOpensTheDialogAndItsResultFillsTheRow() {
        // Opens the dialog from row 0 and picks table 801, amount field 8011 and a filter. It
        // submits, saves, then reopens the dialog and cancels it.
        String out = run(NEW_RULE + "set effectdate 2025-01-01\nop newentry\ncell entryentity operationcolumnap 0\n"
                + "set table 801 0\nset amountfield 8011 0\nfilter filtergridap org.number = 100\nclick btn_submit\nop save\n"
                + "cell entryentity operationcolumnap 0\nclick btn_cancel");
        // The first opening passes empty params because the row has no data source yet.
        assertTrue(out, out.contains("showForm tctsa_tjsjb_config_new type=Modal status=ADDNEW params={}\nopen tctsa_tjsjb_config_new"));
        // The row text is the table caption, a dot, the amount caption, "|", then the filter. The
        // typed value 100 comes back quoted as '100'.
        assertTrue(out, out.contains("close tctsa_tjsjb_config_new\nvalue datasourcetext[0] = 增值税申报.应纳税额|org.number = '100'\n"
                + "value datasourcejson_tag[0] = {\"datasoucejson\":\"[{"));
        assertTrue(out, out.contains("value recheck[0] = 0\n> op save\nsaved tctsa_tjsjb_rule_config"));
        // On reopening, the row's recheck, text and JSON are passed as params so the dialog can
        // rebuild its state.
        assertTrue(out, out.contains("params={\"recheck\":\"0\",\"datasourcetext\":\"增值税申报.应纳税额|org.number = '100'\",\"datasourcejson\":"));
        // The dialog restores the saved filter. With recheck 0, the entry grid hides its operate
        // icon. Cancel closes without writing to the row.
        assertTrue(out, out.contains("control filtergridap value [\"org.number = 100\"]\nvisible filtergridap = true\n"
                + "control entryentity metadata {\"hasOperateIcon\":false}\n> click btn_cancel\nclose tctsa_tjsjb_config_new"));
    }

    @Test
    public void j18DialogComposesTheFormulaKeepsEachRowsFilterAndRestoresThem() {
        // Builds two data sources on rule 901: row 0 on table 801 and row 1 on table 811. They are
        // joined with plus, each row's filter is kept while switching rows, and the formula is
        // checked again after reopening.
        String out = run(LOAD + "open tctsa_tjsjb_rule_config pk=901\nop newentry\ncell entryentity operationcolumnap 0\n"
                + "set recheck true\nset table 801 0\nset amountfield 8011 0\nfilter filtergridap org.number = 100\n"
                + "cell entryentity operationcolumnap1 0\nclick plus\nop newentry\nrows entryentity 1\nset table 811 1\nf7 amountfield 1\n"
                + "set amountfield 8801 1\nfilter filtergridap row.number = 01\ncell entryentity operationcolumnap1 1\n"
                + "rows entryentity 0\nrows entryentity 1\nclick btn_submit\nop save\ncell entryentity operationcolumnap 0\nop newentry");
        // Setting recheck true shows the operate icon on the entry grid.
        assertTrue(out, out.contains("value recheck = true\ncontrol entryentity metadata {\"hasOperateIcon\":true}"));
        // Worked formula: row 0's source, the "+" from the plus button, then row 1's source, each
        // as caption.caption|filter.
        assertTrue(out, out.contains("value largetextfield = 增值税申报.应纳税额|org.number = '100'+所得税申报.本期金额|row.number = '01'\n"));
        // The amount picker for row 1 is limited to its own table 811 and lists tpo_col_member.
        assertTrue(out, out.contains("picker amountfield filters=[tableid = 811]\nshowForm tpo_col_member (list)"));
        // The filter grid's columns follow the table of the current row: table 811 offers row
        // fields, and table 801 offers org and tax type.
        assertTrue(out, out.contains("control filtergridap columns [\"row.number=行.number\",\"row.name=行.name\"]"));
        assertTrue(out, out.contains("control filtergridap columns [\"org.number=orgnumber\",\"taxtypes=税种\"]"));
        // Moving to a row first empties the filter grid. It then loads that row's columns and
        // entity, and only then puts back the filter saved for that row.
        assertTrue(out, out.contains("> rows entryentity 1\ncontrol filtergridap value []\nupdateView filtergridap\nvisible filtergridap = true\n"
                + "control filtergridap columns [\"row.number=行.number\",\"row.name=行.name\"]\ncontrol filtergridap entity \"tpo_declare_main_tsd\"\n"
                + "control filtergridap value []\nupdateView filtergridap\ncontrol filtergridap value [\"row.number = 01\"]\n> click btn_submit"));
        // Submitting with recheck true stores 1 in the rule row. Saving keeps id 901.
        assertTrue(out, out.contains("value recheck[0] = 1\n> op save\nsaved tctsa_tjsjb_rule_config id=901"));
        // Row 1's filter is kept as FilterCondition JSON, together with its table, base data type
        // and amount field.
        assertTrue(out, out.contains("value filterjsond[1] = {\"_Type_\":\"FilterCondition\",\"filterRow\":[{\"fieldName\":\"row.number\","
                + "\"compareType\":\"=\",\"value\":\"01\"}]}\nvalue table[1] = 811\nvalue basedatatype[1] = tpo_col_member\nvalue amountfield[1] = 8801\n"));
        // After the reopen, newentry adds row 2, so both saved source rows were restored.
        assertTrue(out, out.endsWith("control filtergridap value [\"org.number = 100\"]\nvisible filtergridap = true\n"
                + "control entryentity metadata {\"hasOperateIcon\":true}\n> op newentry\nrow added entryentity[2]\noperation newentry done\n"));
    }

    @Test
    public void dialogChecksTheRowsBeforeItAddsSubmitsOrDeletes() {
        // Checks the dialog's refusals in order. The script tries a picker and a submit with no
        // table, deletes the only row and adds a row while row 0 is empty. It then asks for the
        // row dimension with no filter and with two filters, and finally submits an incomplete
        // formula and then a cleared one.
        String out = run(LOAD + "open tctsa_tjsjb_config_new\nf7 amountfield 0\nclick btn_submit\nop deleteentry\nop newentry\n"
                + "set table 811 0\nset amountfield 8801 0\ncell entryentity operationcolumnap1 0\nfilter filtergridap row.number = 01\n"
                + "filter filtergridap row.name = x\ncell entryentity operationcolumnap1 0\nset recheck true\nclick leftparentheses\n"
                + "click btn_submit\nclick clr\nclick btn_submit");
        assertTrue(out, out.contains("> f7 amountfield 0\nnotification tip: 请先选择数据源\npicker amountfield cancelled"));
        assertTrue(out, out.contains("> click btn_submit\nnotification tip: 请先选择数据源\n"));
        assertTrue(out, out.contains("> op deleteentry\nnotification tip: 规则至少需要一条数据源\noperation deleteentry failed"));
        // A new row is added and then removed at once while row 0 has no maintained source.
        assertTrue(out, out.contains("row added entryentity[1]\nrow deleted entryentity[1]\nnotification tip: 请先添加已维护的数据源"));
        assertTrue(out, out.contains("> cell entryentity operationcolumnap1 0\nnotification tip: 行维必填"));
        // Only one row-dimension filter line is accepted; the second filter line causes this tip.
        assertTrue(out, out.contains("> cell entryentity operationcolumnap1 0\nnotification tip: 行维只可录入一行"));
        // The formula holds only "(", so submitting names the source 所得税申报 that the formula lacks.
        assertTrue(out, out.contains("value largetextfield = (\n> click btn_submit\nnotification tip: 所得税申报 未添加到公式中去"));
        assertTrue(out, out.endsWith("> click btn_submit\nnotification tip: 复合运算公式不能为空，请将对应的数据源添加到公式中去。\n"));
        // No refusal returns data to a parent form.
        assertFalse(out, out.contains("returnData"));
    }

    @Test
    public void theSavedDataSourceJsonDrivesTheWriteBack() {
        // Saves a rule valid for 2024 whose row 0 writes ynse from table 801, amount 8011,
        // filtered on yssr >= 500. It then calls the write-back with one declaration record for
        // January 2024 and an AUDIT event, and dumps the target table.
        String out = run("load src/test/resources/tjsjconfig/writeback.json\nopen tctsa_tjsjb_rule_config\nset group 1\nset type zzsybnsr\n"
                + "set businesssource 0\nset effectdate 2024-01-01\nset invaliddate 2024-12-31\nop newentry\nset accessfield ynse 0\ncell entryentity operationcolumnap 0\n"
                + "set table 801 0\nset amountfield 8011 0\nfilter filtergridap yssr >= 500\nclick btn_submit\nop save\n"
                + "call kd.taxc.tctsa.formplugin.eventcenter.threadPools.TjsjbWriteBackThreadTaskService executorTjsjbWriteBack "
                + "[{\"id\":5001,\"org\":100,\"type\":\"zzsybnsr\",\"taxtype\":\"1\",\"businesssource\":\"0\",\"skssqq\":\"2024-01-01\","
                + "\"skssqz\":\"2024-01-31\",\"billno\":\"SB5001\",\"datatype\":\"1\",\"metaDataid\":\"tcvat_nsrxx\",\"billStatus\":\"A\"}] "
                + "{\"event\":\"AUDIT\"}\ndump tctb_tjsjb sbbid,ynse");
        assertTrue(out, out.contains("control filtergridap columns [\"yssr=应税收入\"]"));
        // The declaration's id 5001 becomes sbbid in the single written row.
        assertTrue(out, out.endsWith("dump tctb_tjsjb 1 rows\n  {sbbid=5001, ynse=100}\n"));
    }
}
