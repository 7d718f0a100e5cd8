// Stand-in for the base-tax module: sums a field of a custom data source for an org and a period.
package kd.taxc.bdtaxr.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.EntityV3Constant;
import kd.taxc.tctsa.common.util.FilterBuilderUtils;

public class TaxcCustomSourceDataServiceHelper {

    public static BigDecimal queryBizDataRetSum(Long orgId, Date startDate, Date endDate, Long tableId, String selectKey, String selectKeyEntity,
                                                String whereFilter, Map<String, QFilter> customFilters, Long categoryId) {
        return queryBizDataRetSum(orgId, startDate, endDate, tableId, selectKey, selectKeyEntity, whereFilter, customFilters, categoryId, null);
    }

    public static BigDecimal queryBizDataRetSum(Long orgId, Date startDate, Date endDate, Long tableId, String selectKey, String selectKeyEntity,
                                                String whereFilter, Map<String, QFilter> customFilters, Long categoryId, QFilter customFilter) {
        List<QFilter> filters = new ArrayList<>();
        if (customFilters != null) {
            filters.addAll(customFilters.values());
        }
        if (customFilter != null) {
            filters.add(customFilter);
        }
        String entity = selectKeyEntity;
        for (DynamicObject source : QueryServiceHelper.query("tctb_custom_datasource", "name,entryentity.fieldname,entryentity.orgstate,entryentity.datastate",
                new QFilter("id", "=", tableId).toArray())) {
            entity = EntityV3Constant.ENTITY_V3.containsKey(source.getString("name")) ? source.getString("name") : selectKeyEntity;
            String field = source.getString("entryentity.fieldname");
            if (source.getBoolean("entryentity.orgstate")) {
                filters.add(new QFilter(field, "=", orgId));
            }
            if (source.getBoolean("entryentity.datastate")) {
                filters.add(new QFilter(field, ">=", startDate).and(field, "<=", endDate));
            }
        }
        BigDecimal sum = BigDecimal.ZERO;
        String detailEntity = EntityV3Constant.ENTITY_V3.get(entity);
        if (detailEntity == null) {
            filters.add(FilterBuilderUtils.buildFilter(whereFilter, entity));
            for (DynamicObject row : QueryServiceHelper.query(entity, selectKey, filters.toArray(new QFilter[0]))) {
                sum = sum.add(row.getBigDecimal(selectKey));
            }
            return sum;
        }
        List<Long> mainIds = QueryServiceHelper.query(entity, "id", filters.toArray(new QFilter[0])).stream().map(m -> m.getLong("id")).collect(Collectors.toList());
        QFilter detailFilter = new QFilter("entryid", "in", mainIds).and("column", "=", Long.parseLong(selectKey)).and(FilterBuilderUtils.buildFilter(whereFilter, detailEntity));
        for (DynamicObject row : QueryServiceHelper.query(detailEntity, "value", detailFilter.toArray())) {
            sum = sum.add(new BigDecimal(row.getString("value")));
        }
        return sum;
    }
}
