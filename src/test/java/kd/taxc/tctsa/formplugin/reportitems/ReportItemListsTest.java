/*
 * Drives three lists through HostRunner, each run starting from the same reportitems fixture: the
 * temporary report items, the report items and the pending report tasks. It checks the label
 * filter column, and the disable, enable and delete guards that look at each item's tasks. It also
 * checks the hyperlink mode for each user, the save message after a new-item modal closes, and
 * that only finished tasks are submitted.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import org.junit.Test;
import runner.HostRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReportItemListsTest {

    private static final String LOAD = "load src/test/resources/reportitems/data.json\n";

    private static String run(String script) {
        return HostRunner.runScript(LOAD + script);
    }

    @Test
    public void itemListsGetTheLabelFilterAndShowLabelNames() {
        String out = run("list tctsa_temp_report_item\nsearch labelid.id 1\nlist tctsa_report_items\nsearch labelid.id 2");
        assertTrue(out, out.contains("open list tctsa_temp_report_item\nfilter column labelid.number caption=标签\n"));
        assertTrue(out, out.contains("row 11: number=T001 name=临时一 billstatus=1 end=— label=增值税,季报"));
        assertTrue(out, out.contains("row 12: number=T002 name=临时二 billstatus=0 end=2026-12-31 label=增值税"));
        assertTrue(out, out.contains("open list tctsa_report_items\nfilter column labelid.number caption=标签\n"));
        assertTrue(out, out.contains("row 21: number=R001 name=报表一 label=季报\n  row 22: number=R002 name=报表二 label=\n"));
        // A label search redraws the filter column and narrows the list; label 1 leaves two
        // temporary items.
        assertTrue(out, out.contains("> search labelid.id 1\nfilter column labelid.number caption=标签\nlist tctsa_temp_report_item 2 rows"));
        assertTrue(out, out.contains("> search labelid.id 2\nfilter column labelid.number caption=标签\nlist tctsa_report_items 1 rows"));
    }

    @Test
    public void disableSkipsItemsWithSubmittedTasks() {
        // Items 11 and 13 are disabled together. Item 11 is disabled and its task RW002 goes to 0.
        // Item 13 is refused because task RW004 is submitted, so it keeps status 1. The refresh
        // before the selection prints nothing besides its done line.
        String out = run("list tctsa_temp_report_item\nop refresh\nselect 11,13\nop donothingtbldisable\n"
                + "dump tctsa_report_dtask_bill billno,billstatus\ndump tctsa_temp_report_item number,billstatus");
        assertTrue(out, out.contains("saved tctsa_report_dtask_bill id=101\nsaved tctsa_report_dtask_bill id=102\n"
                + "saved tctsa_temp_report_item id=11\nlist tctsa_temp_report_item 3 rows"));
        assertTrue(out, out.contains("notification error: 编号为【RW004】存在已提交的临时填报任务，不能禁用。"));
        assertTrue(out, out.contains("{billno=RW002, billstatus=0}") && out.contains("{billno=RW004, billstatus=1}"));
        assertTrue(out, out.contains("{number=T003, billstatus=1}"));
        assertTrue(out, out.contains("operation refresh done\n> select"));
    }

    @Test
    public void enableSkipsItemsWithAnEnabledTask() {
        // Item 12 is enabled along with task RW003, while item 13 is refused because RW004 is
        // already enabled. Enabling 12 a second time is refused because RW003 is now enabled.
        String out = run("list tctsa_temp_report_item\nselect 12,13\nop donothingtblenable\n"
                + "dump tctsa_report_dtask_bill billno,billstatus\nselect 12\nop donothingtblenable");
        assertTrue(out, out.contains("saved tctsa_report_dtask_bill id=103\nsaved tctsa_temp_report_item id=12\n"));
        assertTrue(out, out.contains("notification error: 编号为【RW004】数据已为可用状态，不能启用。"));
        assertTrue(out, out.contains("{billno=RW003, billstatus=1}"));
        assertTrue(out, out.endsWith("notification error: 编号为【RW003】数据已为可用状态，不能启用。\n"));
    }

    @Test
    public void deleteAsksAndRemovesOnlyDisabledItemsWithTheirTasks() {
        // Answering No to the prompt changes nothing. Answering Yes deletes item 12 and its task
        // but refuses item 13, which is not disabled. The third delete, made after the list
        // reloads, has no selection and only gets a tip.
        String out = run("list tctsa_temp_report_item\nselect 12,13\nop donothingtbdel\nconfirm No\n"
                + "op donothingtbdel\nconfirm Yes\ndump tctsa_report_dtask_bill billno\nop donothingtbdel");
        assertTrue(out, out.contains("confirm: 删除选中的任务后将无法恢复确定要删除该任务吗？\n> confirm No\n> op"));
        assertTrue(out, out.contains("> confirm Yes\ndeleted tctsa_temp_report_item 1 rows\ndeleted tctsa_report_dtask_bill 1 rows\n"
                + "notification error: 只有禁用的可以删除。\nlist tctsa_temp_report_item 2 rows"));
        assertFalse(out, out.contains("RW003}"));
        assertTrue(out, out.endsWith("notification tip: 请选择要执行的数据。\n"));
    }

    @Test
    public void hyperlinkOpensViewModeOnlyWithoutThePermission() {
        // The default user's link opens item 12 in the normal way, while user 2's link opens it in
        // view mode in a new tab.
        String out = run("list tctsa_temp_report_item\nlink number 12\nuser 2\nlist tctsa_temp_report_item\nlink number 12");
        assertTrue(out, out.contains("> link number 12\nshowForm tctsa_temp_report_item pk=12\n"));
        assertTrue(out, out.contains("showForm tctsa_temp_report_item type=MainNewTabPage pk=12 billStatus=VIEW params={}"));
    }

    @Test
    public void savedMessageOnlyWhenOneItemWasAdded() {
        // Only the first modal, which saved R003, shows the success message when it closes; the
        // second, closed without saving, only refreshes the view.
        String out = run("list tctsa_report_items\nop new\nset number R003\nop save\nclose\nop new\nclose");
        assertTrue(out, out.contains("showForm tctsa_report_items type=Modal pk=null billStatus=ADDNEW"));
        assertTrue(out, out.contains("close tctsa_report_items\nnotification success: 保存成功。\nupdateView\n"));
        assertTrue(out, out.endsWith("> close\nclose tctsa_report_items\nupdateView\n"));
    }

    @Test
    public void pendingTasksAreFilteredOpenedAndOnlyFinishedOnesSubmitted() {
        // User 2 sees only org 200 in both the column filter and the picker. The link opens the
        // pending-task form with the task id. Of the two selected tasks, only 101 is submitted,
        // and 102 triggers the tip.
        String out = run("user 2\nlist tctsa_report_dtask_bill\nf7filter orgfield.id\nlink billno 101\n"
                + "select 101,102\nop donothingsubmit\ndump tctsa_report_dtask_bill billno,submitstatus");
        assertTrue(out, out.contains("filter column orgfield.name filter=[id in (200)]\nlist tctsa_report_dtask_bill 2 rows"));
        assertTrue(out, out.contains("filter picker orgfield.id filters=[id in (200)]"));
        assertTrue(out, out.contains("showForm tctsa_stay_report_dtask type=MainNewTabPage status=ADDNEW params={\"isstay\":\"0\",\"numberid\":101}"));
        assertTrue(out, out.contains("saved tctsa_report_dtask_bill id=101\nlist tctsa_report_dtask_bill 1 rows"));
        assertTrue(out, out.contains("notification tip: 只有已完成的填报任务可以提交，请重新选择。"));
        assertTrue(out, out.contains("{billno=RW001, submitstatus=1}") && out.contains("{billno=RW002, submitstatus=0}"));
    }
}
