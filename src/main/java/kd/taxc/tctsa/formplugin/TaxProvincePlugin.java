/*
 * Builds a province-level tax map for a custom front-end control, using statistics data filtered
 * by the date range and tax types set on the parent view. afterCreateNewData reads those filters,
 * loadData and calculateProvinceData gather the amounts, getProvinceNameAmountMap sums them per
 * province in units of ten thousand, and bind colours each province and pushes the payload to the
 * control. getProvinceNameAmountMap also writes a province-to-record-id map into the page cache.
 * customEvent later reads that map to open a detail report for the province the user clicked.
 */
package kd.taxc.tctsa.formplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportShowParameter;
import kd.taxc.tctsa.business.admindivision.AdminDivisionBusiness;
import kd.taxc.tctsa.business.tjsjb.TjsjbBusiness;
import kd.taxc.tctsa.common.enums.ProvinceEnum;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;

public class TaxProvincePlugin extends AbstractFormPlugin {
    private static Log logger = LogFactory.getLog(TaxProvincePlugin.class);
    private static String CUSTOM_CONTROL = "customcontrolap";
    private static int TOP = 5;
    /**
     * Colour bands keyed by fill colour, with bounds in the same ten-thousand units as the map
     * values. The bands are [100,∞), [50,100), [10,50) and below 10. They do not overlap and
     * together cover every value, including negatives. So the HashMap's undefined iteration order
     * cannot change which colour a value gets.
     */
    private static final Map<String, Map<String, BigDecimal>> levels = new HashMap<String, Map<String, BigDecimal>>() {
        {
            put("#003A8C", new HashMap<String, BigDecimal>() {
                {
                    put("min", new BigDecimal("100"));
                }
            });
            put("#096DD9", new HashMap<String, BigDecimal>() {
                {
                    put("max", new BigDecimal("100"));
                    put("min", new BigDecimal("50"));
                }
            });
            put("#40A9FF", new HashMap<String, BigDecimal>() {
                {
                    put("max", new BigDecimal("50"));
                    put("min", new BigDecimal("10"));
                }
            });
            put("#91D5FF", new HashMap<String, BigDecimal>() {
                {
                    put("max", new BigDecimal("10"));
                }
            });
        }
    };

