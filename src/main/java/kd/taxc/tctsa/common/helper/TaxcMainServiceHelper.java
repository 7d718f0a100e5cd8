/*
 * Queries the tax main records whose orgid is in orgIds and that also meet filter, returning only
 * each record's org id and registeraddress.
 */
package kd.taxc.tctsa.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.business.taxmain.TctsaTaxMainBusiness;

public class TaxcMainServiceHelper {

    public static List<DynamicObject> getTaxcMain(List<Long> orgIds, QFilter filter) {
        QFilter qFilter = new QFilter("orgid", "in", orgIds).and(filter);
        return QueryServiceHelper.query(TctsaTaxMainBusiness.TCTB_TAX_MAIN, "orgid.id,registeraddress", qFilter.toArray());
    }
}
