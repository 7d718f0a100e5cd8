/*
 * Turns a saved filter-condition JSON string into a QFilter for one entity. The JSON is first
 * parsed into a map. A serializer that knows the condition and row types then rebuilds a
 * FilterCondition from that map. Finally the condition is compiled against the entity's metadata.
 * A null or blank string yields null instead of a filter, so callers must handle that case.
 */
package kd.taxc.tctsa.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;

public class FilterBuilderUtils {

    @SuppressWarnings("unchecked")
    public static QFilter buildFilter(String filterJson, String entityNumber) {
        if (EmptyCheckUtils.isEmpty(filterJson)) {
            return null;
        }
        Map<String, Object> filterConditionMap = (Map<String, Object>) SerializationUtils.fromJsonString(filterJson, Map.class);
        // Both types are registered so that the SimpleFilterRow entries nested in the condition
        // can be rebuilt along with it.
        List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
        DcJsonSerializer ser = new DcJsonSerializer(dts);
        FilterCondition filterCondition = (FilterCondition) ser.deserializeFromMap(filterConditionMap, null);
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        FilterBuilder filterBuilder = new FilterBuilder(type, filterCondition);
        // The condition is compiled here, and only afterwards is the resulting QFilter read.
        filterBuilder.buildFilter(false);
        return filterBuilder.getQFilter();
    }
}
