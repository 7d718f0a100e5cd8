/*
 * Drives the fixed filling list. It sets filter defaults from the form's "period" and "orgid"
 * parameters and from a label selection kept in the page cache. It refreshes the grid after an
 * import dialog closes and shows the "workflowno" column only when a batch approval flow is
 * configured. For workflow operations and "viewflowchart" under a batch flow, it replaces the
 * standard operation: it either opens the flowchart of the aggregate bill that matches the
 * selected records' workflow number, or runs the batch helper on all selected ids.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.taxc.tctsa.common.constant.TctsaConstant;
import kd.taxc.tctsa.common.helper.FixedFillHandlerHelper;
import kd.taxc.tctsa.common.util.BaseDataUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class EnterpriseFillQueryListPlugin extends AbstractListPlugin {
    /**
     * Key of the list grid; it is used for reading the selection and for refreshing.
     */
    private static final String BILL_LIST = "billlistap";
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // The period is optional; when it is absent or empty, the period default below is skipped.
        String fillperiod = (String) customParams.get("period");
        // A multi-select label filter on the label number is added in code rather than taken from
        // the list's filter metadata.
        CommonFilterColumn commonFilterColumn = new CommonFilterColumn("labelid.number");
        commonFilterColumn.setMulti(true);
        args.addFilterColumn(commonFilterColumn);
        commonFilterColumn.setCaption(new LocaleString(ResManager.loadKDString("标签", "EnterpriseFillQueryListPlugin_0", "taxc-tctsa-formplugin")));
        // The "labelId" cache entry is a JSON string list written by
        // filterContainerAfterSearchClick. Defaults are applied only when its first element is
        // non-blank: ["A1","B2"] sets both values, while ["", "B2"] sets none.
        if (!ObjectUtils.isEmpty(this.getPageCache().get("labelId"))) {
            List<String> labelIdList = SerializationUtils.fromJsonStringToList(this.getPageCache().get("labelId"), String.class);
            if (CollectionUtils.isNotEmpty(labelIdList) && null!=labelIdList.get(0) && labelIdList.get(0).trim().length()>0) {
                commonFilterColumn.setDefaultValues(labelIdList.toArray());
            }
        }
        List<Object> orgs=new ArrayList<>();
        if(null !=customParams.get("orgid")) {
            // "orgid" is expected as a JSON array string; when it is absent, the list stays empty
            // and the default org is used below.
            orgs = SerializationUtils.fromJsonString(customParams.get("orgid").toString(), List.class);
        }
		List<FilterColumn> commonFilters = args.getFilterContainerInitEvent().getCommonFilterColumns();
		for (FilterColumn filterColumn : commonFilters) {
			String fieldName = filterColumn.getFieldName();
			// Any column whose field name begins with "fillperiod" receives the period, but only
			// when the period is non-empty.
			if (fieldName.startsWith("fillperiod") && StringUtils.isNotEmpty(fillperiod)) {
				filterColumn.setDefaultValue(fillperiod);
			}else if(fieldName.equals("org.name")){
				if(!orgs.isEmpty()){
					// Each passed org is converted with toString; when no orgs are passed, the
					// single default org of this view is used instead.
					filterColumn.setDefaultValues(orgs.stream().map(Object::toString).toArray());
				}else{
					filterColumn.setDefaultValues(new Object[]{BaseDataUtil.getDefaultOrg(this.getView())});
				}
			} 
		}
    }

    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        if (currentCommonFilter != null) {
            // Only the first field name of the current common filter is checked. The filter values
            // are cached only when that name is "labelid.id", and filterContainerInit reads them
            // back as label defaults.
            List<Object> list = currentCommonFilter.get("FieldName");
            if ("labelid.id".equals(list.get(0))) {
                List<Object> labelId = currentCommonFilter.get("Value");
                this.getPageCache().put("labelId", SerializationUtils.toJsonString(labelId));
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only the "import" callback refreshes the grid; other closed dialogs are ignored.
        if (closedCallBackEvent.getActionId().equals("import")) {
            BillList billList = getView().getControl(BILL_LIST);
            billList.refresh();
        }
    }
    @Override
    public void afterCreateNewData(EventObject e) {
        // The workflow number column is visible exactly when a batch approval flow is configured.
        this.getView().setVisible(FixedFillHandlerHelper.haveFlow(true), "workflowno");
    }

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		FormOperate source = (FormOperate) evt.getSource();
		String operationKey = source.getOperateKey();
		// "viewflowchart" is let through in addition to WORKFLOW_KEYS; any other operation runs
		// untouched.
		if (!TctsaConstant.WORKFLOW_KEYS.contains(operationKey) && !"viewflowchart".equalsIgnoreCase(operationKey)) {
			return;
		}
		BillList billList = getControl(BILL_LIST);
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		// With nothing selected, the operation runs unchanged and no flow check is made.
		if (CollectionUtils.isEmpty(selectedRows)) {
			return;
		}
		Boolean haveSingleFlow = FixedFillHandlerHelper.haveFlow(false);
		Boolean haveBatchFlow = FixedFillHandlerHelper.haveFlow(true);
		if (haveBatchFlow && haveSingleFlow) {
			this.getView().showErrorNotification(ResManager.loadKDString("单个审批流和批量审批流配置重复。", "EnterpriseFillQueryListPlugin_1", "taxc-tctsa-formplugin"));
			evt.setCancel(true);
			return;
		}
		// Primary keys are converted to long through their string form, and duplicates are
		// dropped, so a record selected twice is processed once.
		List<Long> ids = selectedRows.stream().map(m -> Long.parseLong(String.valueOf(m.getPrimaryKeyValue()))).distinct().collect(Collectors.toList());
		if ("viewflowchart".equals(operationKey) && haveBatchFlow) {
			// The standard flowchart is cancelled because, under a batch flow, the process belongs
			// to the aggregate bill, not to the selected records.
			evt.setCancel(true);
			DynamicObject[] fixedFillings = BusinessDataServiceHelper.load(ids.toArray(), MetadataServiceHelper.getDataEntityType("tctsa_fixed_filling_query"));
			// Distinct non-empty workflow numbers of the selection. For example, two records that
			// share "W1" yield one number and pass the check below.
			List<String> workflownoList = Arrays.stream(fixedFillings).map(m -> m.getString("workflowno")).filter(StringUtils::isNotEmpty).distinct().collect(Collectors.toList());
			if (workflownoList.size() > 1) {
				this.getView().showErrorNotification(ResManager.loadKDString("请选择一条审批数据。", "EnterpriseFillQueryListPlugin_2", "taxc-tctsa-formplugin"));
			} else if (workflownoList.size() == 1) {
				// The workflow number is matched against the aggregate bill's "billno", and the
				// flowchart shown is the aggregate's, keyed by its id.
				QFilter matchFilter = new QFilter("billno", "in", workflownoList);
				DynamicObject matchAggr = BusinessDataServiceHelper.loadSingle("tctsa_fixed_filling_aggr", matchFilter.toArray());
				if (matchAggr == null) {
					this.getView().showErrorNotification(ResManager.loadKDString("单据不在流程中，无法查看流程图。", "EnterpriseFillQueryListPlugin_3", "taxc-tctsa-formplugin"));
					return;
				}
				WorkflowServiceHelper.viewFlowchart(this.getView().getPageId(), matchAggr.getLong("id"));
			} else {
				this.getView().showErrorNotification(ResManager.loadKDString("单据不在流程中，无法查看流程图。", "EnterpriseFillQueryListPlugin_3", "taxc-tctsa-formplugin"));
			}
		} else if (haveBatchFlow) {
			// Every selected id goes to the batch helper in one call, and the grid is refreshed so
			// that status changes show. Without a batch flow, the standard operation runs.
			evt.setCancel(true);
			FixedFillHandlerHelper.executeBatchFixedFillOperate(ids, operationKey, this.getView());
			billList.refresh();
		}
	}
}
