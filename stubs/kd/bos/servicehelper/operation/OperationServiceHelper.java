// Stand-in for the host platform: runs a bill operation on data entities and saves the status it leads to.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

    /**
     * Only billstatus moves here (submit A→B, audit B→C, unsubmit B→A, unaudit C→A), followed by a
     * save; the platform runs the configured operation with its validators.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        String from = "submit".equals(operationKey) ? "A" : "audit".equals(operationKey) || "unsubmit".equals(operationKey) ? "B" : "unaudit".equals(operationKey) ? "C" : null;
        String to = "submit".equals(operationKey) ? "B" : "audit".equals(operationKey) ? "C" : "A";
        OperationResult result = new OperationResult();
        for (DynamicObject dataEntity : dataEntities) {
            if (from != null && !from.equals(dataEntity.getString("billstatus"))) {
                result.setSuccess(false);
                result.getErrors().add(entityNumber + " " + dataEntity.getPkValue() + ": billstatus " + dataEntity.getString("billstatus"));
                continue;
            }
            if (from != null) {
                dataEntity.set("billstatus", to);
            }
            SaveServiceHelper.save(new DynamicObject[]{dataEntity});
            result.getSuccessPkIds().add(dataEntity.getPkValue());
        }
        return result;
    }
}
