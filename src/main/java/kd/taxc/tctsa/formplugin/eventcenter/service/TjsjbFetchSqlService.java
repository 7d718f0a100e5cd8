/*
 * Contract that the fetch implementations returned by TjsjbFetchSqlServiceFactory fulfil: query a
 * collection of element data for an org and period, build select field names, and return
 * BigDecimal values keyed by text.
 */
package kd.taxc.tctsa.formplugin.eventcenter.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 取数sql接口
 */
public interface TjsjbFetchSqlService {

	DynamicObjectCollection queryElement(Long orgId, Map<String, String> map, DynamicObject orgstate,DynamicObject datastate, String name, String subname,
											String selectFields, String tabletype, DynamicObject yearstate, DynamicObject monthstate,
											Date startDate, Date endDate, String dataType, Long id);

	List<String> findSelectFieldList(boolean ischild,List<DynamicObject> fields, String name, String subname, Map<String, String> map);

	/**
	 * Unlike queryElement, this returns values already reduced to a map rather than the raw rows.
	 */
	Map<String, BigDecimal> queryElementReturnMap(Long orgId, Date skssqq, Date skssqz, String type, Long taxtypeId, String businesssource, Map<String, Object> customFilterMap);

}
