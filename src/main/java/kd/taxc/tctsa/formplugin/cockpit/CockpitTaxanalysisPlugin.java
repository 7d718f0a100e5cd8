/*
 * Draws a cockpit card that charts monthly payable tax in one of two ways, chosen from a two-item
 * list box: a trend line over at most six months, or a bar chart of this year against last year
 * with a growth line. The date range, tax types and permission context are read from the parent
 * view's model and page cache. Each redraw queries tax statistics rows and sums their amounts into
 * ordered month buckets keyed by the month of skssqz, then divides the sums by 10000 for display.
 * While summing, the row ids for each month are serialized into this page's cache, so that a later
 * click on a point or bar can find the month and open a detail report with those ids. The tabType
 * cache entry, written on every redraw, tells the details control which full-size analysis form to
 * open.
 */
package kd.taxc.tctsa.formplugin.cockpit;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ListboxItem;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.business.tjsjb.TjsjbBusiness;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.helper.LevytypeHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.OrgUtils;
import kd.taxc.tctsa.common.util.StringUtil;
import kd.taxc.tctsa.formplugin.board.helper.ServiceFactory;

/**
 * 驾驶舱税金分析：趋势图、同比图
 */
public class CockpitTaxanalysisPlugin extends AbstractFormPlugin implements ListboxClickListener {
    /* listbox 控件ID */
    private static final String LISTBOXAP = "listboxap";
    /**
     * Shared margin width, used for the left and right margins of both charts and for the top
     * margin of the trend chart.
     */
    private static final String POSITION_VALUE = "30px";


    /**
     * List box item ids. initChart treats TREND as the trend chart and any other id as the
     * year-over-year chart, and showForm chooses its form id the same way.
     */
    private static final String TREND = "1";
    private static final String TONGBI = "2";
    /**
     * Form ids that the details control opens in a modal, picked from the cached tabType.
     */
    private static final String TREND_METADATA = "tctsa_single_trend";
    private static final String TONGBI_METADATA = "tctsa_single_tongbi";
    /**
     * Key of the details control. It receives click events and is hidden together with both charts
     * when the permission check finds no permitted org.
     */
    private static final String QUERYDETAILS = "querydetails";

    private static final String POINTLINECHARTAP = "pointlinechartap";
    private static final String HISTOGRAMCHARTAP = "histogramchartap";
    /**
     * Axis unit labels keyed by a code. createLine reads the entry under "3" to name the value
     * axis of the trend chart.
     */
    private static final Map<String, String> RMB_UNIT = new HashMap<>();
    /**
     * Set by getQFilter on every query and read right after it to decide whether the chart being
     * drawn is shown. It stays true until the first permission check runs.
     */
    private boolean hasRight = true;
    static {
        // The label is the localized unit text wrapped in full-width parentheses, the same string
        // that drawTongbiChart builds inline for the bar chart.
        RMB_UNIT.put("3", String.format("（%1$s）", ResManager.loadKDString("万元","CockpitTaxanalysisPlugin_0","taxc-tctsa-formplugin")));
    }

    /**
     * Fills the list box with the two chart types and draws the trend chart once. The card
     * therefore opens on the trend view, with tabType cached before any click.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Listbox listboxap = getControl(LISTBOXAP);

        ArrayList<ListboxItem> items = new ArrayList<>();
        items.add(new ListboxItem(TREND, ResManager.loadKDString("趋势图","CockpitTaxanalysisPlugin_1","taxc-tctsa-formplugin")));
        items.add(new ListboxItem(TONGBI, ResManager.loadKDString("同比图","CockpitTaxanalysisPlugin_2","taxc-tctsa-formplugin")));
        listboxap.addItems(items);
        //默认展示趋势图
        initChart(TREND);
    }


    /**
     * Redraws using the clicked item id. Any id other than TREND falls through to the
     * year-over-year chart.
     */
    @Override
    public void listboxClick(ListboxEvent evt) {
        String itemId = evt.getItemId();
        initChart(itemId);
    }

    /**
     * Both charts and the details control send their clicks to click(), which tells them apart by
     * control key. The list box sends its clicks to listboxClick.
     */
    @Override
    public void registerListener(EventObject e) {
        Listbox listbox = getControl(LISTBOXAP);
        listbox.addListboxClickListener(this);
        PointLineChart chart = getControl(POINTLINECHARTAP);
        chart.addClickListener(this);
        HistogramChart histogramChart = this.getView().getControl(HISTOGRAMCHARTAP);
        histogramChart.addClickListener(this);
        addClickListeners(QUERYDETAILS);
    }

    private void initChart(String type) {
        // The chosen type is cached before the dates are read, so the details control follows the
        // selected tab even if reading the range throws below.
        getPageCache().put("tabType", type);
        // Both dates come from the parent view and are snapped to whole months. An empty date
        // raises KDBizException before any query runs.
        Date startDate = getStartDate();
        Date endDate = getEndDate();
        if (TREND.equalsIgnoreCase(type)) {
            initTrendChart(startDate, endDate);
        } else {
            initYoYChart(startDate, endDate);
        }
    }

