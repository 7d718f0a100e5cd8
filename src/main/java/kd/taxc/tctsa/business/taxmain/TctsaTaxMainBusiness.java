package kd.taxc.tctsa.business.taxmain;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TctsaTaxMainBusiness {

    public static final String TCTB_TAX_MAIN = "tctb_tax_main";

    public static DynamicObjectCollection getTaxMainCollection(List<Long> orgIds, List<QFilter> filters) {
        List<QFilter> qFilters = new ArrayList<>(filters);
        if (!orgIds.isEmpty()) {
            qFilters.add(new QFilter("orgid", "in", orgIds));
        }
        return QueryServiceHelper.query(TCTB_TAX_MAIN, "orgid,orgattr.fbasedataid.group.number as number,orgattr.fbasedataid.name as name,"
                + "codeandname.name as codename,registeraddress.name as registeraddress", qFilters.toArray(new QFilter[0]));
    }
}
