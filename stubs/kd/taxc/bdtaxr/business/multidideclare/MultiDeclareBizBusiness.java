// Stand-in for the base-tax module: a declaration type counts as moved to the multi-declare model once it has declarations there.
package kd.taxc.bdtaxr.business.multidideclare;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MultiDeclareBizBusiness {

    public static boolean isModelUpdated(String type) {
        return QueryServiceHelper.exists("tpo_declare_main_tsc", new QFilter("templatetype", "=", type).toArray());
    }
}
