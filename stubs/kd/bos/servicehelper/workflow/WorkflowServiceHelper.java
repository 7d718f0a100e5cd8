// Stand-in for the host platform: approval flows, answered from the loaded process definitions (wf_processdefinition).
package kd.bos.servicehelper.workflow;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import runner.Host;

public class WorkflowServiceHelper {

    public static boolean hasProcessDefinition(String entityNumber) {
        return QueryServiceHelper.exists("wf_processdefinition",
                new QFilter[]{new QFilter("entitynumber", "=", entityNumber), new QFilter("enable", "=", "1")});
    }

    public static void viewFlowchart(String pageId, Object businessKey) {
        Host.effect("flowchart businessKey=" + businessKey + " page=" + pageId);
    }
}