    /**
     * 构建趋势图
     */
    private void initTrendChart(Date startDate, Date endDate) {
        // The query must run before the visibility calls below, because getQFilter, reached
        // through getStatisticTaxData, is what sets hasRight.
        DynamicObjectCollection dataCollection = getStatisticTaxData(startDate, endDate);
        // 构建统计区间金额 Map 结构
        Map<String, BigDecimal> monthAmountMap = initAmountMap(isLessSixMonth(startDate, endDate) ? startDate : DateUtils.getFirstDateOfMonth(DateUtils.addMonth(endDate, -5)), endDate);
        // 存储每个月涉及的主表 ID key为月份 value为当月主表ID集合
        Map<String, List<Long>> monthAndDataIdsMap = new HashMap<>(6);
        // The buckets built above span the whole range when it covers at most six months, and
        // otherwise only the last six: for a range ending in December, addMonth(-5) gives July, so
        // the buckets run from July through December. setAmount adds only rows whose skssqz month
        // is one of these keys, so older rows in the result are ignored.
        setAmount(monthAmountMap, dataCollection, monthAndDataIdsMap, "skssqz", "bqybtse", "id");
        // An empty id map is cached as null, and the point click handler checks for that before
        // deserializing.
        getPageCache().put("currentpagecache", EmptyCheckUtils.isEmpty(monthAndDataIdsMap) ? null : SerializationUtils.toJsonString(monthAndDataIdsMap));
        // 绘制图表
        PointLineChart chart = this.getControl(POINTLINECHARTAP);
        // Clearing removes series left over from an earlier draw. drawTrendChart clears again
        // before adding its own series.
        chart.clearData();
        this.getView().setVisible(false, HISTOGRAMCHARTAP);
        // Only one chart is visible at a time, and the active one is shown only when the
        // permission check in getQFilter passed.
        this.getView().setVisible(hasRight, POINTLINECHARTAP);
        drawTrendChart(monthAmountMap, chart);
    }

    /**
     * 构建同比图
     */
    private void initYoYChart(Date startDate, Date endDate) {
        // 同比开始日期
        startDate = getTongbiStart(startDate, endDate);
        //上期开始日期
        Date preStartDate = DateUtils.addYear(startDate, -1);
        // One query covers both periods, from a year before the comparison start through the end
        // date, and the two windows are then cut from the result in memory. getTongbiStart keeps
        // the current window inside the end date's year and at most six months long.
        DynamicObjectCollection dataCollection = getStatisticTaxData(preStartDate, endDate);
        // 本期数据
        Date finalStartDate = startDate;
        // startDate was reassigned above, so the lambda needs this effectively final copy. A row
        // counts for the current window only when its whole period, skssqq through skssqz, lies
        // inside the window, so a row whose period starts before finalStartDate is left out here.
        List<DynamicObject> curPeriodData = dataCollection.stream().filter(p -> p.getDate("skssqq").compareTo(finalStartDate) >= 0 && p.getDate("skssqz").compareTo(endDate) <= 0).collect(Collectors.toList());
        // 上期结束日期
        Date preEndDate = DateUtils.getLastDateOfMonth2(DateUtils.addYear(endDate, -1));
        // 上期数据
        List<DynamicObject> prePeriodData = dataCollection.stream().filter(p -> p.getDate("skssqq").compareTo(preStartDate) >= 0 && p.getDate("skssqz").compareTo(preEndDate) <= 0).collect(Collectors.toList());
        // 初始化本期统计区间金额 Map 结构
        Map<String, BigDecimal> curPeriodMonthAmountMap = initAmountMap(startDate, endDate);
        // 初始化上期同期金额 Map 结构
        Map<String, BigDecimal> prePeriodMonthAmountMap = initAmountMap(preStartDate, preEndDate);
        // 本期每个月涉及的主表ID Map 结构  key为月份 value为当月主表ID集合
        Map<String, List<Long>> curPeriodMonthDataIdsMap = new HashMap<>(32);
        // 上期每个月涉及的主表ID Map 结构  key为月份 value为当月主表ID集合
        Map<String, List<Long>> prePeriodMonthDataIdsMap = new HashMap<>(32);
        // Both periods are summed by the month of skssqz into maps with the same number of months,
        // which drawTongbiChart pairs by position.
        setAmount(curPeriodMonthAmountMap, curPeriodData, curPeriodMonthDataIdsMap, "skssqz", "bqybtse", "id");
        setAmount(prePeriodMonthAmountMap, prePeriodData, prePeriodMonthDataIdsMap, "skssqz", "bqybtse", "id");
        // The two id maps are cached under separate keys. The bar click handler picks one by
        // comparing the year of the clicked series with the end date's year.
        getPageCache().put("tongbicurrentpagecache", EmptyCheckUtils.isEmpty(curPeriodMonthDataIdsMap) ? null : SerializationUtils.toJsonString(curPeriodMonthDataIdsMap));
        getPageCache().put("previouspagecache", EmptyCheckUtils.isEmpty(prePeriodMonthDataIdsMap) ? null : SerializationUtils.toJsonString(prePeriodMonthDataIdsMap));
        HistogramChart customChart = this.getControl(HISTOGRAMCHARTAP);
        customChart.clearData();
        this.getView().setVisible(false, POINTLINECHARTAP);
        this.getView().setVisible(hasRight, HISTOGRAMCHARTAP);
        // endDate supplies the year used to name both bar series.
        drawTongbiChart(curPeriodMonthAmountMap, prePeriodMonthAmountMap, customChart, endDate);
    }

