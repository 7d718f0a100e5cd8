/*
 * Sums configured data-source values per output field for one tax-statistics rule.
 * queryElementReturnMap builds a filter from the period, tax type, business source and optional
 * type, plus a tax-area group for the USA CIT tax type with source "4", then loads one rule
 * configuration. selectField maps the field ids of non-V3 entities to custom data-source field
 * names in a single query. queryElementReturnMap then walks each entry's JSON items and sums them
 * through queryElementBigDecimal, by field id for V3 entities and by mapped field name for the
 * others. The other two interface methods return null and an empty list.
 */
package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.EntityV3Constant;
import kd.taxc.bdtaxr.common.helper.TaxcCustomSourceDataServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.TctsaUtils;
import kd.taxc.tctsa.formplugin.eventcenter.service.TjsjbFetchSqlService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class TjsjbFetchSqlServiceImplByMultiData implements TjsjbFetchSqlService {

    private static Log logger = LogFactory.getLog(TjsjbFetchSqlServiceImplByMultiData.class);

    @Override
    public Map<String, BigDecimal> queryElementReturnMap(Long orgId, Date skssqq, Date skssqz, String type, Long taxtypeId, String businesssource, Map<String, Object> customFilterMap) {
        logger.info("TjsjbFetchSqlServiceImplByMultiData.queryElementReturnMap," +
                "入参：orgId=" + orgId + ";skssqq=" + skssqq + ";skssqz=" + skssqz + ";type=" +
                type + ";taxtypeId=" + taxtypeId + ";businesssource=" + businesssource);
        Map<String, BigDecimal> returnMap = new HashMap<>();

        // The rule must be in force across the whole period: effective on or before the start date
        // and still valid on or after the end date.
        QFilter effectdateQ = new QFilter("effectdate", "<=", skssqq);
        QFilter invaliddateQ = new QFilter("invaliddate", ">=", skssqz);
        QFilter typeQ = new QFilter("group", "=", taxtypeId);
        QFilter businesssourceQ = new QFilter("businesssource", "=", businesssource);

        Long taxareagroup = 0L;
        QFilter taxareagroupQ = null;
        // The tax-area group is read only for the USA CIT tax type with business source "4"; the
        // cast expects a Long under "taxareagroup", so customFilterMap must be non-null here.
        if ((TsjsbWriteBackServiceImpl.USA_CIT_TAX_ID == taxtypeId) && ("4".equals(businesssource))) {
            taxareagroup = (Long) customFilterMap.get("taxareagroup");
            taxareagroupQ = new QFilter("taxareagroup", "=", taxareagroup);
        }

        QFilter allQfilter = (TsjsbWriteBackServiceImpl.USA_CIT_TAX_ID == taxtypeId)
                ? effectdateQ.and(invaliddateQ).and(typeQ).and(businesssourceQ).and(taxareagroupQ)
                : effectdateQ.and(invaliddateQ).and(typeQ).and(businesssourceQ);

        // An empty type adds no condition, so rules of any type match.
        if (StringUtils.isNotEmpty(type)) {
            allQfilter = allQfilter.and(new QFilter("type", "=", type));
        }
        QFilter[] qfilters = new QFilter[]{allQfilter};

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("tctsa_tjsjb_rule_config",
                "id,number,name,draftpurpose,entryentity.datasourcetext,entryentity.accessfield,entryentity.datasourcejson,entryentity.datasourcejson_tag,entryentity.recheck,entryentity.accessobject",
                qfilters);
        // An empty map rather than null is returned when no rule or no entries match, so callers
        // can read it without a null check.
        if(ObjectUtils.isEmpty(dynamicObject)){
            logger.info("TjsjbFetchSqlServiceImplByMultiData未查询到统计税金取数配置");
            return new HashMap<>();
        }
        DynamicObjectCollection entryentitycol = dynamicObject.getDynamicObjectCollection("entryentity");
        if(CollectionUtils.isEmpty(entryentitycol)){
            logger.info("TjsjbFetchSqlServiceImplByMultiData未查询到统计税金取数配置的具体内容");
            return new HashMap<>();
        }
        // The draft purpose later narrows every sum made without a caller-supplied id.
        String draftpurpose = dynamicObject.getString("draftpurpose");

        // Built once before the loop, so the field-name lookup needs one query for all entries
        // instead of one per item.
        Map<String, List<DynamicObject>> fieldIdMap =selectField(entryentitycol);

        for (DynamicObject object : entryentitycol) {
            String datasourcejsonTag = object.getString("datasourcejson_tag");
            // Only the first element of the tag list is used, and its nested JSON is read under
            // the key "datasoucejson" as spelled.
            List<Map<String, String>> list = TctsaUtils.parseJson(datasourcejsonTag);
            if (CollectionUtils.isNotEmpty(list)){
                String datasourcejson = list.get(0).get("datasoucejson");
                List<Map<String, String>> mapList = TctsaUtils.parseJson(datasourcejson);
                BigDecimal addtotal = BigDecimal.ZERO;
                // Items with no tableid are skipped; an item with a tableid but no numeric fieldid
                // makes Long.parseLong throw.
                for (Map<String, String> map : mapList) {
                    if (null == map || EmptyCheckUtils.isEmpty(map.get("tableid"))) {
                        continue;
                    }
                    Long tableId = Long.parseLong(map.get("tableid"));
                    Long fieldId = Long.parseLong(map.get("fieldid"));
                    BigDecimal selectValue = BigDecimal.ZERO;
                    // V3 entities are queried by field id against "tpo_col_member" with an empty
                    // map, so the id-based branch of queryElementBigDecimal never applies to them.
                    if (EntityV3Constant.ENTITY_V3.containsKey(map.get("entityname"))){
                        selectValue = queryElementBigDecimal(orgId,skssqq,skssqz,
                                tableId,fieldId.toString(),"tpo_col_member",
                                map.get("filterjsond"),taxtypeId,draftpurpose,new HashMap<>());

                    }else if(fieldIdMap.containsKey(fieldId.toString()) && CollectionUtils.isNotEmpty(fieldIdMap.get(fieldId.toString()))){
                        // Only the first data-source row grouped under this field id supplies the
                        // field name, and the caller's filter map is passed through.
                        selectValue = queryElementBigDecimal(orgId,skssqq,skssqz,tableId,
                                fieldIdMap.get(fieldId.toString()).get(0).getString("entryentity.fieldname"),
                                map.get("entityname"),map.get("filterjsond"),taxtypeId,draftpurpose,customFilterMap);
                    }else{
                        selectValue = BigDecimal.ZERO;
                    }

                    if (selectValue != null) {
                        addtotal = BigDecimalUtil.addObject(addtotal, selectValue);
                    }
                    // Writing inside the loop stores the running total, so the last write holds
                    // the entry's sum: items of 10 and 5 leave 15 under accessfield. A later entry
                    // with the same accessfield replaces the earlier one, and an entry with no
                    // usable items writes no key.
                    returnMap.put(object.getString("accessfield"), addtotal);
                }

            }
        }
        logger.info("TjsjbFetchSqlServiceImplByMultiData返回值，returnMap=" + returnMap.toString());
        return returnMap;
    }

    /**
     * Parses each entry's JSON the same way as queryElementReturnMap so that the collected ids
     * match the ids looked up there.
     */
    public static Map<String, List<DynamicObject>> selectField(DynamicObjectCollection entryentitycol){
        Set<Long> fieldIdSet = new HashSet<>();
        for (DynamicObject object : entryentitycol) {
            String datasourcejsonTag = object.getString("datasourcejson_tag");
            List<Map<String, String>> list = TctsaUtils.parseJson(datasourcejsonTag);
            if (CollectionUtils.isNotEmpty(list)) {
                String datasourcejson = list.get(0).get("datasoucejson");
                List<Map<String, String>> mapList = TctsaUtils.parseJson(datasourcejson);
                for (Map<String, String> map : mapList) {
                    if (null == map || EmptyCheckUtils.isEmpty(map.get("tableid"))) {
                        continue;
                    }
                    Long fieldId = Long.parseLong(map.get("fieldid"));
                    if(!EntityV3Constant.ENTITY_V3.containsKey(map.get("entityname"))){
                        fieldIdSet.add(fieldId);
                    }
                }
            }
        }

        DynamicObjectCollection datasourceFields = QueryServiceHelper.query("tctb_custom_datasource",
                "id,entryentity,entryentity.fieldname",
                new QFilter[]{new QFilter("entryentity", "in", fieldIdSet)});
        // Grouping keys are the entry ids as strings, matching the fieldId.toString() lookups made
        // by the caller.
        return datasourceFields.stream().collect(Collectors.groupingBy(item -> item.getString("entryentity")));
    }

    /**
     * Returns the helper's sum through one of two filter sets, chosen by whether the caller passed
     * a record id.
     */
    public BigDecimal queryElementBigDecimal(Long orgId, Date startDate, Date endDate, Long tableId, String selectKey,
                                          String selectKeyEntity, String whereFilter, Long categoryId, String draftpurpose,
                                          Map<String, Object> customFilterMap){
        // With an id in the map, the sum is limited to that record, and categoryId goes to the
        // helper as the tax type while the draft purpose is not applied.
        if (customFilterMap != null && customFilterMap.containsKey("id")){
            QFilter customFilter = new QFilter("id", "=", customFilterMap.get("id"));
            return TaxcCustomSourceDataServiceHelper.queryBizDataRetSum(orgId, startDate, endDate, tableId, selectKey, selectKeyEntity, whereFilter, null, categoryId, customFilter);
        }
        // Without an id, the tax type always filters the sum, and the draft purpose does so only
        // when it is non-empty.
        Map<String, QFilter> customFilter = new HashMap<>();
        customFilter.put("taxtype", new QFilter("taxtype", "=", categoryId));
        if (StringUtils.isNotEmpty(draftpurpose)) {
            customFilter.put("trafttype", new QFilter("draftpurpose", "=", draftpurpose));
        }
        return TaxcCustomSourceDataServiceHelper.queryBizDataRetSum(orgId, startDate, endDate, tableId, selectKey, selectKeyEntity, whereFilter, customFilter, null);
    }

    /**
     * Returns null, so this implementation yields no row collection.
     */
    @Override
    public DynamicObjectCollection queryElement(Long orgid,Map<String, String> map, DynamicObject orgstate, DynamicObject datastate, String name, String subname, String selectFields, String tabletype, DynamicObject yearstate, DynamicObject monthstate, Date startDate, Date endDate, String dataType, Long id) {
        return null;
    }

    @Override
    public List<String> findSelectFieldList(boolean ischild, List<DynamicObject> fields, String name, String subname, Map<String, String> rule) {
        return Collections.emptyList();
    }
}
