/*
 * Builds the rows of a tax statistics report. The report filter decides the column set, through
 * its "dimension" item, and also the query filters. Tax main records for the matching
 * organizations are loaded and grouped by organization id, and those ids then limit the query for
 * tax and fee detail rows. Each detail row becomes a map of column values. The rows are grouped by
 * the first column's query field; each group is followed by a subtotal row, and one grand total
 * row comes last. Filters on org, orgattr and codeandname go only to the tax main query, and all
 * other filters go to the detail query.
 */
package kd.taxc.tctsa.formplugin.statistics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.taxc.tctsa.business.taxmain.TctsaTaxMainBusiness;
import kd.taxc.tctsa.business.taxmain.TctsaTaxOrgBusiness;
import kd.taxc.tctsa.business.tjsjb.TjsjbBusiness;
import kd.taxc.tctsa.common.constant.TctsaConstant;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;
import kd.taxc.tctsa.common.enums.FilterItemEnum;
import kd.taxc.tctsa.common.enums.TaxStatisticColEnum;
import kd.taxc.tctsa.common.enums.TaxStatisticDimensionEnum;
import kd.taxc.tctsa.common.util.BizCommomUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;

import org.apache.commons.collections4.MapUtils;

public class TaxStatisticsRptQueryPlugin extends AbstractReportListDataPlugin {

    /**
     * Steps run in a fixed order: columns first, then filters, then tax mains, and then details
     * limited to the tax mains' organization ids, because each step uses the result of the one
     * before it.
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) {
        // The filter items are needed by both the column lookup and the filter conversion; the
        // column lookup runs first and throws if there are no items, which guards the size() call
        // in filterInfoTransToQFilter.
        FilterInfo filterInfo = reportQueryParam.getFilter();
        // 设置列
        List<RowMetaMsgInfo> rowMetaMsgInfoList = getRowMetaMsgInfoList(filterInfo);
        List<QFilter> filters = filterInfoTransToQFilter(filterInfo);
        // 查询税务主体
        DynamicObjectCollection taxMainCollection = getTaxMainCollection(filters);

        // 按组织分组
        Map<Long, List<DynamicObject>> orgIdTaxMainMap = taxMainCollection.stream().
                collect(Collectors.groupingBy(p -> p.getLong("orgid")));

        DynamicObjectCollection statisticTaxTableData = getStatisticTaxTableData(filters, orgIdTaxMainMap.keySet().stream().collect(Collectors.toList()));

        return getDataResult(rowMetaMsgInfoList, orgIdTaxMainMap, statisticTaxTableData);
    }

    /**
     * Returns an empty column list when there is no dimension item, when its value matches no
     * dimension code, or when the dimension has no first column; otherwise the columns are built
     * from the first column's field id.
     */
    public List<RowMetaMsgInfo> getRowMetaMsgInfoList(FilterInfo filterInfo) {
        FilterItemInfo staticDimensionFilterItem = getStaticDimensionFilterItemInfo(filterInfo);

        if (staticDimensionFilterItem == null) {
            return new ArrayList<>(0);
        }

        TaxStatisticDimensionEnum taxStatisticDimensionEnum = TaxStatisticDimensionEnum.getEnumByCode(String.valueOf(staticDimensionFilterItem.getValue()));
        if (taxStatisticDimensionEnum == null) {
            return new ArrayList<>(0);
        }
        TaxStatisticColEnum taxStatisticColEnum = taxStatisticDimensionEnum.getFirstColEnum();
        if (taxStatisticColEnum == null) {
            return new ArrayList<>(0);
        }
        return TaxStatisticColEnum.createDynamicCol(taxStatisticColEnum.getRowMetaMsgInfo().getFieldId());
    }