    /**
     * 获取统计表数据
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @return 查询结果集
     */
    private DynamicObjectCollection getStatisticTaxData(Date startDate, Date endDate) {
        // getQFilter throws on empty dates. As a side effect, it also updates hasRight and adds
        // the org restriction.
        QFilter filter = getQFilter(startDate, endDate);
        List<Long> taxTypeIds = getFinalTypeList();
        // Before TjsjbBusiness runs the query, rows are further limited to the selected tax types
        // and to the condition returned by LevytypeHelper.
        filter = filter.and(new QFilter("taxtype", "in", taxTypeIds)).and(LevytypeHelper.getLevytype());
        return TjsjbBusiness.getTaxAnalysisData(filter);
    }

    /**
     * Builds all three month maps and all three id caches in one pass. It queries tctb_tjsjb
     * directly for the current range and for the same range a year earlier, then draws whichever
     * chart type is requested. It filters only by period, org permission and tax type, with no
     * levy-type condition.
     */
    private void initChat(String type) {
        getPageCache().put("tabType", type);
        Date startDate = getStartDate();
        Date endDate = getEndDate();

        Boolean isLess6 = isLessSixMonth(startDate, endDate);
        //同比开始时间，最多取最近6个月且不跨年
        Date tongbiStart = getTongbiStart(startDate, endDate);
        QFilter currentqFilter = getQFilter(startDate, endDate);
        // The previous-year filter shifts both bounds back one year. Each getQFilter call reruns
        // the permission check and rewrites hasRight.
        QFilter previousqFilter = getQFilter(DateUtils.addYear(startDate, -1), DateUtils.addYear(endDate, -1));


        Map<String, BigDecimal> currentAmountMap = initAmountMap(isLess6 ? startDate : DateUtils.getFirstDateOfMonth(DateUtils.addMonth(endDate, -5)), endDate);
        Map<String, BigDecimal> tongbiCurrentAmountMap = initAmountMap(tongbiStart, endDate);
        Map<String, BigDecimal> previousAmountMap = initAmountMap(DateUtils.addYear(tongbiStart, -1), DateUtils.addYear(endDate, -1));

        List<Long> finalTypeList = getFinalTypeList();
        QFilter typeFilter = new QFilter("taxtype", "in", finalTypeList);
        currentqFilter = currentqFilter.and(typeFilter);
        previousqFilter = previousqFilter.and(typeFilter);

        DynamicObjectCollection currenttjsjbInfos = QueryServiceHelper.query("tctb_tjsjb", "id,org,skssqq,skssqz,taxtype,bqybtse", new QFilter[]{currentqFilter});
        DynamicObjectCollection previoustjsjbInfos = QueryServiceHelper.query("tctb_tjsjb", "id,org,skssqq,skssqz,taxtype,bqybtse", new QFilter[]{previousqFilter});

        Map<String, List<Long>> currentpkids = new HashMap<>(32);
        Map<String, List<Long>> tongbiCurrentpkids = new HashMap<>(32);
        Map<String, List<Long>> previouspkids = new HashMap<>(32);

        setAmount(currentAmountMap, currenttjsjbInfos, currentpkids, "skssqz", "bqybtse", "id");
        // The same current-range rows feed two maps: the trend map over the last six months, and
        // the comparison map starting at tongbiStart. setAmount skips rows outside each map's
        // months.
        setAmount(tongbiCurrentAmountMap, currenttjsjbInfos, tongbiCurrentpkids, "skssqz", "bqybtse", "id");
        setAmount(previousAmountMap, previoustjsjbInfos, previouspkids, "skssqz", "bqybtse", "id");
        getPageCache().put("currentpagecache", EmptyCheckUtils.isEmpty(currentpkids) ? null : SerializationUtils.toJsonString(currentpkids));
        getPageCache().put("tongbicurrentpagecache", EmptyCheckUtils.isEmpty(tongbiCurrentpkids) ? null : SerializationUtils.toJsonString(tongbiCurrentpkids));
        getPageCache().put("previouspagecache", EmptyCheckUtils.isEmpty(previouspkids) ? null : SerializationUtils.toJsonString(previouspkids));
        PointLineChart chart = this.getControl(POINTLINECHARTAP);
        HistogramChart customchart = this.getControl(HISTOGRAMCHARTAP);

        if (TREND.equalsIgnoreCase(type)) {
            chart.clearData();
            this.getView().setVisible(false, HISTOGRAMCHARTAP);
            this.getView().setVisible(hasRight, POINTLINECHARTAP);
            drawTrendChart(currentAmountMap, chart);
        } else {
            customchart.clearData();
            this.getView().setVisible(false, POINTLINECHARTAP);
            this.getView().setVisible(hasRight, HISTOGRAMCHARTAP);
            drawTongbiChart(tongbiCurrentAmountMap, previousAmountMap, customchart, endDate);
        }
    }

    /**
     * 判断查询起始时间是否在半年内
     *
     * @param startDate
     * @param endDate
     * @return
     */
    private Boolean isLessSixMonth(Date startDate, Date endDate) {
        // Returns true when DateUtils reports a month difference of 5 or less, negative values
        // included, and false for 6 or more.
        int month = DateUtils.getMonthDiff(startDate, endDate);
        Boolean isLess6 = false;
        if (month <= 5) {
            isLess6 = true;
        } else {
            isLess6 = false;
        }
        return isLess6;
    }

