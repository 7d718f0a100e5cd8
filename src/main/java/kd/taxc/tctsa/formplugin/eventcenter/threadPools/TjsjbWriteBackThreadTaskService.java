/*
 * Turns a JSON array of write-back beans into pool tasks. Each static method parses beansJson with
 * JsonUtil.fromJsonList into the bean type its task expects, submits the task to the
 * ThreadPoolsService singleton, and logs the start time and the elapsed milliseconds. A null
 * string is only logged. Any exception from parsing or submitting is logged at info level and not
 * rethrown, so callers get no sign of failure. executorTjsjbWriteBack is the only method that
 * submits two tasks for one payload.
 */
package kd.taxc.tctsa.formplugin.eventcenter.threadPools;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tctsa.common.entity.LdtsWriteBackBean;
import kd.taxc.tctsa.common.entity.TjsjhwsWriteBackBean;
import kd.taxc.tctsa.common.entity.TjsjjtzjbWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbTaxReportWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.json.JsonUtil;
import kd.taxc.tctsa.common.threadpools.ThreadPoolsService;

public class TjsjbWriteBackThreadTaskService {

    private static Log logger = LogFactory.getLog(TjsjbWriteBackThreadTaskService.class);

    /**
     * Builds one list and submits it to two tasks over the same TsjsbWriteBackBean elements:
     * TjsjbWriteBackTask, which also receives msgBody, and TyhmxWriteBackTask.
     */
    public static  void executorTjsjbWriteBack(String beansJson, String msgBody) {
        long start = System.currentTimeMillis();
        // Logs the absolute start time in milliseconds; the closing log line reports the
        // difference instead.
        logger.info("TjsjbWriteBackThreadTaskService,start write back tjsjb,now time :" + start);
        if (beansJson != null) {
            try {
                List<TsjsbWriteBackBean> list = JsonUtil.fromJsonList(beansJson, TsjsbWriteBackBean.class);
                // Copies the parsed elements into a fresh list, and both tasks then share that
                // same list object; if parsing yields null, the loop throws and the catch below
                // logs it.
                List<TsjsbWriteBackBean> newlist  =new ArrayList<TsjsbWriteBackBean>(16);
                for (TsjsbWriteBackBean ts:list){
                    newlist.add(ts);
                }
                // This task is submitted before the Tyhmx one; if this submit throws, the second
                // submit is never reached.
                ThreadPoolsService.getInstance().submit(new TjsjbWriteBackTask(newlist, msgBody));
                ThreadPoolsService.getInstance().submit(new TyhmxWriteBackTask(newlist));
            } catch (Exception e) {
                logger.info("TjsjbWriteBackThreadTaskService,the error exception:" + e);
            }
        } else {
            logger.info("the str is null");
        }

        // The printed value is the time elapsed since start, covering the parse and the submit
        // calls.
        logger.info("start write back tjsjb,now time :" + (System.currentTimeMillis() - start));
    }
    /**
     * Parses TjsjhwsWriteBackBean items and submits them as one TjsjhwsWriteBackTask, passing the
     * parser's list directly with no copy.
     */
    public static  void executorTjsjhwsWriteBack(String beansJson) {
        long start = System.currentTimeMillis();
        logger.info("TjsjbWriteBackThreadTaskService,executorTjsjhwsWriteBack start write back tjsjb,now time :" + start);
        if (beansJson != null) {
            try {
                List<TjsjhwsWriteBackBean> list = JsonUtil.fromJsonList(beansJson, TjsjhwsWriteBackBean.class);
                ThreadPoolsService.getInstance().submit(new TjsjhwsWriteBackTask(list));
            } catch (Exception e) {
                logger.info("TjsjbWriteBackThreadTaskService,executorTjsjhwsWriteBack the error exception:" + e);
            }
        } else {
            logger.info("executorTjsjhwsWriteBack the str is null");
        }

        logger.info("executorTjsjhwsWriteBack start write back tjsjb,now time :" + (System.currentTimeMillis() - start));
    }
    /**
     * Follows the same flow as executorTjsjhwsWriteBack, but for TjsjjtzjbWriteBackBean items and
     * a TjsjjtzjbWriteBackTask.
     */
    public static  void executorTjsjjtzjbWriteBack(String beansJson) {
        long start = System.currentTimeMillis();
        logger.info("TjsjbWriteBackThreadTaskService,executorTjsjjtzjbWriteBack start write back tjsjb,now time :" + start);
        if (beansJson != null) {
            try {
                List<TjsjjtzjbWriteBackBean> list = JsonUtil.fromJsonList(beansJson, TjsjjtzjbWriteBackBean.class);
                ThreadPoolsService.getInstance().submit(new TjsjjtzjbWriteBackTask(list));
            } catch (Exception e) {
                logger.info("TjsjbWriteBackThreadTaskService,executorTjsjjtzjbWriteBack the error exception:" + e);
            }
        } else {
            logger.info("executorTjsjjtzjbWriteBack the str is null");
        }

        logger.info("executorTjsjjtzjbWriteBack start write back tjsjb,now time :" + (System.currentTimeMillis() - start));
    }
    /**
     * Follows the same flow for TsjsbTaxReportWriteBackBean items, submitted as one
     * TjsjbTaxReportWriteBackTask.
     */
    public static  void executorTjsjbTaxReportWriteBack(String beansJson) {
        long start = System.currentTimeMillis();
        logger.info("TjsjbWriteBackThreadTaskService,executorTjsjbTaxReportWriteBack start write back tjsjb,now time :" + start);
        if (beansJson != null) {
            try {
                List<TsjsbTaxReportWriteBackBean> list = JsonUtil.fromJsonList(beansJson, TsjsbTaxReportWriteBackBean.class);
                ThreadPoolsService.getInstance().submit(new TjsjbTaxReportWriteBackTask(list));
            } catch (Exception e) {
                logger.info("TjsjbWriteBackThreadTaskService,executorTjsjbTaxReportWriteBack the error exception:" + e);
            }
        } else {
            logger.info("executorTjsjbTaxReportWriteBack the str is null");
        }

        logger.info("executorTjsjbTaxReportWriteBack start write back tjsjb,now time :" + (System.currentTimeMillis() - start));
    }
    /**
     * Follows the same flow for LdtsWriteBackBean items, submitted as one LdtsWriteBackTask;
     * unlike the others, that task calls LdtsWriteBackServiceImpl rather than a Tsjsb or Tyhmx
     * service.
     */
    public static  void executorLdtsWriteBack(String beansJson) {
        long start = System.currentTimeMillis();
        logger.info("TjsjbWriteBackThreadTaskService,executorLdtsWriteBack start write back ldts,now time :" + start);
        if (beansJson != null) {
            try {
                List<LdtsWriteBackBean> list = JsonUtil.fromJsonList(beansJson, LdtsWriteBackBean.class);
                ThreadPoolsService.getInstance().submit(new LdtsWriteBackTask(list));
            } catch (Exception e) {
                logger.info("TjsjbWriteBackThreadTaskService,executorLdtsWriteBack the error exception:" + e);
            }
        } else {
            logger.info("executorLdtsWriteBack the str is null");
        }

        logger.info("executorLdtsWriteBack start write back ldts,now time :" + (System.currentTimeMillis() - start));
    }

}
