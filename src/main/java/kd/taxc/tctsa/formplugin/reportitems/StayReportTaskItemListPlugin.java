/*
 * Lists the report tasks that are still waiting to be filled and handles their submission. The
 * list query keeps only rows with "billstatus" "1" whose "submitstatus" is not "1". Both the org
 * name filter and the org F7 are limited to the orgs the user is permitted to see. A "billno" link
 * opens the task form in a new tab. After a successful "donothingsubmit", each selected task whose
 * "combofield" is "2" is marked submitted and saved, and the list refreshes, so those rows drop
 * out under the list filter.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;

/**
 * 待填报申报任务列表查询
 */
public class StayReportTaskItemListPlugin extends AbstractListPlugin {

    /**
     * Entity loaded and saved during submission; the hyperlink opens a different form,
     * TCTSA_STAY_REPORT_DTASK.
     */
    private static final String TCTSA_REPORT_DTASK_BILL = "tctsa_report_dtask_bill";
    /**
	 * 待填报申报任务单据
	 */
	public final static String TCTSA_STAY_REPORT_DTASK = "tctsa_stay_report_dtask";


    @Override
	public void setFilter(SetFilterEvent e){
		List<QFilter> qFilters = e.getQFilters();
		qFilters.add(new QFilter("billstatus", "=", "1"));
		// Once afterDoOperation sets "submitstatus" to "1", this condition hides the row on the
		// next refresh.
		qFilters.add(new QFilter("submitstatus","!=","1"));
	}

	@Override
	public void filterColumnSetFilter(SetFilterEvent args) {
		if ("orgfield.name".equals(args.getFieldName())) {
			List<Long> orgList = OrgServiceHelper.getOrgListHasPermissionAll();
			// The org name filter's candidate list is limited to ids in the permitted org list.
			args.addCustomQFilter(new QFilter("id", "in", orgList));
		}
	}

	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args){
		super.filterContainerBeforeF7Select(args);
		if ("orgfield.id".equals(args.getFieldName())) {
			List<Long> orgList = OrgServiceHelper.getOrgListHasPermissionAll();
			// The same permission limit applies when picking an org through the F7 on the org id
			// field.
			args.getCustomQFilters().add(new QFilter("id", "in", orgList));
		}
	}

    /**
	 * 列表超链接事件
	 */
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// Default link handling is always cancelled, so a link on any field other than "billno"
		// does nothing.
		args.setCancel(true);
		BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
		ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
		if ("billno".equals(args.getHyperLinkClickEvent().getFieldName())) {
			openBill(currentSelectedRowInfo.getPrimaryKeyValue(), TCTSA_STAY_REPORT_DTASK);
		}
	}



	/**
	 * 打开单据公用方法
	 */
	private void openBill(Object pkValue, String entity) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(entity);
		// The page id joins this view's page id, the entity and the key, giving each record its
		// own page id.
		parameter.setPageId(getView().getPageId() + entity + pkValue);
		Map<String, Object> customParams = new HashMap<>(4);
		// The task form receives the key as "numberid" and "isstay" as "0".
		customParams.put("numberid", pkValue);
		customParams.put("isstay", "0");
		parameter.setCustomParams(customParams);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		getView().showForm(parameter);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		// The submission is done here, after the "donothingsubmit" operation reports success; a
		// failed or missing result changes nothing.
		if (args.getOperationResult()!=null && "donothingsubmit".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
			BillList billlist = this.getControl("billlistap");
			if(billlist!=null) {
				ListSelectedRowCollection selectedRowCollection = billlist.getSelectedRows();
				if(selectedRowCollection!=null && selectedRowCollection.size()>0){
					List<Object> pks = selectedRowCollection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
                    List<DynamicObject> summaryGroupDataList = new ArrayList<>(16);
                    // Set to false as soon as any loaded task has a "combofield" other than "2";
                    // such tasks are skipped and not saved.
                    Boolean fullSuccess = true;
					for (Object pkId : pks) {
						DynamicObject dyo=BusinessDataServiceHelper.loadSingle(pkId,TCTSA_REPORT_DTASK_BILL);
						if(dyo!=null && !"2".equals(dyo.get("combofield"))){
							fullSuccess=false;
							continue;
						}
						// A key that loads no record is skipped and does not affect fullSuccess.
						if(dyo!=null) {
							dyo.set("submitstatus","1");
							dyo.set("modifydate",new Date());
							summaryGroupDataList.add(dyo);
                        }
					}
                    // Only the qualifying tasks are saved. For example, with three selected tasks
                    // of which two have "combofield" "2", two are saved and the tip is shown.
                    SaveServiceHelper.save(summaryGroupDataList.toArray(new DynamicObject[0]));
                    // The refresh re-runs setFilter, which drops the tasks just marked submitted.
                    billlist.refreshData();
					if(fullSuccess) {
						getView().showSuccessNotification(ResManager.loadKDString("提交成功。", "StayReportTaskItemListPlugin_3", "taxc-tctsa-formplugin"));
					}else{
						getView().showTipNotification(ResManager.loadKDString("只有已完成的填报任务可以提交，请重新选择。", "StayReportTaskItemListPlugin_0", "taxc-tctsa-formplugin"));
					}
				} else {
					// Reached when the operation succeeded but no row was selected.
					getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "StayReportTaskItemListPlugin_4", "taxc-tctsa-formplugin"));
				}
			}
		}
	}
}
