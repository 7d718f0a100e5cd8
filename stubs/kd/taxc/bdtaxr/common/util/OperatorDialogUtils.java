// Stand-in for the base-tax module: writes an entry of the operation log.
package kd.taxc.bdtaxr.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OperatorDialogUtils {

    public static void operateDialogByAppid(String appId, String formId, String opName, String opMsg) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_log_operation");
        log.set("bizappid", appId);
        log.set("bizobjid", formId);
        log.set("opname", opName);
        log.set("opdescription", opMsg);
        log.set("user", RequestContext.get().getCurrUserId());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
