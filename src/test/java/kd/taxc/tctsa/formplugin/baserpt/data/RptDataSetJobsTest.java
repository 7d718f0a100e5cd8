/*
 * Script-driven tests of the report data-set form tctsa_rpt_data. Each script is prefixed with
 * loading the data.json fixture and run through HostRunner. The captured output is then checked
 * for expected fragments. The tests cover which fields show per data-set type, cell arguments set
 * through plugin dialogs, debug listings of argument, cell and value rows, drill-down from dynamic
 * cells, and argument typing and validation.
 */
package kd.taxc.tctsa.formplugin.baserpt.data;

import org.junit.Test;
import runner.HostRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RptDataSetJobsTest {

    private static final String LOAD = "load src/test/resources/baserpt/data.json\n";
    /**
     * Expected option list of field key and caption pairs, shared by the arg_name and cell_bref
     * combo checks.
     */
    private static final String FIELDS = "[org:组织, templateid:模板, taxsystem:税收制度, taxareagroup:税区组, skssqq:所属期起, skssqz:所属期止, billstatus:单据状态, row:行]";

    private static String run(String script) {
        return HostRunner.runScript(LOAD + script);
    }

    /**
     * Each fragment may appear anywhere in the output, in any order; the whole output is the
     * failure message, so a mismatch shows what was printed.
     */
    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out, out.contains(part));
        }
    }

    @Test
    public void j32FieldsByTypeTemplateCombosAndArgumentDefaults() {
        // A new form hides the type-specific fields and offers no argument names, and adding an
        // argument row before choosing a type errors. Setting type 3.0 reveals only sbbthreetype.
        // Saved record 1001 offers FIELDS in both combos, and its argument row defaults to Long,
        // an empty default and not mandatory.
        String out = run("open tctsa_rpt_data\nrows arg_entryentity 0\nset type 3.0\nset sbbthreetype 501\nclose\n"
                + "open tctsa_rpt_data pk=1001\nset arg_name taxsystem 0");
        // The default-formula combo is expected to list six formulas.
        has(out, "visible sbbthreetype,sbbtwotype,table,cell_field = false\ncombo arg_name []",
                "combo value_default_formula [swzzmc:根据id获取税务组织名称, sszd:根据id获取税收制度名称, sz:根据id获取税种名称, "
                        + "ssxq:根据id获取税收辖区名称, glqy:根据组织获取管理区域, sshy:根据组织获取所属行业]",
                "> rows arg_entryentity 0\nerror: 请先配置数据集类型和对应的申报表模板/台账元数据标识。",
                "visible sbbthreetype = true\nvisible sbbtwotype,table,cell_field = false",
                "combo arg_name " + FIELDS, "combo cell_bref " + FIELDS,
                "value arg_type[0] = Long\nvalue arg_default[0] = \nvalue arg_mustinput[0] = false");
    }

    @Test
    public void j33CellArgumentFromThePluginDialog() {
        // Exercises config_arg. It errors with no plugin and with no selected cell row. The VAT
        // dialog writes its type caption and JSON to row 1. With plugintype usacit the US dialog
        // opens instead. A return with a null area group leaves row 1's name empty.
        String out = run("open tctsa_rpt_data\nop config_arg\nclose\n"
                + "open tctsa_rpt_data pk=1001\nop config_arg\nrows cell_entryentity 1\nop config_arg\nset type ynsr\nop btnok\n"
                + "set plugintype usacit\nrows cell_entryentity 2\nop config_arg\nset taxareagroup 701\nset type ynse\nop btnok\n"
                + "rows cell_entryentity 1\nop config_arg\nset type ynse\nop btnok");
        // Row 2's name joins the area group's name and the type caption with "|", and its JSON
        // keeps the group id as a string.
        has(out, "> op config_arg\nerror: 未配置插件", "> op config_arg\nerror: 请先选择单元格分录行。",
                "returnData {\"taxareagroupId\":null,\"type\":\"ynse\"}\nclose tctsa_usacit_dialog\nvalue cell_arg_name[1] = \n",
                "showForm tctsa_vat_dialog type=Modal",
                "value cell_arg_name[1] = 应税收入\nvalue cell_arg_json[1] = {\"type\":\"ynsr\"}",
                "showForm tctsa_usacit_dialog type=Modal",
                "value cell_arg_name[2] = 加州|应纳税额\nvalue cell_arg_json[2] = {\"taxareagroupId\":\"701\",\"type\":\"ynse\"}");
    }

    @Test
    public void j34DebugListsArgCellAndValueRows() {
        // Runs debug on each of the three tabs in turn: arg lists the argument rows, cell lists
        // per-record cell values, and value lists per-area-group rows with a total.
        String out = run("open tctsa_rpt_data pk=1001\nop debug\nquery\nclose\n"
                + "tab tabap cell\nop debug\nquery\nclose\ntab tabap value\nop debug\nquery");
        // In the value listing, total repeats on each row of a record and equals its ynse_gd plus
        // ynsr_gd: 100 + 1000 = 1100 for 2001, 50 + 500 = 550 for 2002 and 7 + 70 = 77 for 2004,
        // not the sum of the split rows (30 + 40).
        has(out, "showForm tctsa_rpt_debug type=Modal status=ADDNEW params={\"CURRENT_TAB\":\"arg\"}",
                "  row 0: org=10 templateid=501 taxsystem=1636078644810086400 taxareagroup=0 skssqq=null skssqz=null billstatus=C row=0\n"
                        + "  row 1: org=11 templateid=501 taxsystem=1 taxareagroup=701 skssqq=null skssqz=null billstatus=C row=0\n"
                        + "  row 2: org=11 templateid=501 taxsystem=2 taxareagroup=799 skssqq=null skssqz=null billstatus=C row=0\n>",
                "columns: id(ID), org(组织), ynse_gd(应纳税额), ynsr_gd(应税收入), ynse_dth(分区税额), ynsr_dth(分区收入)\n"
                        + "  row 0: id=2001 org=10 ynse_gd=100 ynsr_gd=1000 ynse_dth=2 ynsr_dth=2\n"
                        + "  row 1: id=2002 org=11 ynse_gd=50 ynsr_gd=500 ynse_dth=0 ynsr_dth=0\n"
                        + "  row 2: id=2004 org=11 ynse_gd=7 ynsr_gd=70 ynse_dth=0 ynsr_dth=0\n>",
                "columns: id(ID), orgname(组织名称), taxareagroup(税区组), ynse(应纳税额), ynsr(应税收入), total(合计)\n"
                        + "  row 0: id=2001 orgname=总公司 taxareagroup=701 ynse=30 ynsr=300 total=1100\n"
                        + "  row 1: id=2001 orgname=总公司 taxareagroup=702 ynse=40 ynsr=400 total=1100\n"
                        + "  row 2: id=2002 orgname=分公司 taxareagroup=701 ynse=50 ynsr=500 total=550\n"
                        + "  row 3: id=2004 orgname=分公司 taxareagroup=null ynse=7 ynsr=70 total=77");
    }

    @Test
    public void j35DynamicRowCellDrillsIntoItsDetail() {
        // Linking ynsr_dth on row 1, whose value is 0, errors. On row 0 it opens the detail form
        // for record 2001. After declaration 2001 is deleted, the cell query is run again.
        String out = run("open tctsa_rpt_data pk=1001\ntab tabap cell\nop debug\nquery\nlink ynsr_dth 1\nlink ynsr_dth 0\nquery\n"
                + "open tpo_declare_main_tsd pk=2001\nop delete\nclose\nquery");
        // Record 2001's ynsr_dth of 2 matches its two detail rows, and their amounts 300 and 400
        // are its ynsr values on the value tab; after the delete the listing's columns start with
        // field instead of the cell columns.
        has(out, "> link ynsr_dth 1\nerror: 明细数据不存在",
                "showForm tctsa_rpt_detail_debug type=Modal status=ADDNEW params={\"cell_no\":\"ynsr_dth\",\"CURRENT_TAB\":\"cell\",\"id\":1001,\"fieldName\":\"ynsr_dth\",\"row_id\":2001}",
                "columns: id(id), number(number), amount(amount)\n  row 0: id=801 number=F801 amount=300\n  row 1: id=802 number=F802 amount=400",
                "close tpo_declare_main_tsd\n> query\ncolumns: field");
    }

    @Test
    public void argumentsAreTypedByArgTypeAndMandatoryOnesRequired() {
        // Each round saves, opens debug and queries, so a bad setting surfaces as an error at
        // query time.
        String debug = "op save\nop debug\nquery\nclose\n";
        // Marking taxsystem on row 2 as unique with debug value 1 narrows the arg listing to org
        // 11's taxsystem 1 row. Debug value abc then fails to parse, and type Decimal is rejected
        // as an unknown type. Clearing row 0's default makes the query ask for arguments first.
        String out = run("open tctsa_rpt_data pk=1001\nset arg_name taxsystem 2\nset arg_unique true 2\nset arg_debug 1 2\n" + debug
                + "set arg_debug abc 2\n" + debug + "set arg_type Decimal 2\n" + debug + "set arg_default null 0\n" + debug);
        has(out, "columns: org(组织), templateid(模板), taxsystem(税收制度), taxareagroup(税区组), skssqq(所属期起), skssqz(所属期止), billstatus(单据状态), row(行)\n"
                        + "  row 0: org=11 templateid=501 taxsystem=1 taxareagroup=701 skssqq=null skssqz=null billstatus=C row=0\n> close",
                "> query\nerror: 参数解析失败", "> query\nerror: 未知类型的参数", "> query\nerror: 请先填入参数");
        // No round may print a raw exception; every failure must come out as a user-facing error.
        assertFalse(out, out.contains("exception"));
    }
}
