/*
 * Carries a list of LdtsWriteBackBean items for the thread pool and writes back one bean per
 * executor call. The constructor stores the list that getValue returns. executor casts its
 * argument to a single bean, wraps it in a one-element list, logs the bean and hands the list to
 * LdtsWriteBackServiceImpl.startWriteBack. Any exception from the service is logged at info level
 * and swallowed, so executor returns null on every path.
 */
package kd.taxc.tctsa.formplugin.eventcenter.threadPools;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tctsa.common.entity.LdtsWriteBackBean;
import kd.taxc.tctsa.common.threadpools.Task;
import kd.taxc.tctsa.formplugin.eventcenter.impl.LdtsWriteBackServiceImpl;

public class LdtsWriteBackTask extends Task {

    private List<LdtsWriteBackBean> ldtsWriteBackBeanList;

    private static Log logger = LogFactory.getLog(LdtsWriteBackTask.class);

    @Override
    public List<LdtsWriteBackBean> getValue() {
        return this.ldtsWriteBackBeanList;
    }

    @Override
    public Object executor(Object value) {
        // Null or empty input skips the service call and still returns null.
        if (!ObjectUtils.isEmpty(value)) {
            List<LdtsWriteBackBean> list = new ArrayList<LdtsWriteBackBean>(16);
            LdtsWriteBackBean ldtsWriteBackBean = (LdtsWriteBackBean) value;
            list.add(ldtsWriteBackBean);
            try {
                logger.info("留抵退税开始处理引入数据:start handler{}", ldtsWriteBackBean.toString());
                LdtsWriteBackServiceImpl.startWriteBack(list);
            } catch (Exception ex) {
                logger.info("留底退税引入时发生异常: LdtsWriteBackTask,the error exception:" + ex);
                return null;
            }
        }
        return null;
    }

    public LdtsWriteBackTask(List<LdtsWriteBackBean> ldtsWriteBackBeanList) {
        this.ldtsWriteBackBeanList = ldtsWriteBackBeanList;
    }

}