    /**
     * Builds one entry per ProvinceEnum constant, using zero where valMap has no amount. Extra
     * keys such as "taxTotal" are ignored because only enum names are looked up.
     */
    private void bind(Map<String, BigDecimal> valMap) {
        List<Map<String, String>> valList = new ArrayList<>(10);
        for (ProvinceEnum enums : ProvinceEnum.values()) {
            String provinceName = ProvinceEnum.getNameByCode(enums.getCode());
            BigDecimal val = valMap.getOrDefault(provinceName, BigDecimal.ZERO);
            Map<String, String> map = new HashMap<>();
            map.put("name", provinceName);
            map.put("value", String.valueOf(val));
            valList.add(map);
        }

        // Sorts descending by numeric value. Values are kept as strings, so each comparison parses
        // them again.
        Collections.sort(valList, (first, second) -> {
            BigDecimal firstValue = new BigDecimal(first.get("value"));
            BigDecimal secondValue = new BigDecimal(second.get("value"));
            return secondValue.compareTo(firstValue);
        });

        StringBuilder sbData = new StringBuilder();
        StringBuilder topData = new StringBuilder();
        topData.append('[');
        sbData.append('[');
        int index = 0;
        List<Map<String, String>> topList = new ArrayList<>();
        for (Map<String, String> map : valList) {
            // The buffer is longer than 10 characters only after the first object has been
            // written, so a comma goes before every object except the first.
            if (sbData.length() > 10) {
                sbData.append(',');
            }
            BigDecimal value = BigDecimalUtil.toBigDecimal(map.get("value"));
            Iterator<Entry<String, Map<String, BigDecimal>>> iterator = levels.entrySet().iterator();
            String color = "";
            // Stops at the first band whose bounds contain the value. For example, 73.5 fails the
            // ≥100 band and matches [50,100), so it is coloured "#096DD9".
            while (iterator.hasNext()) {
                Entry<String, Map<String, BigDecimal>> entry = iterator.next();
                color = entry.getKey();
                Map<String, BigDecimal> val = entry.getValue();
                BigDecimal min = val.get("min");
                BigDecimal max = val.get("max");
                if ((max == null && value.compareTo(min) >= 0)
                        || ((max != null && min != null) && value.compareTo(min) >= 0 && value.compareTo(max) < 0)
                        || (min == null &&  value.compareTo(max) < 0)) {
                    break;
                }
            }
            // The JSON is assembled by hand and parsed back into a List below. Because of this, a
            // province name containing a double quote would break the parse.
            sbData.append('{').append("\"name\":\"").append(map.get("name")).append("\",");
            sbData.append("\"value\":").append(map.get("value")).append(',');
            sbData.append("\"itemStyle\":{\"normal\":{\"areaColor\":\"").append(color).append("\"}}");
            sbData.append('}');
            // Takes the first TOP entries of the descending list and inserts each one at the
            // front, so topList ends up ascending. For example, values 30,20,10,5,3,1 give a
            // topList of 3,5,10,20,30.
            if (TOP > index) {
                topList.add(0, map);
            }
            index++;
        }

        sbData.append(']');
        topData.append(']');
        List dstObject = SerializationUtils.fromJsonString(sbData.toString(), List.class);

        // 获取挂载的自定义控件
        CustomControl control = getControl(CUSTOM_CONTROL);
        // Payload keys read by the custom control: "pagedata" holds inline styles, "data" holds
        // the coloured province list, and "topData" holds the top-five list.
        Map<String, Object> map = new HashMap<>(16);
        Map<String, String> pageData = new HashMap<>();
        pageData.put("cockpitmapBoxStyle",
                "width:calc(100% - 240px);height: 500px;background-color: #ffffff;margin: 0px auto 0 auto;");
        pageData.put("mapBoxStyle",
                "width: calc(100% - 240px);height: 500px;background-color: #ffffff;margin: 0px auto 0 auto;");
        map.put("pagedata", pageData);
        map.put("data", dstObject);
        map.put("topData", topList);
        control.setData(map);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The parent view's dates are widened to whole months, from the first day of the start
        // month to the last day of the end month.
        Date startdate = DateUtils.getFirstDateOfMonth((Date) getView().getParentView().getModel().getValue("startdate"));
        Date enddate = DateUtils.getLastDateOfMonth2((Date) getView().getParentView().getModel().getValue("enddate"));
        DynamicObjectCollection typeidCollection = (DynamicObjectCollection) getView().getParentView().getModel().getValue("taxtype");
        List<Long> finalTypeList = typeidCollection.stream().map(v -> v.getDynamicObject("fbasedataid").getLong("id")).distinct().collect(Collectors.toList());
        // If no tax type is selected on the parent, all system tax type ids are used instead of an
        // empty filter.
        if (finalTypeList.size() == 0) {
            finalTypeList = TctsaSysTaxTypeEnum.getTypeIdList();
        }
        Map<String, BigDecimal> valMap = loadData(startdate, enddate, finalTypeList);
        bind(valMap);
    }

    /**
     * Besides returning the per-province map, this method sets label "labelap2" to the overall
     * total. The total is zero when the map has no "taxTotal" entry, which happens on either early
     * return in getProvinceNameAmountMap.
     */
    private Map<String, BigDecimal> calculateProvinceData(Date startdate, Date enddate, List<Long> finalTypeList) {
        // 查出征管项目为在华执行的组织ID
        List<Long> orgList = TjsjbBusiness.getAllOrgIdsByTjsjbInChina(startdate, enddate, finalTypeList);
        // 根据组织查询主体信息
        List<DynamicObject> taxmainCollection = TaxcMainServiceHelper.getTaxcMain(orgList, null);
        // Duplicate org ids are removed only after the tax-main lookup, so the deduplicated list
        // is used only for the statistics query.
        orgList = orgList.stream().distinct().collect(Collectors.toList());
        Map<String, BigDecimal> totalMap = getProvinceNameAmountMap(orgList, startdate, enddate, taxmainCollection,
                finalTypeList);
        BigDecimal taxTotal = totalMap.getOrDefault("taxTotal", BigDecimal.ZERO);
        Label taxTotalLabel = getControl("labelap2");
        taxTotalLabel.setText(String.valueOf(taxTotal));
        return totalMap;
    }

