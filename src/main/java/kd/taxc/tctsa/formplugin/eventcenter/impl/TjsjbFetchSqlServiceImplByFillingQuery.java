/*
 * Fetches statistics source rows from the table named by name itself: queryElement reads the row
 * whose id equals the given id, narrowed by an optional JSON filter, while queryElementReturnMap
 * returns null.
 */
package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.FilterBuilderUtils;
import kd.taxc.tctsa.formplugin.eventcenter.service.AbstractTjsjbFetchSqlService;

/**
 * 当应交税费明细查询表作为统计数据表获取的数据
 *  */ 
public class TjsjbFetchSqlServiceImplByFillingQuery extends AbstractTjsjbFetchSqlService {


	@Override
	public Map<String, BigDecimal> queryElementReturnMap(Long orgId, Date skssqq, Date skssqz, String type, Long taxtypeId, String businesssource, Map<String, Object> customFilterMap) {
		return null;
	}



	@Override
	public DynamicObjectCollection queryElement(Long orgid, Map<String, String> map, DynamicObject orgstate, DynamicObject datastate, String name, String subname,
                                                String selectFields, String tabletype, DynamicObject yearstate, DynamicObject monthstate,
                                                Date startDate, Date endDate, String dataType, Long id) {
		DynamicObjectCollection value = new DynamicObjectCollection();
		// With an empty id no query runs and the empty collection is returned.
		if (EmptyCheckUtils.isNotEmpty(id)) {
			QFilter filter = new QFilter("id", "=", id);
			// The filter JSON comes from filterjsond, or from filterJson when filterjsond is
			// empty; a null result from buildFilter leaves the id filter alone.
			QFilter q = FilterBuilderUtils.buildFilter((EmptyCheckUtils.isEmpty(map.get("filterjsond"))?map.get("filterJson"):map.get("filterjsond")), name);
			if (q != null) {
				filter = filter.and(q);
			}
			value = QueryServiceHelper.query(name, selectFields, new QFilter[]{filter});
		}
        return value;
	
	}

}
