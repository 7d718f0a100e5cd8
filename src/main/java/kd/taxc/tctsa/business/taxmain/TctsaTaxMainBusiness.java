/*
 * Queries tctb_tax_main for org id, org-attribute group number and name, industry code name and
 * registered address. The query is narrowed by an optional org id list and by optional extra
 * filters.
 */
package kd.taxc.tctsa.business.taxmain;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TctsaTaxMainBusiness {

    public static final String TCTB_TAX_MAIN = "tctb_tax_main";

    public static DynamicObjectCollection getTaxMainCollection(List<Long> orgIds, List<QFilter> filters) {
        // Copies the list so the org filter is not appended to the caller's list.
        List<QFilter> qFilters = new ArrayList<>(filters);
        // An empty org list means no org restriction.
        if (!orgIds.isEmpty()) {
            qFilters.add(new QFilter("orgid", "in", orgIds));
        }
        QFilter[] taxMainFilters = qFilters.toArray(new QFilter[0]);
        // With extra filters, a first query collects the matching orgids. The final query then
        // filters only on that orgid list, so the extra filters and the org restriction act in the
        // first pass.
        if (!filters.isEmpty()) {
            taxMainFilters = new QFilter("orgid", "in", QueryServiceHelper.query(TCTB_TAX_MAIN, "orgid", taxMainFilters).stream()
                    .map(v -> v.get("orgid")).collect(Collectors.toList())).toArray();
        }
        return QueryServiceHelper.query(TCTB_TAX_MAIN, "orgid,orgattr.fbasedataid.group.number as number,orgattr.fbasedataid.name as name,"
                + "codeandname.name as codename,registeraddress.name as registeraddress", taxMainFilters);
    }
}
