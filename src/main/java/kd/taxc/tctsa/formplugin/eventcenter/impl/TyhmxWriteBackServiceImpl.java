/*
 * Passes each TsjsbWriteBackBean in the list to TyhmxHelper along with the business type, one bean
 * at a time.
 */
package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.util.List;

import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.formplugin.helper.TyhmxHelper;

public class TyhmxWriteBackServiceImpl {

    /**
     * 拼装通用接口的回写对象，入参
     */
    public static void startWriteBack(List beanList, String bizType, List<Long> idList, String billno) {
        // A null or empty list does nothing, and elements of any other type are skipped.
        if (beanList != null && beanList.size() > 0) {
            for (Object tsjsbWriteBackBean : beanList) {
                if (tsjsbWriteBackBean instanceof TsjsbWriteBackBean) {
                    TyhmxHelper.inTsjsbWriteBackBean(tsjsbWriteBackBean, bizType);
                }

            }
        }
    }
}