    /*
        获取同比起始时间
     */
    private Date getTongbiStart(Date startDate, Date endDate) {
        // A range within one year keeps its start if it is short, and otherwise uses the last six
        // months. Across years, the window never reaches back past January 1 of the end year. With
        // a start in the previous November and an end in March, the start becomes January 1 and
        // the window covers January to March. With an end in September, it becomes April 1, six
        // months back.
        if (DateUtils.getYearOfDate(startDate) == DateUtils.getYearOfDate(endDate)) {//同一年
            Boolean isLess6 = isLessSixMonth(startDate, endDate);
            if (isLess6) {
                return startDate;
            } else {
                return DateUtils.getFirstDateOfMonth(DateUtils.addMonth(endDate, -5));
            }
        } else {//不同年
            Boolean isLess6 = isLessSixMonth(DateUtils.getFirstDateOfYear(endDate), endDate);
            if (isLess6) {
                return DateUtils.getFirstDateOfYear(endDate);
            } else {
                return DateUtils.getFirstDateOfMonth(DateUtils.addMonth(endDate, -5));
            }
        }
    }


    /**
     * 绘制同比图
     *
     * @param currentAmountMap
     * @param previousAmountMap
     * @param customchart
     */
    private void drawTongbiChart(Map<String, BigDecimal> currentAmountMap, Map<String, BigDecimal> previousAmountMap, HistogramChart customchart, Date endDate) {
        // Categories run from oldest to newest because initAmountMap builds a LinkedHashMap in
        // month order.
        List<String> categorys = currentAmountMap.entrySet().stream().map(e -> e.getKey()).collect(Collectors.toList());
        // Amounts are shown in units of ten thousand, rounded half up to two places; for example,
        // 123456.78 becomes 12.35.
        List<BigDecimal> currentValues = currentAmountMap.entrySet().stream().map(e -> e.getValue().divide(BigDecimal.valueOf(10000L), 2, RoundingMode.HALF_UP)).collect(Collectors.toList());
        // previousValues is read by index alongside currentValues below, so both maps must hold
        // the same number of months in the same order.
        List<BigDecimal> previousValues = previousAmountMap.entrySet().stream().map(e -> e.getValue().divide(BigDecimal.valueOf(10000L), 2, RoundingMode.HALF_UP)).collect(Collectors.toList());

        // isX is false, so this creates the vertical value axis.
        Axis valueAxis = createValueAxis(customchart, String.format("（%1$s）", ResManager.loadKDString("万元","CockpitTaxanalysisPlugin_0","taxc-tctsa-formplugin")), false);
        // The dotted light-grey split lines match the style that createValueAxis gives the value
        // axis of the trend chart.
        Map<String, Object> splitLine = new HashMap<>();
        Map<String, Object> lineStyle = new HashMap<>();
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        valueAxis.setPropValue("splitLine", splitLine);

        // Each yyyy-MM key becomes a localized month label built from characters 5 and 6, so a key
        // ending in -07 passes 7 to the format and drops the leading zero. In the default label
        // the number is followed by a two-character suffix, which the click handler strips before
        // padding the number back to two digits.
        List<String> newCategorys = categorys.stream().map(s -> String.format(ResManager.loadKDString("%s月份","CockpitTaxanalysisPlugin_3","taxc-tctsa-formplugin"), Integer.valueOf(s.substring(5, 7)))).collect(Collectors.toList());

        createCategoryAxis(customchart, "", newCategorys, true);
        // The series are named after the end date's year and the year before. click() takes the
        // first four characters of the clicked series name to decide which cached id map to
        // search. The "1" and "2" flags passed to createHistogramSeries choose each series' bar
        // gradient.
        int year = DateUtils.getYearOfDate(endDate);
        String yearName = String.format(ResManager.loadKDString("%s年","CockpitTaxanalysisPlugin_4","taxc-tctsa-formplugin"), year);
        String previousYearName = String.format(ResManager.loadKDString("%s年","CockpitTaxanalysisPlugin_4","taxc-tctsa-formplugin"), year - 1);
        //柱状系列，历史
        this.createHistogramSeries(customchart, previousYearName, previousValues.toArray(new Number[0]), "1");
        //柱状系列，今年
        this.createHistogramSeries(customchart, yearName, currentValues.toArray(new Number[0]), "2");
        //折线系列，同比变化百分比
        List<BigDecimal> tbchangList = new ArrayList<>(256);
        // Growth for each month is (current - previous) / previous at four decimal places, then
        // multiplied by 100. For example, 12.00 against 10.00 gives 0.2000, plotted as 20.0000. A
        // null result from the BigDecimalUtil helpers is plotted as 0.
        int i = 0;
        for (BigDecimal current : currentValues) {
            BigDecimal growthBigDecimal = BigDecimalUtil.divideObject(BigDecimalUtil.subtractObject(current, previousValues.get(i)), previousValues.get(i), 4, BigDecimal.ROUND_HALF_UP);
            if (growthBigDecimal == null) {
                growthBigDecimal = BigDecimal.ZERO;
            }
            tbchangList.add(growthBigDecimal.multiply(new BigDecimal(100)));
            i++;
        }
        this.createLineSeries(customchart, ResManager.loadKDString("同比增长(%)","CockpitTaxanalysisPlugin_6","taxc-tctsa-formplugin"), tbchangList, "#F57582");
        //设置全局参数
        customchart.setName(new LocaleString(""));
        // The legend sits at the top right in a single horizontal row. refresh is called last,
        // once every axis, series and layout setting is in place.
        customchart.setLegendAlign(XAlign.right, YAlign.top);
        customchart.setLegendPropValue("padding", new Integer[]{0, 30, 0, 35});
        customchart.setMargin(Position.top, "20px");
        customchart.setMargin(Position.right, POSITION_VALUE);
        customchart.setMargin(Position.left, POSITION_VALUE);
        customchart.setShowLegend(true);
        customchart.setShowTooltip(true);
        customchart.setLegendVertical(false);
        customchart.refresh();
    }

