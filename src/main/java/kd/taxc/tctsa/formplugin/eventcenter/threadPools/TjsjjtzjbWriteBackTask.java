/*
 * Writes back one TjsjjtzjbWriteBackBean per executor call through
 * TsjsbWriteBackServiceImpl.startWriteBack, using the same fixed arguments as the Tjsjhws task.
 * The constructor stores the bean list that getValue returns, and executor wraps its single bean
 * argument in a one-element list for the call. Service exceptions are logged at info level and
 * swallowed, and executor returns null whether the write-back ran, failed or was skipped.
 */
package kd.taxc.tctsa.formplugin.eventcenter.threadPools;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tctsa.common.entity.TjsjjtzjbWriteBackBean;
import kd.taxc.tctsa.common.threadpools.Task;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TsjsbWriteBackServiceImpl;

public class TjsjjtzjbWriteBackTask extends Task {
    List<TjsjjtzjbWriteBackBean> tjsjjtzjbWriteBackBeanList;

    private static Log logger = LogFactory.getLog(TjsjjtzjbWriteBackTask.class);

    @Override
    public List<TjsjjtzjbWriteBackBean> getValue() {
        return tjsjjtzjbWriteBackBeanList;
    }

    @Override
    public Object executor(Object value) {
        // Null or empty input skips the service call.
        if (!ObjectUtils.isEmpty(value)) {
            List<TjsjjtzjbWriteBackBean> list = new ArrayList<TjsjjtzjbWriteBackBean>(16);
            TjsjjtzjbWriteBackBean tjsjjtzjbWriteBackBean = (TjsjjtzjbWriteBackBean) value;
            list.add(tjsjjtzjbWriteBackBean);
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
    public TjsjjtzjbWriteBackTask(List<TjsjjtzjbWriteBackBean> tjsjjtzjbWriteBackBeanList) {
        this.tjsjjtzjbWriteBackBeanList = tjsjjtzjbWriteBackBeanList;
    }
}
