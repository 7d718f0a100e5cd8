/*
 * Writes back one TjsjhwsWriteBackBean per executor call through
 * TsjsbWriteBackServiceImpl.startWriteBack, the same service the Tsjsb tasks use. The constructor
 * stores the bean list that getValue returns. executor wraps its single bean argument in a
 * one-element list before the call. Service exceptions are logged at info level with only their
 * toString and swallowed, so executor returns null on every path.
 */
package kd.taxc.tctsa.formplugin.eventcenter.threadPools;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tctsa.common.entity.TjsjhwsWriteBackBean;
import kd.taxc.tctsa.common.threadpools.Task;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TsjsbWriteBackServiceImpl;

public class TjsjhwsWriteBackTask extends Task {
    List<TjsjhwsWriteBackBean> tjsjhwsWriteBackBeanList;

    private static Log logger = LogFactory.getLog(TjsjhwsWriteBackTask.class);

    @Override
    public List<TjsjhwsWriteBackBean> getValue() {
        return tjsjhwsWriteBackBeanList;
    }

    @Override
    public Object executor(Object value) {
        // Null or empty input skips the service call and returns null.
        if (!ObjectUtils.isEmpty(value)) {
            List<TjsjhwsWriteBackBean> list = new ArrayList<TjsjhwsWriteBackBean>(16);
            TjsjhwsWriteBackBean tjsjhwsWriteBackBean = (TjsjhwsWriteBackBean) value;
            list.add(tjsjhwsWriteBackBean);
            try {
                logger.info("开始处理引入数据:start handler");
                TsjsbWriteBackServiceImpl.startWriteBack(list, "1", null, "2", null);
            } catch (Exception ex) {
                logger.info("引入时发生异常: TjsjbWriteBackTask,the error exception:" + ex);
                return null;
            }
        }
        return null;
    }
    public TjsjhwsWriteBackTask(List<TjsjhwsWriteBackBean> tjsjhwsWriteBackBeanList) {
        this.tjsjhwsWriteBackBeanList = tjsjhwsWriteBackBeanList;
    }
}
