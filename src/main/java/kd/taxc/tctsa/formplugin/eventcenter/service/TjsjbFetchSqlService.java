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

	/**
	 * The implementation used is chosen by TjsjbFetchSqlServiceFactory from the business entity
	 * name.
	 */
	DynamicObjectCollection queryElement(Long orgId, Map<String, String> elementFielMap, DynamicObject mapping,DynamicObject taxtypePersonal, String persionnal, String declareType,
											String tag, String entityName, DynamicObject taxRule, DynamicObject fetchRule,
											Date startDate, Date endDate, String typeCode, Long belongTaxOrg);

	List<String> findSelectFieldList(boolean isCommon,List<DynamicObject> common, String typeCode, String tag, Map<String, String> elementFielMap);

	/**
	 * The result maps a string key to an amount.
	 */
	Map<String, BigDecimal> queryElementReturnMap(Long belongTaxOrg, Date startDate, Date endDate, String typecode, Long taxtypeId, String belongTaxpayerTypeCode, Map<String, Object> dataMap);

}