    /**
     * 将计税申报表相关数据按月份映射至 Map 中
     *
     * @param amountMap  映射关系
     * @param resultCol  结果集
     * @param pkids       每月涉及的主表ID
     * @param periodField 查询周期字段
     * @param amountField 计税金额
     * @param idField     id字段
     */
    private void setAmount(Map<String, BigDecimal> amountMap, List<DynamicObject> resultCol, Map<String, List<Long>> pkids, String periodField, String amountField, String idField) {
        // Each row's amount goes to the bucket named by the yyyy-MM of its period field. Rows
        // whose month has no bucket are skipped, so the keys made by initAmountMap fix the range
        // of the chart.
        for (DynamicObject object : resultCol) {
            BigDecimal amount = object.getBigDecimal(amountField);
            Date invoiceDate = object.getDate(periodField);
            String dateStr = DateUtils.format(invoiceDate, "yyyy-MM");
            Long id = object.getLong(idField);
            if (amountMap.containsKey(dateStr)) {
                // The id list for a month is created on first use and stored back after the id is
                // added. The running total is rounded to two places after each addition; for
                // example, adding 0.005 to 1.00 stores 1.01.
                List<Long> ids = pkids.getOrDefault(dateStr, new ArrayList<>());
                BigDecimal newAmount = amountMap.get(dateStr).add(amount);
                amountMap.put(dateStr, newAmount.setScale(2, BigDecimal.ROUND_HALF_UP));
                ids.add(id);
                pkids.put(dateStr, ids);
            }
        }
    }

    /**
     * 初始化日期与过滤出计税金额 Map 结构
     *
     * @param startDate 统计区间开始日期
     * @param endDate   统计区间结束日期
     * @return Map<日期, 金额> 日期格式为 yyyy-MM
     */
    private Map<String, BigDecimal> initAmountMap(Date startDate, Date endDate) {
        // Every month between the two dates becomes a yyyy-MM key set to zero, so months with no
        // rows still appear on the axis as 0. The LinkedHashMap keeps the month order returned by
        // DateUtils.
        List<String> monthList = DateUtils.getMonthBetween(startDate, endDate);
        Map<String, BigDecimal> amountMap = new LinkedHashMap<>(monthList.size());
        for (String month : monthList) {
            amountMap.put(month, BigDecimal.ZERO);
        }
        return amountMap;
    }

