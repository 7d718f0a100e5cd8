/*
 * Read-only query helpers over tctb_tjsjb. Each method picks a fixed column set, except
 * queryTjsjbData, where the caller chooses. getAllOrgIdsByTjsjbInChina and
 * getTaxesIncomeDistributionTop5 share getChinaFilter. Orgs returned by the first can therefore be
 * passed to the second with the same dates and tax types, and the same rows match.
 */
package kd.taxc.tctsa.business.tjsjb;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TjsjbBusiness {

    private static final String TCTB_TJSJB = "tctb_tjsjb";

    /**
     * The filters are applied as given. An empty list adds no condition.
     */
    public static DynamicObjectCollection queryTjsjbData(List<QFilter> filters, String selectFields) {
        return QueryServiceHelper.query(TCTB_TJSJB, selectFields, filters.toArray(new QFilter[0]));
    }

    public static DynamicObjectCollection getTaxAnalysisData(QFilter filter) {
        return QueryServiceHelper.query(TCTB_TJSJB, "id,org,skssqq,skssqz,taxtype,bqybtse", new QFilter[]{filter});
    }

    public static DynamicObjectCollection getTaxesAndFeesDetails(List<QFilter> filters) {
        return QueryServiceHelper.query(TCTB_TJSJB, "id,taxationsys,org,org.masterid as orgmasterid,org.name as orgname,"
                + "taxtype.name as taxtypename,skssqq,skssqz,type,levytype,apanage,yssr,bqybtse,ynse,jmse,fsl,datatype,sbbid,formno",
                filters.toArray(new QFilter[0]));
    }

    /**
     * Returns one entry per matching row, so an org appears once for each of its rows.
     */
    public static List<Long> getAllOrgIdsByTjsjbInChina(Date startDate, Date endDate, List<Long> taxTypeIds) {
        return QueryServiceHelper.query(TCTB_TJSJB, "org", getChinaFilter(startDate, endDate, taxTypeIds).toArray())
                .stream().map(v -> v.getLong("org")).collect(Collectors.toList());
    }

    /**
     * Returns every matching row's id, org and bqybtse. This query applies no sorting and no
     * limit.
     */
    public static DynamicObjectCollection getTaxesIncomeDistributionTop5(List<Long> orgIds, Date startDate, Date endDate, List<Long> taxTypeIds) {
        QFilter filter = getChinaFilter(startDate, endDate, taxTypeIds).and(new QFilter("org", "in", orgIds));
        return QueryServiceHelper.query(TCTB_TJSJB, "id,org,bqybtse", filter.toArray());
    }

    /**
     * A row matches only if its whole period lies inside the range: start on or after startDate
     * and end on or before endDate. It must also have one of the tax types and taxationsys equal
     * to 1.
     */
    private static QFilter getChinaFilter(Date startDate, Date endDate, List<Long> taxTypeIds) {
        return new QFilter("skssqq", ">=", startDate).and(new QFilter("skssqz", "<=", endDate))
                .and(new QFilter("taxtype", "in", taxTypeIds)).and(new QFilter("taxationsys", "=", 1L));
    }
}
