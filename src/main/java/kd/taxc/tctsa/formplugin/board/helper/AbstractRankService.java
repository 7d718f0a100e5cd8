/*
 * Totals the payable tax amount (bqybtse) of tctb_tjsjb records per group of tax organisations and
 * draws the largest groups as a horizontal bar chart and a pie chart. buildRank drives the flow:
 * it builds a filter from the parent view's period and tax types, limits it to permitted tax orgs,
 * loads the records, and maps each record's tax main to a group through the subclass's findGroup.
 * It then totals, orders, caches and charts the groups. findArea, findBanKuai and findTopIndustry
 * are ready-made group resolvers. buildRank stores the page-cache entries listboxs,
 * selectedlistboxid and clickpagecache (the last through createXYVals), and jumpToFullBoard reads
 * them, so it only has data after a build.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ListboxItem;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.business.taxmain.TctsaTaxMainBusiness;
import kd.taxc.tctsa.common.constant.TctsaConstant;
import kd.taxc.tctsa.common.entity.TotalBean;
import kd.taxc.tctsa.common.enums.BooleanEnum;
import kd.taxc.tctsa.common.helper.LevytypeHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.OrgUtils;

public abstract class AbstractRankService implements RankService {

    protected static final String FLEX_PANEL_AP11 = "flexpanelap11";
    protected static final String FLEX_PANEL_AP111 = "flexpanelap111";
    public static final String PIE_CHART_AP = "piechartap";

    /**
     * The index cycles through the shared palette. An item that is last and falls on a multiple of
     * the palette size takes palette entry 1 instead of 0, so it does not repeat the colour of the
     * first item. With 10 colours and 11 items, index 10 gets colour 1. A single item (index 0,
     * last) also gets colour 1.
     */
    protected String getColor(int idx, boolean isEnd) {
        List<String> colors = TctsaConstant.getColors();
        if (idx % colors.size() == 0 && isEnd) {
            return colors.get(1);
        }
        return colors.get(idx % colors.size());
    }

    @Override
    public void buildRank(IFormView view, ArrayList<ListboxItem> items, String selectedId) {
        cacheListBox(items, view);
        view.getPageCache().put("selectedlistboxid", selectedId);
        // getQFilter throws unless a parent view and both dates exist, so the filter passed to
        // addOrgIdsFilter here is not null.
        QFilter qFilter = getQFilter(view);
        QFilter baseDataQFilter = getBaseDataQFilter(view);
        addOrgIdsFilter(qFilter, OrgUtils.getTaxOrgListHasPermission(baseDataQFilter));
        DynamicObjectCollection tjsjbInfos = getTjsjbRecords(qFilter);
        // Tax mains are looked up only for orgs that actually have records, and they are further
        // narrowed by the subclass's base-data filter.
        QFilter taxmainQFilter = new QFilter("orgid", "in", tjsjbInfos.stream().map(v -> v.getLong("org")).distinct().collect(Collectors.toList()));
        DynamicObjectCollection taxmains = QueryServiceHelper.query(TctsaTaxMainBusiness.TCTB_TAX_MAIN, "orgid,orgattr.fbasedataid,codeandname", taxmainQFilter.and(baseDataQFilter).toArray());
        Map<String, DynamicObject> key2InfoMap = getKey2InfoMap();
        Map<String, List<Long>> key2OrgIDsMap = new HashMap<>();
        Map<String, String> key2NameMap = new HashMap<>();
        // Tax mains for which findGroup returns null are dropped, so their orgs' records never
        // count toward any group. Groups are keyed by label id, and the name map supplies the
        // display names.
        for (DynamicObject taxmain : taxmains) {
            DynamicObject group = findGroup(taxmain, key2InfoMap);
            if (null != group) {
                key2OrgIDsMap.computeIfAbsent(group.getString("id"), k -> new ArrayList<>()).add(taxmain.getLong("orgid"));
                key2NameMap.put(group.getString("id"), group.getString("name"));
            }
        }
        List<String> keys = new ArrayList<>();
        List<BigDecimal> vals = new ArrayList<>();
        createXYVals(tjsjbInfos, key2OrgIDsMap, key2NameMap, keys, vals, view);
        setChartShowOrHide(view, keys);
        drawCharts(view, keys, vals);
    }

    protected abstract DynamicObject findGroup(DynamicObject taxmain, Map<String, DynamicObject> key2InfoMap);

    protected Map<String, DynamicObject> getKey2InfoMap() {
        // Loads every label info row keyed by id. Collectors.toMap throws if an id appears twice.
        return QueryServiceHelper.query("t_tctb_label_info", "id,name,group.longnumber", null).stream().collect(Collectors.toMap(v -> v.getString("id"), v -> v));
    }

    private void drawCharts(IFormView view, List<String> keys, List<BigDecimal> vals) {
        // One item per key with its colour, shared by both charts. The bar chart uses a value x
        // axis and a category y axis, which makes its bars horizontal.
        ItemValue[] items = new ItemValue[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            items[i] = new ItemValue(keys.get(i), vals.get(i), getColor(i, i == keys.size() - 1));
        }
        HistogramChart histogramChart = view.getControl("histogramchartap");
        histogramChart.clearData();
        histogramChart.createXAxis("", AxisType.value);
        histogramChart.createYAxis("", AxisType.category).setCategorys(keys);
        histogramChart.createSeries("").setData(items);
        histogramChart.refresh();
        PieChart pieChart = view.getControl(PIE_CHART_AP);
        pieChart.clearData();
        PieSeries pieSeries = pieChart.createPieSeries("");
        pieSeries.setData(items);
        // The pie series exposes no setter for emphasis, so its raw option map is fetched by
        // reflection, and an empty itemStyle is put in for setEmphasisLabel to fill.
        Map<String, Object> values = getValues(pieSeries);
        values.put("itemStyle", new HashMap<>());
        setEmphasisLabel(values);
        pieChart.refresh();
    }

    @Override
    public void jumpToFullBoard(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        String title = getTitle(view);
        parameter.setCaption(title);
        parameter.setFormId("tctsa_board_more");
        parameter.setHasRight(true);
        Map<String, Object> paramsMap = new HashMap<>();
        String clickpagecache = view.getPageCache().get("clickpagecache");
        // clickpagecache is null when the last build found no groups, and in that case only a tip
        // is shown.
        if (EmptyCheckUtils.isEmpty(clickpagecache)) {
            view.showTipNotification(ResManager.loadKDString("暂无数据。", "AbstractRankService_2",
                    "taxc-tctsa-formplugin"));
            return;
        }
        paramsMap.put("clickpagecache", clickpagecache);
        parameter.setCustomParams(paramsMap);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }

    private String getTitle(IFormView view) {
        String selectedlistboxid = view.getPageCache().get("selectedlistboxid");
        List<ListboxItem> listboxs = SerializationUtils.fromJsonStringToList(view.getPageCache().get("listboxs"), ListboxItem.class);
        // Finds the cached listbox item whose id matches the selected id. Both values come from
        // buildRank, and a matching item is expected to exist.
        return listboxs.stream().filter(v -> selectedlistboxid.equalsIgnoreCase(v.getId())).findFirst().get().getContent();
    }

    protected void createXYVals(DynamicObjectCollection tjsjbInfos, Map<String, List<Long>> key2OrgIDsMap, Map<String, String> key2NameMap, List<String> keys, List<BigDecimal> vals, IFormView view) {
        // The beans arrive sorted by total in descending order, and all of them are cached for the
        // full board, not only the top ones.
        List<TotalBean> totalBeanList = getTotalBeans(tjsjbInfos, key2OrgIDsMap, key2NameMap);
        //缓存查看更多数据
        setClickPageCache(totalBeanList, view);
        int top = getTop();

        // Keeps at most getTop() groups. With 15 groups and a top of 10, indices 9 down to 0 are
        // added.
        int maxIndex = totalBeanList.size() > top ? top : totalBeanList.size();
        //总数默认显示全部
        BigDecimal totalAmount = totalBeanList.stream().map(TotalBean::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
        // Adding in reverse leaves keys and vals in ascending order with the largest group last.
        // Values are divided by 10000 to two decimals, so 1234567 becomes about 123.46.
        for (int i = (maxIndex - 1); i >= 0; i--) {

            keys.add(totalBeanList.get(i).getName());
            BigDecimal sub = BigDecimalUtil.divideObject(totalBeanList.get(i).getTotal(), new BigDecimal(10000), 2);
            vals.add(sub);
        }
        setTotalAmount(totalAmount, view);

    }

    /**
     * Default size of the ranking. Subclasses can override it.
     */
    protected int getTop() {
        return 10;
    }

    private void setTotalAmount(BigDecimal totalAmount, IFormView view) {
        // Writes the total in units of ten thousand to the total field. Any exception is
        // swallowed, so the charts are still drawn.
        try {
            view.getModel().setValue("total", BigDecimalUtil.divideObject(totalAmount, new BigDecimal(10000), 2));
        } catch (Exception ignored) {
        }
    }

    protected void setClickPageCache(List<TotalBean> totalBeanList, IFormView view) {
        // Stores null for an empty list, which jumpToFullBoard treats as no data.
        view.getPageCache().put("clickpagecache", EmptyCheckUtils.isEmpty(totalBeanList) ? null : SerializationUtils.toJsonString(totalBeanList));
    }

    protected void setChartShowOrHide(IFormView view, List<String> keys) {
        // With no groups, the bar chart, both panels and the query-more control are hidden and a
        // tip asks for other filters. The pie chart is not in this list.
        if (EmptyCheckUtils.isEmpty(keys)) {
            view.setVisible(Boolean.FALSE, new String[]{"histogramchartap", FLEX_PANEL_AP11, FLEX_PANEL_AP111, "querymore"});
            view.showTipNotification(ResManager.loadKDString("暂无统计数据，请重新选择过滤条件。", "AbstractRankService_5", "taxc-tctsa-formplugin"));
            return;
        }
        view.setVisible(Boolean.TRUE, new String[]{"histogramchartap", FLEX_PANEL_AP11, FLEX_PANEL_AP111, "querymore"});
    }

    protected DynamicObject findBanKuai(DynamicObject taxmain, Map<String, DynamicObject> key2InfoMap) {

        // Maps the tax main's org attribute to a label. The label counts only if its group long
        // number contains biz-segment.
        String orgattrid = taxmain.getString("orgattr.fbasedataid");

        if (EmptyCheckUtils.isEmpty(orgattrid)) {
            return null;
        }
        DynamicObject attr = key2InfoMap.get(orgattrid);

        if (null == attr) {
            return null;
        }

        String longNumber = attr.getString("group.longnumber");
        if (EmptyCheckUtils.isEmpty(longNumber)) {
            return null;
        }
        if (longNumber.contains("biz-segment")) {
            return attr;
        }
        return null;
    }

    protected DynamicObject findTopIndustry(DynamicObject taxmain, Map<String, DynamicObject> key2InfoMap) {

        // Resolves the tax main's industry code to its top level. A long number without a dot is
        // itself the top, and for a long number such as A.01.02 the map is searched with the first
        // segment A. This needs a map that has a longnumber field and entries under those keys;
        // the default getKey2InfoMap selects neither.
        String codeandnameid = taxmain.getString("codeandname");

        if (EmptyCheckUtils.isEmpty(codeandnameid)) {
            return null;
        }
        DynamicObject codeandname = key2InfoMap.get(codeandnameid);

        if (null == codeandname) {
            return null;
        }

        String longNumber = codeandname.getString("longnumber");

        if (EmptyCheckUtils.isEmpty(longNumber)) {
            return null;
        }

        if (!longNumber.contains(".")) {
            return codeandname;
        }
        String[] longnumberarr = longNumber.split("\\.");
        return key2InfoMap.get(longnumberarr[0]);

    }

    protected DynamicObjectCollection getTjsjbRecords(QFilter qFilter) {

        // Adds taxationsys = 1 and the levy-type condition to the caller's filter object itself,
        // so the caller's filter changes too.
        if (qFilter != null) {

            qFilter.and("taxationsys", "=", 1L);
            qFilter.and(LevytypeHelper.getLevytype());
        }

        return QueryServiceHelper.query("tctb_tjsjb", "id,org,skssqq,skssqz,taxtype,bqybtse", new QFilter[]{qFilter});
    }

    /**
     * For each group, sums the amounts of records whose org is in the group's org list, skips null
     * amounts, and collects the ids of the counted records. With orgs [1, 2] and records (org 1,
     * 100), (org 2, null) and (org 3, 50), the total is 100 with one id. The work grows with
     * groups times records.
     */
    protected List<TotalBean> getTotalBeans(DynamicObjectCollection tjsjbInfos, Map<String, List<Long>> key2OrgIDsMap, Map<String, String> key2NameMap) {
        return key2OrgIDsMap.entrySet().stream().map(entry -> {

            BigDecimal total = BigDecimal.ZERO;
            List<Long> pkids = new ArrayList<>(100);
            for (DynamicObject tjsjb : tjsjbInfos) {
                if (entry.getValue().contains(tjsjb.getLong("org")) && null != tjsjb.getBigDecimal("bqybtse")) {
                    total = BigDecimalUtil.addObject(total, tjsjb.getBigDecimal("bqybtse"));
                    pkids.add(tjsjb.getLong("id"));
                }
            }
            return new TotalBean(entry.getKey(), key2NameMap.get(entry.getKey()), total, pkids);
        }).sorted(Comparator.comparing(TotalBean::getTotal).reversed()).collect(Collectors.toList());

    }

    protected void addOrgIdsFilter(QFilter qFilter, DynamicObjectCollection orgs) {

        // Changes qFilter in place by adding an org-in-list condition built from the distinct
        // orgid values.
        qFilter.and(new QFilter("org", "in", orgs.stream().map(v -> v.getLong("orgid")).distinct().collect(Collectors.toList())));

    }

    @Override
    public QFilter getBaseDataQFilter(IFormView view) {
        // The default of null means no area, segment or industry restriction. Subclasses usually
        // override it through doGetBaseDataQFilter.
        return null;
    }

    protected QFilter doGetBaseDataQFilter(IFormView view, String modelFlag, String queryField) {
        // Reads a multi-basedata field on the parent view. It returns null when the field is
        // empty, otherwise an in-filter on queryField with the distinct selected ids.
        DynamicObjectCollection areas = (DynamicObjectCollection) view.getParentView().getModel().getValue(modelFlag);
        return EmptyCheckUtils.isEmpty(areas) ? null : new QFilter(queryField, "in", areas.stream().map(v -> v.getDynamicObject("fbasedataid").get("id")).distinct().collect(Collectors.toList()));
    }

    protected void setEmphasisLabel(Map<String, Object> values) {
        // Expects an itemStyle map already present in values, as drawCharts puts in. On hover it
        // shows a bold 24-size label and hides the label line.
        Map<String, Object> itemStyle = (Map<String, Object>) values.get("itemStyle");
        Map<String, Object> emphasisMap = new HashMap<>();
        Map<String, Object> labelMap = new HashMap<>();
        Map<String, Object> textStyleMap = new HashMap<>();
        textStyleMap.put("fontSize", "24");
        textStyleMap.put("fontWeight", "bold");
        labelMap.put("show", Boolean.TRUE);
        labelMap.put("textStyle", textStyleMap);
        emphasisMap.put("label", labelMap);
        Map<String, Object> labelLineMap = new HashMap<>();
        labelLineMap.put("show", Boolean.FALSE);
        emphasisMap.put("labelLine", labelLineMap);
        itemStyle.put("emphasis", emphasisMap);
    }

    protected Map<String, Object> getValues(PieSeries series) {
        try {
            // Calls the non-public getValues of kd.bos.form.chart.Series through reflection to
            // reach the series' option map. Any failure yields null.
            Class<?> clazz = Class.forName("kd.bos.form.chart.Series");
            Method getValues = clazz.getDeclaredMethod("getValues");
            AccessibleObject.setAccessible(new AccessibleObject[]{getValues}, true);
            return (Map<String, Object>) getValues.invoke(series, (Object[]) null);
        } catch (Exception e) {
        }
        return null;
    }

    protected DynamicObject findArea(DynamicObject taxmain, Map<String, DynamicObject> key2InfoMap) {

        String orgattrid = taxmain.getString("orgattr.fbasedataid");

        if (EmptyCheckUtils.isEmpty(orgattrid)) {
            return null;
        }
        DynamicObject attr = key2InfoMap.get(orgattrid);

        if (null == attr) {
            return null;
        }

        String longNumber = attr.getString("group.longnumber");
        if (EmptyCheckUtils.isEmpty(longNumber)) {
            return null;
        }
        if (longNumber.contains("regulated_areas")) {
            return attr;
        }
        return null;
    }

    protected void cacheListBox(ArrayList<ListboxItem> items, IFormView view) {
        // Stored as JSON so that getTitle can read the captions back later.
        view.getPageCache().put("listboxs", SerializationUtils.toJsonString(items));
    }

    protected QFilter getQFilter(IFormView view) {
        IFormView parentView = view.getParentView();
        if (null == parentView) {
            throw new KDBizException(ResManager.loadKDString("不存在父页面",
                    "AbstractRankService_6", "taxc-tctsa-formplugin"));
        }

        Object startdate = parentView.getModel().getValue("startdate");
        Object enddate = parentView.getModel().getValue("enddate");
        if (!EmptyCheckUtils.isEmpty(startdate) && !EmptyCheckUtils.isEmpty(enddate)) {
            // Widens the period to whole months: record periods must start on or after the first
            // day of the start month and end on or before the last day of the end month.
            QFilter qFilter = new QFilter("skssqq", ">=", DateUtils.getFirstDateOfMonth((Date) startdate));
            QFilter endFilter = new QFilter("skssqz", "<=", DateUtils.getLastDateOfMonth2((Date) enddate));
            qFilter.and(endFilter);
            try {
                // Uses the tax types selected on the parent, or else every enabled tax category.
                // If this step throws, the filter keeps only the date range.
                QFilter taxtypeQF = doGetBaseDataQFilter(view, "taxtype", "taxtype");
                if (null != taxtypeQF) {
                    qFilter.and(taxtypeQF);
                } else {
                    DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bd_taxcategory", "id", new QFilter[]{new QFilter("enable", "=", BooleanEnum.YES.getCode())});
                    qFilter.and(new QFilter("taxtype", "in", Arrays.stream(dynamicObjects).map(v -> v.getLong("id")).collect(Collectors.toList())));
                }
            } catch (Exception ignored) {
            }
            return qFilter;
        }
        throw new KDBizException(ResManager.loadKDString("查询范围不正确。",
                "AbstractRankService_7", "taxc-tctsa-formplugin"));

    }
}
