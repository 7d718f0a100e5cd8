/*
 * Gives a shared "orgId_taxationsys" key to tctb_tax_main taxpayer names and to tjsjb rows. A row
 * can then be matched to its taxpayer name by looking up getKey(row) in the map from
 * getTaxOrgTaxpayer.
 */
package kd.taxc.tctsa.business.taxmain;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TctsaTaxOrgBusiness {

    public static Map<String, String> getTaxOrgTaxpayer(List<Long> orgIds, Long taxationsys) {
        QFilter filter = new QFilter("orgid", "in", orgIds).and(new QFilter("taxationsys", "=", taxationsys));
        // If two rows give the same key, the first name is kept.
        return QueryServiceHelper.query(TctsaTaxMainBusiness.TCTB_TAX_MAIN, "orgid,taxationsys,name", filter.toArray()).stream()
                .collect(Collectors.toMap(v -> getKey(v.getLong("orgid"), v.getLong("taxationsys")), v -> v.getString("name"), (a, b) -> a));
    }

    /**
     * The row's org field is used where the tax main query uses orgid.
     */
    public static String getKey(DynamicObject tjsjb) {
        return getKey(tjsjb.getLong("org"), tjsjb.getLong("taxationsys"));
    }

    /**
     * Example: org 100 with taxationsys 1 gives "100_1".
     */
    private static String getKey(long orgId, long taxationsys) {
        return orgId + "_" + taxationsys;
    }
}
