/*
 * Fetches statistics source rows from table subname of a declaration. queryElement picks a key
 * filter by table kind and adds the optional JSON filter. findSelectFieldList builds the field
 * list for such a query from the configured amount fields plus every field the JSON filter
 * references. queryElementReturnMap returns null.
 */
package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.enums.TableTypeMapTemplateTypeEnum;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.FilterBuilderUtils;
import kd.taxc.tctsa.formplugin.eventcenter.service.TjsjbFetchSqlService;

import org.apache.commons.lang3.StringUtils;

/**
 * 当主表作为统计数据表获取的数据
 *  */ 
public class TjsjbFetchSqlServiceImplByMain implements TjsjbFetchSqlService {


	@Override
	public Map<String, BigDecimal> queryElementReturnMap(Long orgId, Date skssqq, Date skssqz, String type, Long taxtypeId, String businesssource, Map<String, Object> customFilterMap) {
		return null;
	}

	@Override
	public DynamicObjectCollection queryElement(Long orgid, Map<String, String> map, DynamicObject orgstate, DynamicObject datastate, String name, String subname,
                                                String selectFields, String tabletype, DynamicObject yearstate, DynamicObject monthstate,
                                                Date startDate, Date endDate, String dataType, Long id) {
		 // isCCXWS is true only when subname is non-empty, tabletype maps to the CCXWS enum value
		 // and subname is not tcret_ccxws_info; e.g. that type with tcret_ccxws_info still filters
		 // by sbbid.
		 boolean isCCXWS = false;
		 if (StringUtils.isNotEmpty(subname)) {
			 TableTypeMapTemplateTypeEnum typeEnum = TableTypeMapTemplateTypeEnum.getEnumByTableType(tabletype);
			 if (null != typeEnum) {
				 isCCXWS = TableTypeMapTemplateTypeEnum.CCXWS == typeEnum;
				 if("tcret_ccxws_info".equalsIgnoreCase(subname)) {
					 isCCXWS = false;
				 }
			 }
		 } 
		 
		DynamicObjectCollection value = new DynamicObjectCollection();
		if (EmptyCheckUtils.isNotEmpty(id)) {

			// 财产行为税及 totf_sjfzsf_dtb 按主键过滤，其余按申报表ID过滤
			QFilter filter = null;
			if (isCCXWS || StringUtils.equals("totf_sjfzsf_dtb", subname)) {
				filter = new QFilter("id", "=", id);
			} else {
				// sbbid is compared as a string, e.g. id 1001 gives sbbid = "1001".
				filter = new QFilter("sbbid", "=", String.valueOf(id));
			}
			// filterjsond wins over filterJson unless it is empty, and the JSON filter is built
			// against subname.
			QFilter q = FilterBuilderUtils.buildFilter((EmptyCheckUtils.isEmpty(map.get("filterjsond"))?map.get("filterJson"):map.get("filterjsond")), subname);
			if (q != null) {
				filter = filter.and(q);
			}
			value = QueryServiceHelper.query(subname, selectFields, new QFilter[]{filter});
		}
        return value;
	}

	@Override
	public List<String> findSelectFieldList(boolean ischild, List<DynamicObject> fields, String name, String subname, Map<String, String> map) {
		 List<String> selectFieldList = new ArrayList<>(fields.size());
		 // Each field's table is compared with subname after trimming and ignoring case; the first
		 // mismatch aborts with KDBizException naming both, and repeated field names are kept once
		 // in first-seen order.
		 for(DynamicObject field:fields) {
			 String tbFlag = field.getString("entryentity.fieldsubname");
			 String fieldname = field.getString("entryentity.fieldname");
			 
			 //金额字段必须来自当前子表
			 if(!subname.trim().equalsIgnoreCase(tbFlag.trim())){
				 throw new KDBizException(String.format(ResManager.loadKDString("金额字段不能有主表字段zhubiaosubname:%1$s;fieldsubname:%2$s", "TjsjbFetchSqlServiceImplByMain_2", "taxc-tctsa-formplugin"),subname,tbFlag));
			 }
			 if(!selectFieldList.contains(fieldname)) {
				 selectFieldList.add(fieldname);
			 }
		 }
		 QFilter qFilter = FilterBuilderUtils.buildFilter((EmptyCheckUtils.isEmpty(map.get("filterjsond"))?map.get("filterJson"):map.get("filterjsond")), subname);
		 // The JSON filter's own property and those of all its nested filters are added, each
		 // once, so the query selects every field the filter uses.
		 if(null!=qFilter) {
			 if(!selectFieldList.contains(qFilter.getProperty())) {
				 selectFieldList.add(qFilter.getProperty());
			 }
			 List<QFilter.QFilterNest> qFilters = qFilter.getNests(true);
			 if(EmptyCheckUtils.isNotEmpty(qFilters)) {
				 for(QFilter.QFilterNest filterNest:qFilters) {
					 String field = filterNest.getFilter().getProperty();
					 if(!selectFieldList.contains(field)) {
						 selectFieldList.add(field);
					 }
				 }
			 }
		 }
		 selectFieldList.add("id");//加入这个是默认需要的字段
        return selectFieldList;
	}

}
