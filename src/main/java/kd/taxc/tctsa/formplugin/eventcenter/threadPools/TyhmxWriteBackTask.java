/*
 * Writes back one TsjsbWriteBackBean per executor call through
 * TyhmxWriteBackServiceImpl.startWriteBack, which takes four arguments rather than the five the
 * Tsjsb service gets. The constructor stores the bean list that getValue returns.
 * TjsjbWriteBackThreadTaskService builds this task over the same list object it gives
 * TjsjbWriteBackTask, so both tasks see the same beans.
 */
package kd.taxc.tctsa.formplugin.eventcenter.threadPools;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.threadpools.Task;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TyhmxWriteBackServiceImpl;

public class TyhmxWriteBackTask extends Task {
    List<TsjsbWriteBackBean> tsjsbWriteBackBeanList;

    private static Log logger = LogFactory.getLog(TyhmxWriteBackTask.class);

    @Override
    public List<TsjsbWriteBackBean> getValue() {
        return tsjsbWriteBackBeanList;
    }

    @Override
    public Object executor(Object value) {
        // Null or empty input skips the service call and returns null.
        if (!ObjectUtils.isEmpty(value)) {
            List<TsjsbWriteBackBean> list = new ArrayList<TsjsbWriteBackBean>(16);
            // The cast sits outside the try block, so an argument of another type throws
            // ClassCastException instead of reaching the catch.
            TsjsbWriteBackBean tsjsbWriteBackBean = (TsjsbWriteBackBean) value;
            list.add(tsjsbWriteBackBean);
            try {
                logger.info("开始处理引入数据:start handler");
                TyhmxWriteBackServiceImpl.startWriteBack(list, "1", null, "2");
            } catch (Exception ex) {
                // Logged at error level with the stack trace. Null is returned on both paths.
                logger.error("引入时发生异常: TyhmxWriteBackTask,the error exception:" + ExceptionUtils.getExceptionStackTraceMessage(ex));
                return null;
            }
        }
        return null;
    }
    public TyhmxWriteBackTask(List<TsjsbWriteBackBean> tsjsbWriteBackBeanList) {
        this.tsjsbWriteBackBeanList = tsjsbWriteBackBeanList;
    }
}