    /**
     * Fails with a business exception when the filter has no items; otherwise returns the first
     * item whose property name equals "dimension" ignoring case, or null when there is none.
     */
    private FilterItemInfo getStaticDimensionFilterItemInfo(FilterInfo filterInfo) {
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();
        // 维度过滤条件
        if (CollectionUtils.isEmpty(filterItems)) {
            throw new KDBizException(ResManager.loadKDString("过滤条件不能为空", "TaxStatisticsRptQueryPlugin_0", "taxc-tctsa-formplugin"));
        }

        return filterItems.stream().filter(p -> "dimension".equalsIgnoreCase(p.getPropName())).findFirst().orElse(null);
    }

    /**
     * Items are skipped when they are null, have a null value, have a property name unknown to
     * FilterItemEnum, or when the converter yields no QFilter, so the result can be shorter than
     * the item list.
     */
    public List<QFilter> filterInfoTransToQFilter(FilterInfo filterInfo) {
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();
        List<QFilter> filters = new ArrayList<>(filterItems.size());

        for (FilterItemInfo filterItem : filterItems) {
            if (null == filterItem || null == filterItem.getValue()) {
                continue;
            }

            FilterItemEnum filterItemEnum = FilterItemEnum.getEnumByFilterItemPropName(filterItem.getPropName());
            if (filterItemEnum == null) {
                continue;
            }

            QFilter qFilter = filterItemEnum.getFilterConvert().getQFilter(filterItem);
            if (qFilter != null) {
                filters.add(qFilter);
            }

        }

        return filters;
    }

    /**
     * Sorts the converted filters by property name, comparing without case: the value of an "org"
     * filter is read as the list of organization ids, orgattr and codeandname filters go to the
     * tax main query, and the rest are ignored here.
     */
    public DynamicObjectCollection getTaxMainCollection(List<QFilter> filters) {
        List<QFilter> taxMainFilters = new ArrayList<>(3);
        List<Long> orgIds = new ArrayList<>(0);
        for (QFilter filter : filters) {
            // If several "org" filters exist, the last one's value wins; with none, the id list
            // stays empty.
            if (filter.getProperty().equalsIgnoreCase("org")) {
                //  组织
                orgIds = (List<Long>) filter.getValue();
            } else if (Stream.of("orgattr.fbasedataid.id", "codeandname.id")
                    .anyMatch(p -> p.equalsIgnoreCase(filter.getProperty()))) {
                taxMainFilters.add(filter);
            }
        }

        return TctsaTaxMainBusiness.getTaxMainCollection(orgIds, taxMainFilters);
    }

    /**
     * Drops the three tax-main-only properties and then adds "org in orgIds", so detail rows come
     * only from organizations that have a matching tax main record.
     */
    public DynamicObjectCollection getStatisticTaxTableData(List<QFilter> filters, List<Long> orgIds) {
        List<QFilter> statisticTaxTableFilters = filters.stream().
                filter(p -> Stream.of("org",
                                "orgattr.fbasedataid.id", "codeandname.id")
                        .noneMatch(t -> t.equals(p.getProperty()))).collect(Collectors.toList());
        statisticTaxTableFilters.add(new QFilter("org", "in", orgIds));
        return TjsjbBusiness.getTaxesAndFeesDetails(statisticTaxTableFilters);
    }

    public DataSet getDataResult(List<RowMetaMsgInfo> rowMetaMsgInfoList, Map<Long, List<DynamicObject>> orgIdTaxMainMap
            , DynamicObjectCollection statisticTaxTableData) {
        // With no detail rows the report still gets its columns but no rows, and no total row is
        // added.
        if (statisticTaxTableData == null || statisticTaxTableData.size() == 0) {
            return getDataSet(rowMetaMsgInfoList, new ArrayList<>(0));
        }

        List<Map<String, Object>> dataSetRowMaps = getDataSetRowMapData(statisticTaxTableData, orgIdTaxMainMap);
        // Rows are grouped by the value under the first column's query field; a null value is
        // mapped to "", so all such rows fall into one group.
        String groupField = rowMetaMsgInfoList.get(0).getQueryField();
        Map<Object, List<Map<String, Object>>> groupRowMap = dataSetRowMaps.stream().
                collect(Collectors.groupingBy(k -> k.get(groupField) == null ? "" : k.get(groupField)));

        List<Object[]> allRowData = getDataSetAllRowData(rowMetaMsgInfoList, groupRowMap);
        return getDataSet(rowMetaMsgInfoList, allRowData);
    }

