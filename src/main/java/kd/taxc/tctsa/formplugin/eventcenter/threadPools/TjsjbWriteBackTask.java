/*
 * Writes back one TsjsbWriteBackBean per executor call through
 * TsjsbWriteBackServiceImpl.startWriteBack, forwarding the message body given at construction. The
 * constructor stores the bean list that getValue returns together with that message body, which
 * stays the same for every call on the instance. Service exceptions are logged at error level with
 * their stack trace and swallowed, and executor returns null on every path.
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
import kd.taxc.tctsa.formplugin.eventcenter.impl.TsjsbWriteBackServiceImpl;

public class TjsjbWriteBackTask extends Task {

    private static Log logger = LogFactory.getLog(TjsjbWriteBackTask.class);

    private List<TsjsbWriteBackBean> tsjsbWriteBackBeanList;

    /**
     * This is passed unchanged as the last startWriteBack argument, where the other Tsjsb-service
     * tasks pass null.
     */
    private String msgBody = null;

    @Override
    public List<TsjsbWriteBackBean> getValue() {
        return this.tsjsbWriteBackBeanList;
    }

    @Override
    public Object executor(Object value) {
        if (!ObjectUtils.isEmpty(value)) {
            List<TsjsbWriteBackBean> list = new ArrayList<TsjsbWriteBackBean>(16);
            TsjsbWriteBackBean tsjsbWriteBackBean = (TsjsbWriteBackBean) value;
            list.add(tsjsbWriteBackBean);
            try {
                TsjsbWriteBackServiceImpl.startWriteBack(list, "1", null, "2", msgBody);
            } catch (Exception ex) {
                String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(ex);
                logger.error("出现异常:" + exceptionStackTraceMessage);
                return null;
            }
        }
        return null;
    }

    public TjsjbWriteBackTask(List<TsjsbWriteBackBean> tsjsbWriteBackBeanList, String msgBody) {
        this.msgBody = msgBody;
        this.tsjsbWriteBackBeanList = tsjsbWriteBackBeanList;
    }

}