    /*
        趋势图
     */
    private void drawTrendChart(Map<String, BigDecimal> monthAmountMap, PointLineChart chart) {
        chart.clearData();
        // The month keys are used unchanged as x categories, which is why a point click can look
        // its name up directly in the cached id map.
        List<String> categorys = monthAmountMap.entrySet().stream().map(e -> e.getKey()).collect(Collectors.toList());
        Axis xAxis = createCategoryAxis(chart, ResManager.loadKDString("月份","CockpitTaxanalysisPlugin_7","taxc-tctsa-formplugin"));
        xAxis.setCategorys(categorys);
        // Dividing by 10000 is always exact, and the result is then rounded to two places; for
        // example, 1234567.89 becomes 123.456789 and is shown as 123.46.
        List<BigDecimal> outputValues = monthAmountMap.entrySet().stream().map(e -> e.getValue().divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_HALF_UP)).collect(Collectors.toList());
        this.createLine(chart, outputValues);
        chart.setLegendAlign(XAlign.right, YAlign.top);
        chart.setLegendVertical(false);
        // There is only one series, so the legend is hidden even though its alignment is set.
        chart.setShowLegend(false);
        chart.setMargin(Position.top, POSITION_VALUE);
        chart.setMargin(Position.right, POSITION_VALUE);
        chart.setMargin(Position.left, POSITION_VALUE);
        chart.setMargin(Position.bottom, "0px");
        chart.setName(new LocaleString(ResManager.loadKDString("","CockpitTaxanalysisPlugin_8", "taxc-tctsa-formplugin")));
        chart.setTitleAlign(XAlign.left, YAlign.top);
        chart.refresh();
    }

    private void createLine(PointLineChart chart, List<BigDecimal> outputValues) {
        List<BigDecimal> lineData = new ArrayList<>(100);
        // The value axis is created before the series and named with the unit label stored under
        // "3" in RMB_UNIT. The values are copied in their original order.
        createValueAxis(chart, RMB_UNIT.get("3"));
        outputValues.forEach(output ->
                lineData.add(output)
        );
        this.createLineSeries(chart, ResManager.loadKDString("纳税总额","CockpitTaxanalysisPlugin_9","taxc-tctsa-formplugin"), lineData, "#9EB8FF");
    }

    /**
     * Adds a named, coloured line to the trend chart. The HistogramChart overload below does the
     * same for the growth line on the bar chart.
     */
    private void createLineSeries(PointLineChart pointLineChart, String name, List<BigDecimal> values, String color) {
        //支持自定义颜色
        LineSeries lineSeries = pointLineChart.createLineSeries(name);
        lineSeries.setItemColor(color);
        lineSeries.setData(values.toArray(new Number[0]));
    }

    /*
        折线图
     */
    private void createLineSeries(HistogramChart customchart, String name, List<BigDecimal> values, String color) {
        //支持自定义颜色

        LineSeries lineSeries = customchart.createLineSeries(name);
        lineSeries.setItemColor(color);
        lineSeries.setData(values.toArray(new Number[0]));
    }

    private Axis createCategoryAxis(PointLineChart pointLineChart, String name) {
        // The x axis has no tick marks, places its name at the end of the axis with a gap of 5 and
        // zero name padding, and draws its line in grey.
        Axis axis = pointLineChart.createXAxis(name, AxisType.category); // 创建x轴

        axis.setPropValue("nameLocation", "end");
        axis.setPropValue("position", "bottom");
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        axis.setPropValue("nameGap", "5");
        Map map = new HashMap<>();
        int[] padding = {0, 0, 0, 0};
        map.put("padding", padding);
        axis.setPropValue("nameTextStyle", map);
        setLineColor(axis, "#999999");
        return axis;
    }

    private Axis createValueAxis(PointLineChart pointLineChart, String name) {
        // Besides styling the axis, this switches on tooltips for the whole chart.
        Axis axis = pointLineChart.createYAxis(name, AxisType.value); // 创建y轴
        Map<String, Object> splitLine = Maps.newHashMap();
        Map<String, Object> lineStyle = Maps.newHashMap();
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");

        splitLine.put("lineStyle", lineStyle);

        axis.setPropValue("splitLine", splitLine);
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        Map map = new HashMap<>();
        int[] padding = {0, 0, 0, -20};
        map.put("padding", padding);
        axis.setPropValue("nameTextStyle", map);

        setLineColor(axis, "#999999");

        pointLineChart.setShowTooltip(true);

        return axis;
    }

    /*
        x轴或者y轴
     */
    private Axis createValueAxis(HistogramChart histogramChart, String name, boolean isX) {
        // drawTongbiChart passes false, which takes the y branch. Tick marks are hidden, and the
        // name padding puts the unit label to the left.
        Axis axis = null;
        if (isX) {
            axis = histogramChart.createXAxis(name, AxisType.value);
        } else {
            axis = histogramChart.createYAxis(name, AxisType.value);
        }
        axis.setPropValue("nameGap", "5");
        Map map = new HashMap();
        int[] padding = {0, 0, 2, -20};
        map.put("padding", padding);
        axis.setPropValue("nameTextStyle", map);
        //刻度线
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("interval", 0);
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);
        setLineColor(axis, "#999999");
        return axis;
    }

    /*
        设置轴线颜色
     */
    private void setLineColor(Axis axis, String color) {
        // The colour is stored under axisLine.lineStyle.color in the axis property map. Every axis
        // built in this class uses it with the same grey.
        Map<String, Object> axisLineMap = new HashMap<>();
        Map<String, Object> lineStyleMap = new HashMap<>();
        lineStyleMap.put("color", color);
        axisLineMap.put("lineStyle", lineStyleMap);

        axis.setPropValue("axisLine", axisLineMap);
    }

    /**
     * Categories are set from dimensions in the order given. drawTongbiChart passes its month
     * labels on the x axis. Split lines are light grey, with no dotted type set here.
     */
    private Axis createCategoryAxis(HistogramChart histogramChart, String name, List<String> dimensions, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = histogramChart.createXAxis(name, AxisType.category); // 创建x轴
        } else {
            axis = histogramChart.createYAxis(name, AxisType.category); // 创建y轴

        }
        axis.setCategorys(dimensions); // 设置轴类目
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        Map<String, Object> splitLine = new HashMap<>();
        Map<String, Object> lineStyle = new HashMap<>();

        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);

        axis.setPropValue("splitLine", splitLine);
        setLineColor(axis, "#999999");
        histogramChart.setShowTooltip(true);
        return axis;
    }

    /**
     * 提供单柱系列
     *
     * @param histogramChart
     * @param name
     * @param values
     */
    private void createHistogramSeries(HistogramChart histogramChart, String name, Number[] values, String isyear) {
        // A value of "1" for isyear selects the first gradient, and any other value selects the
        // second. drawTongbiChart passes "1" for the previous year and "2" for the current year.
        BarSeries histogramSeries = histogramChart.createSeries(name); // 创建柱状图系列
        histogramSeries.setBarWidth("25px");
        Map<String, Object> dataLabels = Maps.newHashMap();
        dataLabels.put("format", "{point.y:.1f}");
        histogramSeries.setPropValue("dataLabels", dataLabels);
        histogramSeries.setAnimationDuration(2000);
        Label label = new Label();
        label.setPosition(Position.insideBottom);
        label.setShow(false);
        histogramSeries.setLabel(label);
        Map map = new HashMap<>();
        Map normap = new HashMap<>();
        // The colour is stored as the text of a gradient constructor expression. addFuncPath below
        // registers the same itemStyle, normal, color path.
        map.put("color", "1".equals(isyear) ? "new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\"offset\": 0,\"color\": '#6DDBDC'}, {\"offset\": 1, \"color\": '#5CC0DA'}])" : "new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\"offset\": 0,\"color\": '#7DBFFF'}, {\"offset\": 1, \"color\": '#568DFF'}])");
        normap.put("normal", map);
        histogramSeries.setPropValue("itemStyle", normap);
        ArrayList list = new ArrayList();
        list.add("itemStyle");
        list.add("normal");
        list.add("color");
        histogramSeries.addFuncPath(list);
        // The label configured above is replaced with null just before the data is assigned.
        histogramSeries.setLabel((Label) null);
        // 精度问题 金额四舍五入为保留两位小数的浮点型数据 几乎是小数位全是0的情况
        for (int i = 0; i < values.length; i++) {
            // Values strictly between -0.001 and 0.001 are replaced with an exact zero in the
            // array passed in, so an amount stored as 0.00 is sent as plain zero.
            if (values[i].floatValue() < 0.001 && values[i].floatValue() > -0.001) {
                values[i] = BigDecimal.ZERO;
            }
        }
        histogramSeries.setData(values);
    }

    private QFilter getQFilter(Date startdate, Date enddate) {
        // Keeps rows whose period starts on or after startdate and ends on or before enddate. Each
        // call also reruns the permission check, writes hasRight, and shows or hides both charts
        // and the details control.
        QFilter qFilter = new QFilter("skssqq", ">=", startdate);
        // Empty dates throw here, before the end bound or the permission check is built.
        if (EmptyCheckUtils.isEmpty(startdate) || EmptyCheckUtils.isEmpty(enddate)) {
            throw new KDBizException(ResManager.loadKDString("查询范围不正确。","CockpitTaxanalysisPlugin_10","taxc-tctsa-formplugin"));
        }
        QFilter endFilter = new QFilter("skssqz", "<=", enddate);
        qFilter.and(endFilter);
        // addRightFilter adds the org restriction to endFilter, which has already been combined
        // with qFilter above.
        hasRight = addRightFilter(endFilter);
        if (!hasRight) {
            this.getView().setVisible(Boolean.FALSE, POINTLINECHARTAP, HISTOGRAMCHARTAP, QUERYDETAILS);
        } else {
            this.getView().setVisible(Boolean.TRUE, POINTLINECHARTAP, HISTOGRAMCHARTAP, QUERYDETAILS);
        }
        return qFilter;
    }

    private boolean addRightFilter(QFilter endFilter) {
        boolean isHasRight = true;
        // The permission scope depends on the parent view. If the parent's page cache has no
        // "type" entry, no org restriction is added and the result stays true.
        IPageCache pageCache = this.getView().getParentView().getPageCache();
        if (EmptyCheckUtils.isNotEmpty(pageCache.get("type"))) {
            String type = pageCache.get("type");
            // ServiceFactory maps the parent's type to a service. That service's base-data filter
            // selects the orgs that are checked against the user's tax-org permissions.
            QFilter qFilter = ServiceFactory.getServiceFactory(ServiceFactory.bigCard2SmallCard(type)).getBaseDataQFilter(this.getView());
            DynamicObjectCollection taxOrgListHasPermission = OrgUtils.getTaxOrgListHasPermission(qFilter);
            // No permitted org means the charts stay hidden and the filter matches no org.
            if (EmptyCheckUtils.isEmpty(taxOrgListHasPermission)) {
                endFilter.and(new QFilter("org", "in", new ArrayList<>(0)));
                return false;
            }
            // Org ids are deduplicated and cached under "orgs". showForm passes this list on when
            // the parent is tctsa_board_home.
            List<Long> orgs = taxOrgListHasPermission.stream().map(v -> v.getLong("orgid")).distinct().collect(Collectors.toList());
            endFilter.and(new QFilter("org", "in", orgs));
            getPageCache().put("orgs", SerializationUtils.toJsonString(orgs));
        }
        return isHasRight;
    }

    private List<Long> getFinalTypeList() {
        // Reads the parent's multi-select taxtype field. Each entry's fbasedataid holds one chosen
        // tax type, and duplicates are dropped. With nothing selected, all ids from
        // TctsaSysTaxTypeEnum are used, so an empty selection means every system tax type.
        DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) this.getView().getParentView().getModel().getValue("taxtype");
        List<Long> finalTypeList = dynamicObjects.stream().map(v -> v.getDynamicObject("fbasedataid").getLong("id")).distinct().collect(Collectors.toList());
        if (finalTypeList.size() == 0) {
            finalTypeList = TctsaSysTaxTypeEnum.getTypeIdList();
        }
        return finalTypeList;
    }

    private Date getStartDate() {
        // Snapped to the first day of its month, so the month buckets and the skssqq bound start
        // on a month boundary. An empty value throws.
        Date startdate = (Date) this.getView().getParentView().getModel().getValue("startdate");
        if (EmptyCheckUtils.isEmpty(startdate)) {
            throw new KDBizException(ResManager.loadKDString("查询范围不正确。","CockpitTaxanalysisPlugin_10","taxc-tctsa-formplugin"));
        }


        return DateUtils.getFirstDateOfMonth(startdate);
    }

    private Date getEndDate() {
        // Snapped to the last day of its month by getLastDateOfMonth2, so rows whose period ends
        // on any day of the end month are included.
        Date enddate = (Date) this.getView().getParentView().getModel().getValue("enddate");
        if (EmptyCheckUtils.isEmpty(enddate)) {
            throw new KDBizException(ResManager.loadKDString("查询范围不正确。","CockpitTaxanalysisPlugin_10","taxc-tctsa-formplugin"));
        }
        return DateUtils.getLastDateOfMonth2(enddate);
    }


    @Override
    public void click(EventObject evt) {

        // Three sources arrive here. The details control opens the form for the cached tabType,
        // and a click on either chart maps the clicked category back to the id list cached for
        // that month.
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        if (QUERYDETAILS.equals(key)) {
            showForm(getPageCache().get("tabType"));
        } else if (HISTOGRAMCHARTAP.equals(key) || POINTLINECHARTAP.equals(key)) {
            String name = ((ChartClickEvent) evt).getName();
            String seriesName = ((ChartClickEvent) evt).getSeriesName();
            if (POINTLINECHARTAP.equals(key)) {

                // A missing cache or a month with no rows leaves nothing to open, since
                // openTjsjReport ignores an empty id list.
                String currentpagecache = getPageCache().get("currentpagecache");
                if (EmptyCheckUtils.isNotEmpty(currentpagecache)) {
                    Map<String, List<Long>> pkidsMap = (Map) SerializationUtils.fromJsonString(currentpagecache, Map.class);
                    if (EmptyCheckUtils.isNotEmpty(pkidsMap)) {
                        openTjsjReport(pkidsMap.get(name));
                    }
                }
            } else {

                // For a bar, the month key is rebuilt from the click. The first four characters of
                // the series name give the year, and a category name such as 7 plus its
                // two-character suffix gives 07, together YYYY-07.
                String datastr = "";

                Boolean isCurrentYear = false;
                if (EmptyCheckUtils.isNotEmpty(seriesName)) {
                    datastr = seriesName.substring(0, 4);
                }
                Date enddate = getEndDate();
                if (String.valueOf(DateUtils.getYearOfDate(enddate)).equals(datastr)) {
                    isCurrentYear = true;
                }
                if (EmptyCheckUtils.isNotEmpty(name)) {
                    String month = name.substring(0, name.length() - 2);
                    String paddedMonth = StringUtil.fillCharAtLeft(month, 2, '0');
                    datastr += "-" + paddedMonth;
                }
                // If the year equals the end date's year, the current-period ids are used. Any
                // other year, including the empty string from a missing series name, falls back to
                // the previous-period ids.
                String pagecache = isCurrentYear ? getPageCache().get("tongbicurrentpagecache") : getPageCache().get("previouspagecache");
                if (EmptyCheckUtils.isNotEmpty(pagecache)) {
                    Map<String, List<Long>> pkidsMap = (Map) SerializationUtils.fromJsonString(pagecache, Map.class);
                    if (EmptyCheckUtils.isNotEmpty(pkidsMap)) {

                        openTjsjReport(pkidsMap.get(datastr));
                    }

                }
            }
        }
    }

    private void openTjsjReport(List<Long> pkids) {
        // Nothing opens when the clicked month had no rows.
        if (EmptyCheckUtils.isEmpty(pkids)) {
            return;
        }
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        // The page id is this view's page id with a fixed suffix appended.
        reportShowParameter.setPageId(this.getView().getPageId() + "abcd");
        reportShowParameter.setFormId("tctsa_statistics_detail");
        // The detail report receives the clicked month's row ids as the ids custom parameter and
        // opens in a new main tab.
        reportShowParameter.setCustomParam("ids", pkids);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(reportShowParameter);
    }

    private void showForm(String tabType) {
        FormShowParameter parameter = new FormShowParameter();
        // TREND opens the trend form and any other value opens the comparison form. The caption is
        // chosen separately by a check against TONGBI.
        parameter.setFormId(TREND.equals(tabType) ? TREND_METADATA : TONGBI_METADATA);
        StyleCss sc = new StyleCss();
        sc.setHeight("500px");
        sc.setWidth("960px");
        parameter.getOpenStyle().setInlineStyleCss(sc);
        Map<String, Object> customParams = new HashMap<>();
        // The target form receives the same inputs as this card: the jump flag, the parent entity
        // id, the chart type, the month-aligned dates and the tax types. It also gets the
        // permitted orgs when opened from tctsa_board_home.
        customParams.put("jump", "1");
        String parentid = this.getView().getParentView().getEntityId();
        customParams.put("mainjump", parentid);
        customParams.put("tabType", getPageCache().get("tabType"));
        customParams.put("startdate", getStartDate());
        customParams.put("enddate", getEndDate());
        if ("tctsa_board_home".equals(parentid)) {
            // Only addRightFilter writes "orgs" to the cache, so this reads the list saved by the
            // most recent permission check.
            List<Long> orgList = (List<Long>) SerializationUtils.fromJsonString(getPageCache().get("orgs"), List.class);
            customParams.put("orgList", orgList);
        }
        customParams.put("typeList", getFinalTypeList());
        parameter.setCustomParams(customParams);
        parameter.setCaption(TONGBI.equals(tabType) ? ResManager.loadKDString("税金同比分析", "CockpitTaxanalysisPlugin_11","taxc-tctsa-formplugin") : ResManager.loadKDString("税金趋势分析","CockpitTaxanalysisPlugin_12","taxc-tctsa-formplugin"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }
}