    /**
     * 获取 省份名称与税额映射关系
     *
     * @param orgIds
     *            组织 ID列表
     * @param startDate
     *            开始日期
     * @param endDate
     *            结束日期
     * @param taxMainList
     *            主体信息
     * @param taxTypeIdList
     *            税种 ID
     * @return 省份名称与税额映射关系
     */
    private Map<String, BigDecimal> getProvinceNameAmountMap(List<Long> orgIds, Date startDate, Date endDate,
                                                             List<DynamicObject> taxMainList, List<Long> taxTypeIdList) {
        // On either early return, nothing is written to the page cache. Any province id map cached
        // by an earlier load therefore stays in place.
        if (CollectionUtils.isEmpty(taxMainList)) {
            return new HashMap<>(0);
        }
        DynamicObjectCollection dataObjects = TjsjbBusiness.getTaxesIncomeDistributionTop5(orgIds, startDate, endDate,
                taxTypeIdList);
        if (CollectionUtils.isEmpty(dataObjects)) {
            return new HashMap<>(0);
        }
        // 根据组织 ID分组
        Map<Long, List<DynamicObject>> orgIdAndTaxStatisticDataMap = dataObjects.stream()
                .collect(Collectors.groupingBy(s -> s.getLong("org")));
        // Several tax-main records can share an org. Only the first record in each group supplies
        // the registered address used to resolve the province.
        Map<Long, List<DynamicObject>> orgIdTaxMainMap = taxMainList.stream()
                .collect(Collectors.groupingBy(p -> p.getLong("orgid.id")));
        List<Long> adminDivisionIds = orgIdTaxMainMap.values().stream().map(p -> p.get(0).getLong("registeraddress"))
                .collect(Collectors.toList());
        // 行政区域 ID与省份名称的映射关系
        Map<Long, String> adminDivisionIdAndProvinceNameMap = AdminDivisionBusiness.getIdAndProvinceNameMap(adminDivisionIds);
        BigDecimal totalAmount = BigDecimal.ZERO;
        // 省份与税额、省份与统计数据 ID的映射关系
        Map<String, BigDecimal> provinceAndAmountMap = new HashMap<>(34);
        Map<String, List<Long>> provinceAndDataIdMap = new HashMap<>(34);
        // 组织 ID存在 但在主体信息中没有找到 或者找不到对应字段
        List<Long> errorOrgIds = new ArrayList<>(8);
        // 遍历 每个组织
        for (Entry<Long, List<DynamicObject>> entry : orgIdAndTaxStatisticDataMap.entrySet()) {
            // Orgs with statistics but no tax-main record, or whose address resolves to no
            // province name, are collected and logged, and are left out of both the per-province
            // sums and the total.
            List<DynamicObject> list = orgIdTaxMainMap.get(entry.getKey());
            if (CollectionUtils.isEmpty(list)) {
                errorOrgIds.add(entry.getKey());
                continue;
            }
            long adminDivisionId = list.get(0).getLong("registeraddress");
            String provinceName = adminDivisionIdAndProvinceNameMap.get(adminDivisionId);
            if (provinceName == null) {
                errorOrgIds.add(entry.getKey());
                continue;
            }
            // 组织 ID对应的本期应补(退)税额总和
            BigDecimal provinceAmount = entry.getValue().stream().map(p -> p.getBigDecimal("bqybtse"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            List<Long> taxStatisticDataIds = entry.getValue().stream().map(t -> t.getLong("id")).collect(Collectors.toList());
            // Matching is by substring. The org's amount and record ids are added under every enum
            // province name contained in the resolved name, for example "浙江" inside "浙江省".
            for (ProvinceEnum enums : ProvinceEnum.values()) {
                String province = ProvinceEnum.getNameByCode(enums.getCode());
                if (provinceName.contains(province)) {
                    BigDecimal val = provinceAndAmountMap.getOrDefault(province, BigDecimal.ZERO);
                    val = BigDecimalUtil.addObject(val, provinceAmount);
                    provinceAndAmountMap.put(province, val);
                    List<Long> dataIds = provinceAndDataIdMap.getOrDefault(province, new ArrayList<>());
                    dataIds.addAll(taxStatisticDataIds);
                    provinceAndDataIdMap.put(province, dataIds);
                }
            }

            // The total includes every org with a resolved province name, even if no enum name
            // matched it, so it can exceed the sum of the per-province values.
            totalAmount = totalAmount.add(provinceAmount);
        }
        // 将税额 转换为 万元
        Map<String, BigDecimal> result = provinceAndAmountMap.entrySet()
                .stream().collect(Collectors.toMap(k -> k.getKey(),
                        v -> v.getValue().divide(new BigDecimal(10000), 2, RoundingMode.HALF_UP)));
        result.put("taxTotal", totalAmount.divide(new BigDecimal(10000), 2, RoundingMode.HALF_UP));
        // Stores JSON keyed by province name, the same names used in bind's "data" entries. This
        // lets a click event map straight back to the records behind that province.
        getPageCache().put("provincepkidscache", EmptyCheckUtils.isEmpty(provinceAndDataIdMap) ? null : SerializationUtils.toJsonString(provinceAndDataIdMap));
        if (org.apache.commons.collections.CollectionUtils.isNotEmpty(errorOrgIds)) {
            logger.info("存在找不到对应字段的组织:{}", errorOrgIds);
        }
        return result;
    }

    /***
     * 根据条件加载统计表供展示执行
     * 
     * @param startdate 开始时间
     * @param enddate   结束时间
     * @param finalTypeList  税种id集合
     * @return 省份名称与税额映射关系
     */
    private Map<String, BigDecimal> loadData(Date startdate, Date enddate, List<Long> finalTypeList) {
        Map<String, BigDecimal> returnMap = calculateProvinceData(startdate, enddate, finalTypeList);
        logger.info("ditushuju: " + returnMap);
        return returnMap;
    }

    @Override
    public void registerListener(EventObject e) {
        // Registers item-click listeners on the "toolbarap" toolbar.
        addItemClickListeners("toolbarap");
    }

    @Override
    public void customEvent(final CustomEventArgs e) {
        String args = e.getEventArgs();
        String eventName = e.getEventName();
        final Map<String, String> argsMap = SerializationUtils.fromJsonString(args, Map.class);
        // Only the "detail" event is handled. Its "name" argument is looked up in the cached
        // province id map, and nothing opens if the cache is empty or the name has no entry.
        if ("detail".equals(eventName)) {
            String name = argsMap.get("name");
            String provincepkidscache = getPageCache().get("provincepkidscache");
            if (EmptyCheckUtils.isNotEmpty(provincepkidscache)) {
                Map<String, List<Long>> pkidsMap = SerializationUtils.fromJsonString(provincepkidscache, Map.class);
                if (EmptyCheckUtils.isNotEmpty(pkidsMap)) {
                    openTjsjReport(pkidsMap.get(name));
                }
            }
        }
    }

    private void openTjsjReport(List<Long> pkids) {
        if (EmptyCheckUtils.isEmpty(pkids)) {
            return;
        }
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        // Appending a random UUID gives each report a new page id, so every click opens a separate
        // tab and never reuses an existing one.
        reportShowParameter.setPageId(this.getView().getPageId() + UUID.randomUUID());
        reportShowParameter.setFormId("tctsa_statistics_detail");
        // Passes the statistics record ids to the "tctsa_statistics_detail" report as the "ids"
        // custom parameter.
        reportShowParameter.setCustomParam("ids", pkids);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(reportShowParameter);
    }
}
