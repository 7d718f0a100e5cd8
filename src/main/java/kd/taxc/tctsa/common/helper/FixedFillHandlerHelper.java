/*
 * Runs workflow operations on fixed filling records in batches, through an aggregate bill that
 * lists them. On submit one new aggregate is built for the selected records and its bill number is
 * written into each record's workflowno; any other operation finds the aggregates through those
 * workflowno values and then acts on every record that carries them. The aggregate operation runs
 * first, and the records are operated on only when it succeeds.
 */
package kd.taxc.tctsa.common.helper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class FixedFillHandlerHelper {
    private static final String FIXED_FILLING = "tctsa_fixed_filling_query";
    private static final String FIXED_FILLING_AGGR = "tctsa_fixed_filling_aggr";

    /**
     * Looks for a process definition on the aggregate entity when batch is true, otherwise on the
     * single filling entity.
     */
    public static Boolean haveFlow(boolean batch) {
        return WorkflowServiceHelper.hasProcessDefinition(batch ? FIXED_FILLING_AGGR : FIXED_FILLING);
    }

    public static void executeBatchFixedFillOperate(List<Long> ids, String operateKey, IFormView view) {
        DynamicObject[] fixedFillings = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType(FIXED_FILLING));
        if (fixedFillings.length == 0) {
            return;
        }
        DynamicObject[] aggrs;
        if ("submit".equals(operateKey)) {
            DynamicObject aggr = BusinessDataServiceHelper.newDynamicObject(FIXED_FILLING_AGGR);
            // The number is "PLTB" plus the count of existing aggregates plus one, padded to six
            // digits: 41 existing aggregates give PLTB000042.
            aggr.set("billno", String.format("PLTB%06d", QueryServiceHelper.query(FIXED_FILLING_AGGR, "id", null).size() + 1));
            aggr.set("billstatus", "A");
            DynamicObjectCollection entryentity = aggr.getDynamicObjectCollection("entryentity");
            for (DynamicObject fixedFilling : fixedFillings) {
                entryentity.addNew().set("fixedfilling", fixedFilling.getLong("id"));
                fixedFilling.set("workflowno", aggr.getString("billno"));
            }
            aggrs = new DynamicObject[]{aggr};
        } else {
            // Empty workflowno values are dropped and duplicates collapsed, since several selected
            // records may share one aggregate.
            List<String> workflownoList = Arrays.stream(fixedFillings).map(m -> m.getString("workflowno")).filter(StringUtils::isNotEmpty).distinct().collect(Collectors.toList());
            aggrs = BusinessDataServiceHelper.load(FIXED_FILLING_AGGR, "id,billno,billstatus", new QFilter[]{new QFilter("billno", QCP.in, workflownoList)});
            // No aggregate found means none of the selected records went through a batch submit,
            // so the user is told and nothing runs.
            if (aggrs.length == 0) {
                view.showErrorNotification(ResManager.loadKDString("所选数据未提交批量审批。", "FixedFillHandlerHelper_0", "taxc-tctsa-common"));
                return;
            }
            // Reloading by workflowno widens the set to every record in the same aggregates, not
            // only the selected ones.
            fixedFillings = BusinessDataServiceHelper.load(FIXED_FILLING, "id,workflowno,billstatus", new QFilter[]{new QFilter("workflowno", QCP.in, workflownoList)});
        }
        OperationResult result = OperationServiceHelper.executeOperate(operateKey, FIXED_FILLING_AGGR, aggrs, OperateOption.create());
        if (result.isSuccess()) {
            result = OperationServiceHelper.executeOperate(operateKey, FIXED_FILLING, fixedFillings, OperateOption.create());
        }
        // Covers a failure of either step; when the aggregate step failed, result still holds that
        // step's outcome.
        if (!result.isSuccess()) {
            view.showOperationResult(result);
        }
    }
}
