/*
 * Queries the tax-main entity for records whose orgid is among the ids returned by
 * OrgServiceHelper.getOrgListHasPermissionAll and that also match the caller's filter; each row
 * carries only orgid.
 */
package kd.taxc.tctsa.common.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.business.taxmain.TctsaTaxMainBusiness;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;

public class OrgUtils {

    public static DynamicObjectCollection getTaxOrgListHasPermission(QFilter filter) {
        QFilter qFilter = new QFilter("orgid", "in", OrgServiceHelper.getOrgListHasPermissionAll()).and(filter);
        return QueryServiceHelper.query(TctsaTaxMainBusiness.TCTB_TAX_MAIN, "orgid", qFilter.toArray());
    }
}
