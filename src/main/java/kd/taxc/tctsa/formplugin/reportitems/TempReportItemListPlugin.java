/*
 * Drives the list page of temporary report items. It adds a label filter seeded from a page-cache
 * value, shows the label column as comma-joined label names and an empty end column as a dash, and
 * opens rows read-only in a new tab for users lacking a specific permission. Toolbar operations
 * whose keys start with donothingtb act on the selected rows after the framework reports success.
 * Disable and enable change billstatus on each item and on the task bills whose sbbid points at
 * it, and a blocking task bill leaves that item untouched. Delete goes through a Yes/No confirm
 * whose callback id "delete" leads to deleteData.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tctsa.common.showpage.PageShowCommon;
import kd.taxc.tctsa.common.util.PermissionUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class TempReportItemListPlugin  extends AbstractListPlugin {
    /**
     * Entity of the task bills that point back to an item through their sbbid field; disable,
     * enable and delete all change these together with the item.
     */
    private static final String TCTSA_REPORT_DTASK_BILL = "tctsa_report_dtask_bill";
    /**
     * Entity of the items listed on this page; also the form opened on hyperlink click.
     */
    private static final String TCTSA_TEMP_REPORT_ITEM = "tctsa_temp_report_item";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers this plugin for clicks on the toolbar with key toolbarap.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Filter on the label's number; setMulti lets the user pick several labels at once.
        CommonFilterColumn commonFilterColumn = new CommonFilterColumn("labelid.number");
        commonFilterColumn.setMulti(true);
        args.addFilterColumn(commonFilterColumn);
        commonFilterColumn.setCaption(new LocaleString(ResManager.loadKDString("标签", "TempReportItemListPlugin_0", "taxc-tctsa-formplugin")));
        // The cached labelId value is a JSON list of strings; defaults are set only when the list
        // exists and its first entry is non-null and non-blank, so a blank first entry leaves the
        // filter without defaults even if later entries are filled.
        if (!ObjectUtils.isEmpty(this.getPageCache().get("labelId"))) {
            List<String> labelIdList = SerializationUtils.fromJsonStringToList(this.getPageCache().get("labelId"), String.class);
            if (CollectionUtils.isNotEmpty(labelIdList) && null != labelIdList.get(0) && labelIdList.get(0).trim().length() > 0) {
                // Each cached id is passed as its own default value of the multi-select filter.
                commonFilterColumn.setDefaultValues(labelIdList.toArray());
            }
        }

    }
    /**
     * 打包数据监听器，用于在列表中包装标签列，并将空的结束日期显示为—
     *
     * @param e 打包数据事件对象
     */
    @Override
    public void packageData(PackageDataEvent e) {

        // Label cells arrive with a DynamicTextColumnDesc source and are handled first, so the
        // end-date check applies only to other columns.
        Object source = e.getSource();
        //标签包装监听
        if (source instanceof DynamicTextColumnDesc) {
            String key = ((DynamicTextColumnDesc) source).getKey();
            if ("label".equals(key)) {
                //标签包装
                packageLabel(e);
            }
        }
        else if (isNullEnd(e)) {
            // Replaces the empty end cell with a dash instead of a blank.
            e.setFormatValue("—");
        }
    }

    /**
     * True only for the column keyed end whose format value, read as an Object array, has a null
     * first element.
     */
    private boolean isNullEnd(PackageDataEvent e) {
        Object source = e.getSource();
        if (!(source instanceof ColumnDesc)) {
            return false;
        }
        ColumnDesc columnDesc = (ColumnDesc) source;
        return "end".equals(columnDesc.getKey()) && null == ((Object[]) e.getFormatValue())[0];
    }

    /**
     * Builds the label cell text from the row's label entries.
     */
    private void packageLabel(PackageDataEvent e) {

        //获取行数据
        DynamicObject rowData = e.getRowData();
        Object primaryKeyValue = rowData.get("id");
        QFilter qFilter = new QFilter("id", "=", primaryKeyValue);
        // One row comes back per label entry of the item, each carrying the label id.
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(TCTSA_TEMP_REPORT_ITEM, "labelentity.labelid", new QFilter[]{qFilter});
        List<String> list=new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            Object id = dynamicObject.get("labelentity.labelid");
            QFilter q=new QFilter("id","=",id);
            // A separate lookup per label id; ids with no matching row in t_tctb_label_info are
            // skipped.
            DynamicObject object = QueryServiceHelper.queryOne("t_tctb_label_info", "name", new QFilter[]{q});
            if(object!=null){
                String name = object.getString("name");
                list.add(name);
            }

        }
        // Example: entries pointing at labels named A and B give "A,B"; an item with no label
        // entries gives an empty string.
        e.setFormatValue(String.join(",",list));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Checks the specific permission code for the current view; users who hold it keep the
        // default hyperlink behaviour.
        boolean hasSpecificPerm = PermissionUtils.hasSpecificPerm(this.getView(), "4715a0df000000ac");
        if(!hasSpecificPerm){
            HyperLinkClickEvent hyperEvt = args.getHyperLinkClickEvent();
            BillList list = (BillList) hyperEvt.getSource();
            ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
            // Opens the clicked row's item in view status in a new main tab; setCancel then stops
            // the framework's default link handling.
            PageShowCommon.showBill(ShowType.MainNewTabPage, TCTSA_TEMP_REPORT_ITEM, currentSelectedRowInfo.getPrimaryKeyValue(), this.getView(), null, BillOperationStatus.VIEW);
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Runs only after an operation that returned a successful result; a failed or missing
        // result leaves the list as it is.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }

        // Stops early when the list control billlistap is not found.
        BillList billlist = getControl("billlistap");
        if (null == billlist){
            return;
        }

        ListSelectedRowCollection selectedRowCollection = billlist.getSelectedRows();
        // Delete, disable or enable with nothing selected only shows a tip and stops here.
        if ((selectedRowCollection == null || selectedRowCollection.size() == 0) && args.getOperateKey().startsWith("donothingtb")){
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TempReportItemListPlugin_4", "taxc-tctsa-formplugin"));
            return;
        }
        // Delete only asks for confirmation here; the removal happens in confirmCallBack when the
        // user answers Yes.
        if ("donothingtbdel".equals(args.getOperateKey())) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("delete", this);
            getView().showConfirm(ResManager.loadKDString("删除选中的任务后将无法恢复确定要删除该任务吗？", "TempReportItemListPlugin_6", "taxc-tctsa-formplugin"), MessageBoxOptions.YesNo, confirmCallBackListener);
        } else if ("donothingtbldisable".equals(args.getOperateKey())) {
            // Each selected item is processed on its own, so one blocked item does not stop the
            // others from being disabled.
            List<Object> pks = selectedRowCollection.stream().map(r -> r.getPrimaryKeyValue()).collect(Collectors.toList());
            // istotalPass turns false when any item is blocked, isTotalHasdisable turns true when
            // a passing item had a task bill already in status "0", and billnoSet gathers blocking
            // bill numbers for the error text.
            Boolean istotalPass = true;
            Boolean isTotalHasdisable = false;
            Set<String> billnoSet = new HashSet<>(16);
            for (Object pkId : pks) {
                QFilter qFilter = new QFilter("sbbid", "=", pkId);
                List<DynamicObject> summaryGroupDataList = new ArrayList<>(16);
                List<DynamicObject> itemGroupDataList = new ArrayList<>(16);
                Boolean isPass = true;
                Boolean isHasdisable = false;
                DynamicObject[] dynamicObjectCollection = BusinessDataServiceHelper.load(TCTSA_REPORT_DTASK_BILL,
                        "billno,combofield,submitstatus,billstatus",
                        new QFilter[]{qFilter});
                for (DynamicObject dynamicObject : dynamicObjectCollection) {
                    // A task bill with submitstatus "1" blocks the whole item; the loop breaks at
                    // the first one, and bills already changed in memory are dropped because
                    // nothing is saved for this item.
                    if (dynamicObject != null && "1".equals(dynamicObject.get("submitstatus"))) {
                        billnoSet.add(dynamicObject.getString("billno"));
                        isPass = false;
                        break;
                    }
                    if (dynamicObject != null) {
                        // Bills already in status "0" are only counted, not saved again; the rest
                        // are set to "0" and queued for update.
                        if ("0".equals(dynamicObject.get("billstatus"))) {
                            isHasdisable = true;
                        } else {
                            dynamicObject.set("billstatus", "0");
                            summaryGroupDataList.add(dynamicObject);
                        }

                    }
                }
                if (isPass) {
                    if (isHasdisable){
                        isTotalHasdisable = true;
                    }
                    // The item itself is set to "0" only after all its task bills passed.
                    DynamicObject recordObj = BusinessDataServiceHelper.loadSingle(pkId, TCTSA_TEMP_REPORT_ITEM);
                    if (recordObj != null) {
                        recordObj.set("billstatus", "0");
                        itemGroupDataList.add(recordObj);
                    }
                    // Task bills go through update and the item through save, one call each per
                    // item.
                    SaveServiceHelper.update(summaryGroupDataList.toArray(new DynamicObject[0]));
                    SaveServiceHelper.save(itemGroupDataList.toArray(new DynamicObject[0]));
                } else {
                    istotalPass = false;
                }
            }
            billlist.refreshData();
            // Example: items A and B selected, A with task bills in status "1" and "0", B with a
            // submitted bill numbered X. A's first bill and A are saved as disabled, B is left
            // alone, and the error naming X is shown even though A changed. Without B's submitted
            // bill, the already-disabled tip would replace the success message because of A's
            // second bill.
            if (istotalPass) {
                if(isTotalHasdisable){
                    getView().showTipNotification(ResManager.loadKDString("数据已为禁用状态。","TempReportItemListPlugin_12","taxc-tctsa-formplugin"));
                }else{
                    getView().showSuccessNotification(ResManager.loadKDString("禁用成功。","TempReportItemListPlugin_3","taxc-tctsa-formplugin"));
                }

            } else {
                getView().showErrorNotification(String.format(ResManager.loadKDString("编号为【%s】存在已提交的临时填报任务，不能禁用。", "TempReportItemListPlugin_9", "taxc-tctsa-formplugin"), String.join(",", billnoSet)));
            }

        } else if ("donothingtblenable".equals(args.getOperateKey())) {
            // Enable mirrors disable but blocks on billstatus instead of submitstatus.
            List<Object> pks = selectedRowCollection.stream().map(r -> r.getPrimaryKeyValue()).collect(Collectors.toList());
            Set<String> billnoSet = new HashSet<>(16);
            Boolean istotalPass = true;
            for (Object pkId : pks) {
                QFilter qFilter = new QFilter("sbbid", "=", pkId);
                Boolean isPass = true;
                List<DynamicObject> summaryGroupDataList = new ArrayList<>(16);
                List<DynamicObject> itemGroupDataList = new ArrayList<>(16);
                DynamicObject[] dynamicObjectCollection = BusinessDataServiceHelper.load(TCTSA_REPORT_DTASK_BILL,
                        "combofield,submitstatus,billstatus,billno",
                        new QFilter[]{qFilter});
                for (DynamicObject dynamicObject : dynamicObjectCollection) {
                    // Any task bill already in status "1" blocks the item: the loop stops, nothing
                    // for this item is saved and its bill number goes into the error text.
                    if (dynamicObject != null && "1".equals(dynamicObject.get("billstatus"))) {
                        billnoSet.add(dynamicObject.getString("billno"));
                        isPass = false;
                        break;
                    }
                    if (dynamicObject != null) {
                        // Every other non-null bill is set to "1" and queued, with no separate
                        // count of bills that were already enabled.
                        dynamicObject.set("billstatus", "1");
                        summaryGroupDataList.add(dynamicObject);
                    }
                }
                if (isPass) {
                    DynamicObject recordObj = BusinessDataServiceHelper.loadSingle(pkId, TCTSA_TEMP_REPORT_ITEM);
                    if (recordObj != null) {
                        recordObj.set("billstatus", "1");
                        itemGroupDataList.add(recordObj);
                    }
                    SaveServiceHelper.update(summaryGroupDataList.toArray(new DynamicObject[0]));
                    SaveServiceHelper.save(itemGroupDataList.toArray(new DynamicObject[0]));
                } else {
                    istotalPass = false;
                }
            }
            // Refresh runs before the message, so the list shows the new statuses whatever the
            // outcome.
            billlist.refreshData();
            if (istotalPass) {
                getView().showSuccessNotification(ResManager.loadKDString("启用成功。","TempReportItemListPlugin_5","taxc-tctsa-formplugin"));
            } else {
                getView().showErrorNotification(String.format(ResManager.loadKDString("编号为【%s】数据已为可用状态，不能启用。", "TempReportItemListPlugin_10", "taxc-tctsa-formplugin"), String.join(",", billnoSet)));
            }


        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the confirm opened with callback id delete reaches deleteData, and only on Yes.
        if (StringUtils.equals("delete", messageBoxClosedEvent.getCallBackId())) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                this.deleteData();
                BillList billlist = this.getControl("billlistap");
                // Clears the selection after deleting so the removed rows are not left selected
                // when the data reloads.
                billlist.clearSelection();
                billlist.refreshData();
            }
        }
    }

    /**
     * Deletes the selected items not in status "1" and every task bill whose sbbid points at one
     * of them, then reports the outcome.
     */
    private void deleteData() {
        BillList billlist = this.getControl("billlistap");
        ListSelectedRowCollection selectedRowCollection = billlist.getSelectedRows();
        List<Object> pks = selectedRowCollection.stream().map(r -> r.getPrimaryKeyValue()).collect(Collectors.toList());
        List<Long> ids = new ArrayList<>(16);
        for (Object pkId : pks) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId, TCTSA_TEMP_REPORT_ITEM);
            // Items in status "1" are skipped; an item that no longer loads is still added to ids.
            if (dynamicObject != null && "1".equals(dynamicObject.get("billstatus"))) {
                continue;
            }
            // The primary key is cast to Long, so the list's keys must be Long values here.
            ids.add((Long) pkId);
        }
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(TCTSA_REPORT_DTASK_BILL, "id", new QFilter[]{new QFilter("sbbid", "in", ids)});
        // Grouping by id and taking the key set gives the distinct task bill ids.
        Set<Long> taskBillIds = dynamicObjects.stream().collect(Collectors.groupingBy(s -> s.getLong("id"))).keySet();
        // Task bill ids are read before the items are deleted, then the items and the task bills
        // are deleted in turn.
        DeleteServiceHelper.delete(TCTSA_TEMP_REPORT_ITEM, new QFilter[]{new QFilter("id", "in", ids)});
        DeleteServiceHelper.delete(TCTSA_REPORT_DTASK_BILL, new QFilter[]{new QFilter("id", "in", taskBillIds)});
        // Success needs every selected item deleted and at least one of them; example: three
        // selected with one in status "1" gives two deleted and the error saying only disabled
        // items can be deleted.
        if (pks.size() == ids.size() && ids.size() != 0) {
            getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "TempReportItemListPlugin_8", "taxc-tctsa-formplugin"));
        } else {
            getView().showErrorNotification(ResManager.loadKDString("只有禁用的可以删除。", "TempReportItemListPlugin_7", "taxc-tctsa-formplugin"));
        }

    }
}
