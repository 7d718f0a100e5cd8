/*
 * Carries a list of TsjsbTaxReportWriteBackBean items for the thread pool and writes back one bean
 * per executor call through TsjsbWriteBackServiceImpl.startWriteBack. The constructor stores the
 * list that getValue returns. executor wraps its single bean argument in a one-element list before
 * the call. Service exceptions are logged at error level with their full stack trace and
 * swallowed, so the caller always gets null.
 */
package kd.taxc.tctsa.formplugin.eventcenter.threadPools;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.taxc.tctsa.common.entity.TsjsbTaxReportWriteBackBean;
import kd.taxc.tctsa.common.threadpools.Task;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TsjsbWriteBackServiceImpl;

public class TjsjbTaxReportWriteBackTask extends Task {
    List<TsjsbTaxReportWriteBackBean> tsjsbTaxReportWriteBackBeanList;

    private static Log logger = LogFactory.getLog(TjsjbTaxReportWriteBackTask.class);

    @Override
    public List<TsjsbTaxReportWriteBackBean> getValue() {
        return tsjsbTaxReportWriteBackBeanList;
    }

    @Override
    public Object executor(Object value) {
        if (!ObjectUtils.isEmpty(value)) {
            List<TsjsbTaxReportWriteBackBean> list = new ArrayList<TsjsbTaxReportWriteBackBean>(16);
            TsjsbTaxReportWriteBackBean tsjsbTaxReportWriteBackBean = (TsjsbTaxReportWriteBackBean) value;
            list.add(tsjsbTaxReportWriteBackBean);
            try {
                logger.info("开始处理引入数据:start handler");
                // These are the same fixed arguments the Tjsjhws and Tjsjjtzjb tasks pass; only
                // TjsjbWriteBackTask puts a value in the last position.
                TsjsbWriteBackServiceImpl.startWriteBack(list, "1", null, "2", null);
            } catch (Exception ex) {
                String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(ex);
                logger.error("出现异常:" + exceptionStackTraceMessage);
                return null;
            }
        }
        return null;
    }
    public TjsjbTaxReportWriteBackTask(List<TsjsbTaxReportWriteBackBean> tsjsbTaxReportWriteBackBeanList) {
        this.tsjsbTaxReportWriteBackBeanList = tsjsbTaxReportWriteBackBeanList;
    }
}