    /**
     * Row metadata is built from the column info, the rows are wrapped as a collection input, and
     * an Algo context named after this class turns them into the DataSet.
     */
    private DataSet getDataSet(List<RowMetaMsgInfo> rowMetaMsgInfoList, Collection<Object[]> rowValues) {
        RowMeta rowMeta = BizCommomUtil.createRowMeta(rowMetaMsgInfoList);
        CollectionInput inputs = new CollectionInput(rowMeta, rowValues);
        return Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});
    }

    /**
     * Gives each organization a two-slot array: slot 0 holds the name of the record numbered
     * "regulated_areas", and slot 1 the name of the record numbered "biz-segment001". Both slots
     * default to "". If several records share a number, the last one read wins; records with other
     * numbers are ignored.
     */
    private Map<Long, String[]> getOrgAttrMap(Map<Long, List<DynamicObject>> orgIdTaxMainMap) {
        if (MapUtils.isEmpty(orgIdTaxMainMap)) {
            return new HashMap<>(0);
        }

        Map<Long, String[]> result = new HashMap<>(orgIdTaxMainMap.size());

        for (Map.Entry<Long, List<DynamicObject>> orgIdTaxMainEntry : orgIdTaxMainMap.entrySet()) {
            String[] value = new String[]{"", ""};
            result.put(orgIdTaxMainEntry.getKey(), value);
            for (DynamicObject object : orgIdTaxMainEntry.getValue()) {
                if ("regulated_areas".equalsIgnoreCase(object.getString("number"))) {
                    value[0] = object.getString("name");
                } else if ("biz-segment001".equalsIgnoreCase(object.getString("number"))) {
                    value[1] = object.getString("name");
                }
            }
        }
        return result;
    }

    /**
     * @param statisticTaxTableData 数据数据
     * @param orgIdTaxMainMap       税基表数据
     * @return 重新组装好的数据
     */
    private List<Map<String, Object>> getDataSetRowMapData(DynamicObjectCollection statisticTaxTableData, Map<Long, List<DynamicObject>> orgIdTaxMainMap) {
        // 数据集字段过多，map方式提供堵
        Map<Long, String[]> orgAttrMap = getOrgAttrMap(orgIdTaxMainMap);
        // Turns each detail row into a map keyed by report query field; the tax main data is
        // looked up by the row's "orgmasterid".
        List<Map<String, Object>> result = new ArrayList<>(statisticTaxTableData.size());
        // Taxpayer lookups run once per tax system, with that group's organization ids, and all
        // results are merged into one map keyed by TctsaTaxOrgBusiness.getKey; a key returned by a
        // later group overwrites an earlier one.
        Map<Long, List<DynamicObject>> taxationsysRowsMap = statisticTaxTableData.stream().collect(Collectors.groupingBy(m -> m.getLong("taxationsys")));
        Map<String, String> taxpayerMap = new HashMap<>();
        for (Map.Entry<Long, List<DynamicObject>> mapentry : taxationsysRowsMap.entrySet()) {
            List<Long> orgids = mapentry.getValue().stream().map(v -> v.getLong("org")).collect(Collectors.toList());
            taxpayerMap.putAll(TctsaTaxOrgBusiness.getTaxOrgTaxpayer(orgids, mapentry.getKey()));
        }
        for (DynamicObject statisticTaxTableDatum : statisticTaxTableData) {
            // Rows without an organization master id are left out of the report entirely, so they
            // count toward no subtotal or total.
            if (EmptyCheckUtils.isEmpty(statisticTaxTableDatum.getLong("orgmasterid"))) {
                continue;
            }
            Map<String, Object> rowMap = new HashMap<>(17);
            // The "orgid" column holds the organization's display name, not its id.
            rowMap.put("orgid", statisticTaxTableDatum.getString("orgname"));
            // The taxpayer column is only set when a lookup result exists; otherwise the key is
            // absent and the cell reads as null.
            if (taxpayerMap.containsKey(TctsaTaxOrgBusiness.getKey(statisticTaxTableDatum))) {
                rowMap.put("taxpayer", taxpayerMap.get(TctsaTaxOrgBusiness.getKey(statisticTaxTableDatum)));
            }
            rowMap.put("taxtype", statisticTaxTableDatum.getString("taxtypename"));
            // Shows the tax period as start and end joined by "~", both in TctsaConstant.FORMAT.
            rowMap.put("skssqz", DateUtils.format(statisticTaxTableDatum.getDate("skssqq"), TctsaConstant.FORMAT).concat("~").concat(DateUtils.format(statisticTaxTableDatum.getDate("skssqz"), TctsaConstant.FORMAT)));
            rowMap.put("tabletype", statisticTaxTableDatum.getString("type"));
            rowMap.put("levytypecol", statisticTaxTableDatum.getString("levytype"));
            rowMap.put("apanage", statisticTaxTableDatum.getString("apanage"));
            // Amounts are rounded to two decimals half-up, for example 12.345 becomes 12.35.
            rowMap.put("yssr", statisticTaxTableDatum.getBigDecimal("yssr").setScale(2, BigDecimal.ROUND_HALF_UP));
            rowMap.put("bqybtse", statisticTaxTableDatum.getBigDecimal("bqybtse").setScale(2, BigDecimal.ROUND_HALF_UP));
            rowMap.put("ynse", statisticTaxTableDatum.getBigDecimal("ynse").setScale(2, BigDecimal.ROUND_HALF_UP));
            rowMap.put("jmse", statisticTaxTableDatum.getBigDecimal("jmse").setScale(2, BigDecimal.ROUND_HALF_UP));
            // The rate is shown as a percentage string: 0.13 is multiplied by 100 and rounded to
            // give "13.00%".
            rowMap.put("fsl", statisticTaxTableDatum.getBigDecimal("fsl").multiply(BigDecimal.valueOf(100)).setScale(2, BigDecimal.ROUND_HALF_UP) + "%");
            rowMap.put("datasouce", statisticTaxTableDatum.getString("datatype"));
            rowMap.put("sbbid", statisticTaxTableDatum.getString("sbbid"));
            rowMap.put("sbbno", statisticTaxTableDatum.getString("formno"));

            long orgMasterId = statisticTaxTableDatum.getLong("orgmasterid");
            // Rows whose organization has no tax main entry get empty strings for both columns.
            String[] values = orgAttrMap.get(orgMasterId);
            if (values != null && values.length >= 2) {
                rowMap.put("managareas", values[0]);
                rowMap.put("bizsegmentname", values[1]);
            } else {
                rowMap.put("managareas", "");
                rowMap.put("bizsegmentname", "");
            }
            List<DynamicObject> objects = orgIdTaxMainMap.get(orgMasterId);
            if (!CollectionUtils.isEmpty(objects)) {
                // Industry and area come from the first tax main record of the organization; when
                // there is none, these keys are left absent.
                DynamicObject taxMainObject = objects.get(0);
                rowMap.put("industryname", taxMainObject.get("codename"));
                rowMap.put("area", taxMainObject.get("registeraddress"));
            }

            result.add(rowMap);
        }
        return result;
    }

    /**
     * Writes each group's data rows followed by its subtotal row, and then the single grand total
     * row. Group order follows the map returned by groupingBy, which is not sorted.
     */
    private List<Object[]> getDataSetAllRowData(List<RowMetaMsgInfo> rowMetaMsgInfoList,
                                                Map<Object, List<Map<String, Object>>> groupRowMap) {
        List<Object[]> result = new ArrayList<>(16);
        // The total array is shared across all groups and filled in place by getDataSetRowValue;
        // column 0 carries its label.
        Object[] totalRowData = new Object[rowMetaMsgInfoList.size()];
        totalRowData[0] = ResManager.loadKDString("合计", "TaxStatisticsRptQueryPlugin_1", "taxc-tctsa-formplugin");
        for (Map.Entry<Object, List<Map<String, Object>>> groupRowEntry : groupRowMap.entrySet()) {
            Object[] subTotalRowData = new Object[totalRowData.length];
            subTotalRowData[0] = groupRowEntry.getKey();
            // A group whose key is null or empty (rows with no value in the first column) is
            // labelled "小计" instead of a name.
            if (subTotalRowData[0] == null || StringUtils.isEmpty(subTotalRowData[0].toString())) {
                subTotalRowData[0] = ResManager.loadKDString("小计", "TaxStatisticsRptQueryPlugin_2", "taxc-tctsa-formplugin");
            }

            for (Map<String, Object> dataSetRowMap : groupRowEntry.getValue()) {
                Object[] rowData = getDataSetRowValue(dataSetRowMap, rowMetaMsgInfoList, totalRowData, subTotalRowData);
                result.add(rowData);
            }
            // 分组小计
            result.add(subTotalRowData);
        }

        // 所有合计
        result.add(totalRowData);

        return result;
    }

    /**
     * @param dataSetRowDataMap source data fillterMap
     * @param rowMetaMsgInfoList rowMetaMsgInfoList
     * @return 算法字段
     */
    private static Object[] getDataSetRowValue(Map<String, Object> dataSetRowDataMap, List<RowMetaMsgInfo> rowMetaMsgInfoList,
                                               Object[] totalRowData, Object[] subTotalRowData) {
        // Copies each column's value from the row map by query field and, as a side effect,
        // updates the shared total and subtotal arrays at the same column index.
        Object[] row = new Object[rowMetaMsgInfoList.size()];
        int index = 0;
        for (RowMetaMsgInfo rowMetaMsg : rowMetaMsgInfoList) {
            row[index] = dataSetRowDataMap.get(rowMetaMsg.getQueryField());
            // For the declaration id column, the total row gets -1 and the subtotal row 0 in place
            // of an id.
            if (TaxStatisticColEnum.SBBID.getRowMetaMsgInfo().getFieldId().equals(rowMetaMsg.getFieldId())) {
                totalRowData[index] = -1;
                subTotalRowData[index] = 0;
            }
            // Only these four amount columns are summed; the other total and subtotal cells stay
            // null apart from their labels.
            if (Stream.of(TaxStatisticColEnum.CURRENTPAY.getRowMetaMsgInfo().getFieldId(),
                            TaxStatisticColEnum.TAXABLEINCOME.getRowMetaMsgInfo().getFieldId(),
                            TaxStatisticColEnum.JMSE.getRowMetaMsgInfo().getFieldId(),
                            TaxStatisticColEnum.YNSE.getRowMetaMsgInfo().getFieldId())
                    .anyMatch(p -> p.equals(rowMetaMsg.getFieldId()))) {

                // A null cell counts as zero. An empty accumulator takes the cell as it is, and
                // later rows are added through BigDecimal of their string form. For example,
                // 10.00, then null, then 5.50 gives 10.00, then 10.00, then 15.50. If the first
                // value is null, the accumulator stays null until a row with a value arrives.
                BigDecimal value = row[index] == null ? BigDecimal.ZERO : new BigDecimal(row[index].toString());
                totalRowData[index] = totalRowData[index] == null ? row[index] : new BigDecimal(totalRowData[index].toString()).add(value);
                subTotalRowData[index] = subTotalRowData[index] == null ? row[index] : new BigDecimal(subTotalRowData[index].toString()).add(value);
            }
            index++;
        }
        return row;
    }

}
