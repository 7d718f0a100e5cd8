/*
 * Lets a user pick a tax organization and a filing period, shows the enabled report items due for
 * that period, and saves or submits the entered values as fixed-filling records. Report items are
 * found through the organization's active assignment plans (getSummaries). handlerEnterpriseFill
 * fills the item grid from those items and from any records stored for the exact period dates; on
 * a full reload it also rebuilds the card list of this year's periods that are still open. Field
 * changes, card selection, refresh and the save and submit operations all lead back into
 * handlerEnterpriseFill or loadCardData. The page cache holds the period list, the item numbers on
 * show, and an isChange flag that stops date changes made by the code from starting a reload.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.tctsa.common.entity.EnterpriseCard;
import kd.taxc.tctsa.common.enums.PeriodEnum;
import kd.taxc.tctsa.common.helper.FixedFillHandlerHelper;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Besides the form events, the plugin handles row selection on the period card list and F7
 * selection on the org field.
 */
public class EnterpriseFillItemPlugin extends AbstractFormPlugin implements SelectRowsEventListener,
        BeforeF7SelectListener {
    /**
     * Used only by getInfoByOrgIdFromErp, which logs query failures here at info level.
     */
    private static Log logger = LogFactory.getLog(EnterpriseFillItemPlugin.class);
    private static final String ORG = "org";
    private static final String NUMBER = "number";
    /**
     * Entity of the report items; getSummaries loads them by id, and saveDatatoFillQuery reads
     * their localized name.
     */
    private static final String TCTSA_REPORT_ITEMS = "tctsa_report_items";

    /**
     * Label subentry on each report item; its rows carry the labelid copied into the grid.
     */
    private static final String LABELENTITY = "labelentity";
    /**
     * Item grid where values are entered for the selected period.
     */
    private static final String ENTRYENTITY = "entryentity";
    /**
     * Card list with one row per period of the current year that is still open.
     */
    private static final String ENTRYENTITY1 = "entryentity1";

    /**
     * Months on which a quarterly period may start in checkSSQ: January, April, July and October,
     * counted from 1.
     */
    private static final List<Integer> SKSSQQMONTHS = Arrays.asList(1, 4, 7, 10);
    /**
     * Months on which a half-year period may start: January or July.
     */
    private static final List<Integer> HALFMONTHS = Arrays.asList(1, 7);

    @Override
    public void initialize() {
        //卡片监听
        CardEntry cardList = this.getView().getControl(ENTRYENTITY1);
        // Without this listener, choosing a card would not reach selectRowsChange.
        cardList.addSelectRowsListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar clicks reach itemClick, which handles only the "refresh" key.
        this.addItemClickListeners("toolbarap");

        //F7监听
        BasedataEdit org = this.getControl(ORG);
        // The choices offered in the org F7 are narrowed by OrgServiceHelper.fsevenEnable in
        // beforeF7Select.
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // On a new form, the dates are first set to the current month and then the grid and the
        // cards are loaded.
        initEnterData(false);
    }

    //构建填报数据
    private void handlerEnterpriseFill(long orgid, String fillPeriod, boolean isCardClick) {
        // Returns every report item reachable through the org's active plans, enabled or not; the
        // loops below keep only those whose enable flag is "1".
        DynamicObject[] summaries = getSummaries();
        // Distinct period codes of the enabled items, joined by commas. For example, items with
        // periods 1, 1 and 2 give "1,2". packageAllPriseList tests this string to decide which
        // kinds of card to build.
        String periodList = Arrays.stream(summaries).filter(s -> "1".equals(s.getString("enable"))).map(v -> v.getString("period")).distinct()
                .collect(Collectors.joining(","));
        //缓存周期列表，重新加载卡片时从缓存取数据
        this.getPageCache().put("periodList",periodList);
        //查询待填报清单列表的数据
        QFilter qfilter = new QFilter("fillperiod", QCP.equals, this.getModel().getValue("fillperiod")); //所属期
        // The query uses the form's fillperiod value, the org and the period dates, so only
        // records for exactly this period are matched.
        qfilter.and(new QFilter(ORG, QCP.equals, orgid));
        // The start is moved to the first day of its month and the end to the last day of its
        // month. saveDatatoFillQuery stores records with the same rule, so both sides agree.
        qfilter.and(new QFilter("skssqq", QCP.equals, DateUtils.getFirstDateOfMonth((Date) this.getModel().getValue("skssqq"))));
        qfilter.and(new QFilter("skssqz", QCP.equals, DateUtils.getLastDateOfMonth2((Date) this.getModel().getValue("skssqz"))));
        DynamicObjectCollection dynamicObjectCollection =QueryServiceHelper.query("tctsa_fixed_filling_query", "fillperiod,number,name,amount,decimal,sxcontent,billstatus,modifier,skssqq,skssqz,org,modifytime", new QFilter[]{qfilter});
        // Records are grouped by item number, and the loop reads only the first record in each
        // group.
        Map<String, List<DynamicObject>> recordsByNumber = dynamicObjectCollection.stream().collect(Collectors.groupingBy(s -> s.getString(NUMBER)));
        //删除模型所有行
        this.getModel().deleteEntryData(ENTRYENTITY);
        // A card click keeps the card list so the chosen card stays selected. Any other caller
        // clears it here, and loadCardData rebuilds it at the end.
        if (!isCardClick) {
            this.getModel().deleteEntryData(ENTRYENTITY1);
        }

        //初始化公司信息
        Map<String, String> map = getInfoByOrgIdFromErp(String.valueOf(orgid),
                "number", "name", "uniformsocialcreditcode",
                "frepresentative", "registeredcapital", "establishmentdate",
                "bankaccount", "depositbank");

        // The title shows the org name read from bos_org by getInfoByOrgIdFromErp.
        Label totalName = this.getControl("labelap2");
        totalName.setText(String.format(ResManager.loadKDString("[%s]本年度待填报清单", "EnterpriseFillItemPlugin_0", "taxc-tctsa-formplugin"), map.get("name")));

        // Numbers of the items that got a grid row, cached below as a comma-joined string.
        List<String> numberList=new ArrayList<>(16);//用于获取填报的number集合
        // Counts enabled items of every period, not only the rows added; a count of 0 skips card
        // loading.
        int count = 0;//需要填报个数判断
        for (DynamicObject summary : summaries) {
            // A row is added only for an enabled item whose period code equals fillPeriod. A null
            // fillPeriod adds no rows.
            if (null != fillPeriod && "1".equals(summary.getString("enable")) && fillPeriod.equals(summary.getString("period"))) {
                int row = this.getModel().createNewEntryRow(ENTRYENTITY);
                this.getModel().setValue("id", summary.get("id"),row);
                this.getModel().setValue(NUMBER, summary.get(NUMBER), row);
                this.getModel().setValue("name", summary.get("name"), row);
                // Amount, decimal and sxcontent come from the first stored record for the item's
                // number, and stay null when nothing has been saved yet for this period.
                this.getModel().setValue("amount", recordsByNumber.get(summary.get(NUMBER)) != null ? recordsByNumber.get(summary.get(NUMBER)).get(0).get("amount") : null, row);
                this.getModel().setValue("decimal", recordsByNumber.get(summary.get(NUMBER)) != null ? recordsByNumber.get(summary.get(NUMBER)).get(0).get("decimal") : null, row);
                this.getModel().setValue("sxcontent", recordsByNumber.get(summary.get(NUMBER)) != null ? recordsByNumber.get(summary.get(NUMBER)).get(0).get("sxcontent") : null, row);

                this.getModel().setValue("type", summary.get("group"), row);//分组
                this.getModel().setValue("fillingtype", summary.get("fillingtype"), row);//填报类型
                this.getModel().setValue("period", summary.get("period"), row);//周期
                this.getModel().setValue("taxtype", summary.get("taxtype"), row);//税种
                DynamicObjectCollection labelsCollection = summary.getDynamicObjectCollection(LABELENTITY);//标签
                // The label ids of the item's label rows are set on the row as one array.
                this.getModel().setValue("labelid", labelsCollection.stream().map(v -> v.getDynamicObject("labelid").get("id")).collect(Collectors.toList()).toArray(), row);//单据标签id
                this.getModel().setValue("description", summary.get("description"), row);//说明

                this.getModel().setValue("billstatus", recordsByNumber.get(summary.get(NUMBER)) != null ? recordsByNumber.get(summary.get(NUMBER)).get(0).get("billstatus") : null, row);
                this.getModel().setValue("modifier", recordsByNumber.get(summary.get(NUMBER)) != null ? recordsByNumber.get(summary.get(NUMBER)).get(0).get("modifier") : null, row);
                // Unlike the other record fields, modifydate falls back to an empty string when
                // there is no record.
                this.getModel().setValue("modifydate", recordsByNumber.get(summary.get(NUMBER)) != null ? recordsByNumber.get(summary.get(NUMBER)).get(0).get("modifytime") : "", row);
                numberList.add(summary.getString("number"));
            }
            if ("1".equals(summary.getString("enable"))) {
                count++;
            }
        }
        // Written even when no row was added, which replaces any earlier list with an empty
        // string.
        this.getPageCache().put("numberList",String.join(",",numberList));

        // With no enabled item at all, the card list stays as cleared above and no cards are
        // built.
        if (count == 0) {
            return;
        }

        if (!isCardClick) {
            //加载卡片数据
            loadCardData(orgid, periodList, summaries);
        }
    }

    /**
     * Requires the org field to be set, because its id is parsed straight from the field value.
     */
    private DynamicObject[] getSummaries() {
        List<QFilter> qFilters = new ArrayList<>();
        QFilter sharingorg = new QFilter("planentity.orgentity.orgid", QCP.equals, Long.parseLong(((DynamicObject) this.getView().getModel().getValue(ORG)).getString("id")));
        // Only plans whose status is "1" count toward the org's report items.
        QFilter enable = new QFilter("planentity.status", QCP.equals, "1");
        qFilters.add(sharingorg);
        qFilters.add(enable);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctsa_report_item_assign", "id,planentity.orgentity.id as orgentityid,planentity.riskentity.riskid as riskid", qFilters.toArray(new QFilter[qFilters.size()]));

        // A set is used, so an item assigned through several plans or org rows is loaded once.
        Set<Long> riskIdList = new HashSet<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            riskIdList.add(dynamicObject.getLong("riskid"));
        }
        // Loads the full report items, including the enable flag, period and label subentry that
        // the callers read.
        return BusinessDataServiceHelper.load(riskIdList.toArray(), EntityMetadataCache.getDataEntityType(TCTSA_REPORT_ITEMS));
    }

    private void loadCardData(Long orgid, String periodList,DynamicObject[] summaries) {
        //获取报表项的数据
        String allNumberList = Arrays.stream(summaries).filter(s -> "1".equals(s.getString("enable"))).map(v -> v.getString(NUMBER)).distinct().collect(Collectors.joining(","));

        // The year bounds come from today's date, not from the form's dates, so the cards always
        // cover the current calendar year.
        Date firstDateOfYear = DateUtils.getFirstDateOfYear(new Date());
        Date lastDateOfYear = DateUtils.getLastDateOfYear(new Date());
        //加载本年度填报的数据
        QFilter qfilter = new QFilter(ORG, QCP.equals, orgid);
        // With no enabled item numbers, no number filter is added, and all of the org's records in
        // the year are read.
        if (EmptyCheckUtils.isNotEmpty(allNumberList)) {
            qfilter.and(new QFilter(NUMBER, QCP.in, Arrays.asList(allNumberList.split(","))));
        }
        // Keeps records whose period lies wholly inside the current year.
        qfilter.and(new QFilter("skssqq", QCP.large_equals, firstDateOfYear));
        qfilter.and(new QFilter("skssqz", QCP.less_equals, lastDateOfYear));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctsa_fixed_filling_query", "fillperiod,number,name,amount,skssqq,skssqz,org,tstatus,billstatus", new QFilter[]{qfilter});
        this.getModel().deleteEntryData(ENTRYENTITY1);

        //获取所有周期的个数
        Map<String, Long> itemCountByPeriod = Arrays.stream(summaries).filter(s -> "1".equals(s.getString("enable"))).collect(Collectors.groupingBy(p -> p.getString("period"), Collectors.counting()));
        // The branches differ only in passing null for an empty result; loadCard treats null and
        // empty the same way.
        if (dynamicObjects.size() == 0) {
            loadCard(null, firstDateOfYear, periodList,orgid,itemCountByPeriod);
        } else {
            loadCard(dynamicObjects, firstDateOfYear, periodList,orgid,itemCountByPeriod);
        }

    }

    /**
     * Builds every possible card for the year, then uses the stored records to mark cards as
     * partly filled or to drop them once fully submitted.
     */
    private void loadCard(DynamicObjectCollection dynamicObjects, Date firstDateOfYear, String periodList, Long orgid,Map<String, Long> itemCountByPeriod) {
        //一个年度所有卡片数据
        List<EnterpriseCard> priseList=new ArrayList<>(16);
        // Every card starts with status "0", meaning nothing has been filled.
        packageAllPriseList(priseList, firstDateOfYear, periodList);
        if (null != dynamicObjects && dynamicObjects.size() > 0) {
            //根据所属期分组
            Map<String, List<DynamicObject>> fillperiodGroups = dynamicObjects.stream().collect(Collectors.groupingBy(s -> s.getString("fillperiod")));
            //需要进行反显的集合
            List<EnterpriseCard> oldEnterpriseList=new ArrayList<>(16);

            Iterator<Map.Entry<String, List<DynamicObject>>> it = fillperiodGroups.entrySet().iterator();
            while (it.hasNext()){
                Map.Entry<String, List<DynamicObject>> entry = it.next();
                String fillperiod = entry.getKey();
                //对下面skssqq再进行分组
                Map<Date, List<DynamicObject>> skssqqGroups = entry.getValue().stream().collect(Collectors.groupingBy(s -> s.getDate("skssqq")));

                Iterator<Map.Entry<Date, List<DynamicObject>>> skssqqGroupsit = skssqqGroups.entrySet().iterator();
                while (skssqqGroupsit.hasNext()){
                    Map.Entry<Date, List<DynamicObject>> skssqqEntry = skssqqGroupsit.next();

                    // Status of each record in one period group; records whose status is "C" are
                    // counted as submitted.
                    List<String> billstatusList = skssqqEntry.getValue().stream().map(s -> s.getString("billstatus")).collect(Collectors.toList());
                    //判断当前集合是否全是已提交状态，若是全部已提交、不显示卡片；
                    int submittedCount=0;
                    for (String billstatus : billstatusList) {
                        if("C".equals(billstatus)){
                            submittedCount++;
                        }
                    }
                    //判断取当前的最新的状态
                    String tstatus="1";//获取状态--0（未填报）、1-(已暂存或部分提交)、2-（已提交）
                    // Expected record count for this period kind, taken from itemCountByPeriod. It covers
                    // every enabled report item with that period, and a kind missing from the map
                    // counts as 0.
                    Long count = itemCountByPeriod.get(fillperiod)==null?0L:itemCountByPeriod.get(fillperiod);
                    // Worked case: with 3 monthly items and all 3 January records at "C", the
                    // counts are 3 == 3 and the card becomes "2". With 2 of the 3 submitted, it
                    // stays "1".
                    if(count==submittedCount){
                        tstatus="2";
                    }else{
                        tstatus="1";
                    }
                    // The card name comes from PeriodEnum for the group's period code, and the end
                    // date from the group's first record.
                    oldEnterpriseList.add(new EnterpriseCard(PeriodEnum.getCardNameByPeriod(entry.getKey()),tstatus,skssqqEntry.getKey(),skssqqEntry.getValue().get(0).getDate("skssqz")));
                }
            }

            //在原始的集合中，替换反显当前的值
            for(EnterpriseCard enterp : oldEnterpriseList){
                // An iterator is used so that a matching card can be removed while the list is
                // being scanned.
                Iterator<EnterpriseCard> its = priseList.iterator();
                while (its.hasNext()){
                    EnterpriseCard enter = its.next();
                    // A card matches only when both its name text and its start date are equal, so
                    // the names from PeriodEnum and those built in packageAllPriseList must agree.
                    if(enter.getFillperiod().equals(enterp.getFillperiod()) && enter.getRangeSq().equals(enterp.getRangeSq())){
                        if("2".equals(enterp.getTstatus())){
                            // A fully submitted period is dropped from the card list.
                            its.remove();//已提交不显示
                        } else if("1".equals(enterp.getTstatus())){
                            // A partly filled period is marked "1". Cards with no stored records
                            // keep "0".
                            enter.setTstatus("1");
                        }
                    }
                }
            }

            //设置卡片的数据
            setCardData(priseList,orgid);
        } else {
            //设置卡片的数据
            setCardData(priseList,orgid);
        }
    }

    /**
     * Appends one card row per entry, so the card list must already be cleared (loadCardData does
     * this).
     */
    private void setCardData(List<EnterpriseCard> priseList,Long orgid) {
        for(EnterpriseCard enc : priseList){
            int index = this.getModel().createNewEntryRow(ENTRYENTITY1);
            this.getModel().setValue("periodn", enc.getFillperiod(), index);//卡片名称
            this.getModel().setValue("range_skssqq", enc.getRangeSq(), index);//开始
            this.getModel().setValue("range_skssqz", enc.getRangeSz(), index);//结束
            this.getModel().setValue("tstatus", enc.getTstatus(), index);//状态
            // The org id is stored on each card, and selectRowsChange reads it back as an org
            // object to restore the org field.
            this.getModel().setValue("hideorg", orgid, index);//组织
        }
    }

    @Override
    public void selectRowsChange(SelectRowsEvent evt) {
        // Only the rows that have just been selected are handled; each one reloads the grid for
        // its card's period.
        List<Integer> rows = evt.getNewRows();
        if (CollectionUtils.isNotEmpty(rows)) {
            for (Integer row : rows) {
                String periodn = (String) this.getModel().getValue("periodn", row);//卡片名称--年度（本年度）
                Date rangeSkssqq = (Date) this.getModel().getValue("range_skssqq", row);//开始
                Date rangeSkssqz = (Date) this.getModel().getValue("range_skssqz", row);//结束
                // The org comes from the card's hidden field rather than the header, so selecting
                // a card restores the org it was built for.
                Long orgid = Long.parseLong(((DynamicObject) this.getModel().getValue("hideorg", row)).getString("id"));//组织隐藏值orgid
                //选中卡片，进行主数据表格显示
                this.getPageCache().put("isChange","1");//存储当前卡片选择
                // With isChange at "1", checkData returns false, so these org, date and period
                // changes do not each start their own reload in propertyChanged.
                this.getView().getModel().setValue(ORG, orgid);
                //受全局缓存变量影响未执行方法setFillPeriod，需要重写一遍
                setFillPeriod(DateUtils.getFirstDateOfMonth(rangeSkssqq), DateUtils.getLastDateOfMonth2(rangeSkssqz));
                // The flag is cleared after fillperiod is set, so that change keeps the card's dates.
                this.getView().getModel().setValue("fillperiod", PeriodEnum.getPeriodByCardName(periodn));
                // Setting the flag back to "0" lets later changes by the user reload the form
                // again.
                this.getPageCache().put("isChange","0");
                //触发handlerEnterpriseFill
                handlerEnterpriseFill(orgid,(String)this.getModel().getValue("fillperiod"),true);
            }
        }
    }

    /**
     * Indexes 0–11 build monthly cards, 12–15 quarterly, 16–17 half-year and 18 the annual card,
     * up to 19 in all. Offset y steps by 3 and z by 6 months. For example, the second quarterly
     * card uses January 1 plus 3 months, which gives April 1 to June 30.
     */
    private void packageAllPriseList(List<EnterpriseCard> priseList,Date firstDateOfYear,String periodList) {
        int y=0;
        int z=0;
        //查询12个月、4个季度、2个半年、1个年度;
        for (int i = 0; i <= 18; i++) {
            if(i>=0 && i<=11){
                // A kind of card is built when its code appears anywhere in periodList. A null
                // periodList builds no cards.
                if(null!=periodList && periodList.contains("1")){
                    //优化提取到一个集合中；主要--页面加载与卡片任意点击加载
                    priseList.add(new EnterpriseCard(ResManager.loadKDString("月度", "EnterpriseFillItemPlugin_1", "taxc-tctsa-formplugin"), "0",DateUtils.addMonth(firstDateOfYear, i),DateUtils.getLastDateOfMonth2(DateUtils.addMonth(firstDateOfYear, i))));
                }
            }else if(i>=12 && i<=15){
                if(null!=periodList && periodList.contains("2")){
                    priseList.add(new EnterpriseCard(ResManager.loadKDString("季度", "EnterpriseFillItemPlugin_2", "taxc-tctsa-formplugin"), "0",DateUtils.getFirstDateOfSeason(DateUtils.addMonth(firstDateOfYear, y)),DateUtils.getLastDateOfSeason(DateUtils.addMonth(firstDateOfYear, y))));
                    // y grows only when a quarterly card is added, so the four quarters start 0,
                    // 3, 6 and 9 months after January 1.
                    y +=3;
                }
            }else if(i>=16 && i<=17){
                if(null!=periodList && periodList.contains("3")){
                    priseList.add(new EnterpriseCard(ResManager.loadKDString("半年度", "EnterpriseFillItemPlugin_3", "taxc-tctsa-formplugin"), "0",DateUtils.getFirstDateOfHalfYear(DateUtils.addMonth(firstDateOfYear, z)),DateUtils.getLastDateOfHalfYear(DateUtils.addMonth(firstDateOfYear, z))));
                    // z grows by 6 after each half-year card, giving starts in January and July.
                    z +=6;
                }
            }else{
                if(null!=periodList && periodList.contains("4")){
                    // One annual card, covering January 1 to December 31 of the current year.
                    priseList.add(new EnterpriseCard(ResManager.loadKDString("年度", "EnterpriseFillItemPlugin_4", "taxc-tctsa-formplugin"), "0",DateUtils.getFirstDateOfYear(firstDateOfYear),DateUtils.getLastDateOfYear(firstDateOfYear)));
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Only successful operations are handled here. Unless a branch returns early, the reload
        // at the end of the method runs in every case.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            // The "donothing" key is handled as save.
            if ("donothing".equals(args.getOperateKey())) {
                //保存
                Boolean ispass = checkDataValid();
                // A failed check returns at once, which also skips the reload at the end of this
                // method.
                if (!ispass) {
                    OperatorDialogUtils.operateDialogByAppid("tctsa", "tctsa_enterprise_fixed_fi", ResManager.loadKDString("保存", "EnterpriseFillItemPlugin_13", "taxc-tctsa-formplugin"),
                            ResManager.loadKDString("保存失败", "EnterpriseFillItemPlugin_14", "taxc-tctsa-formplugin"));
                    return;
                }

                // An empty grid means the current period has no enabled items, so there is nothing
                // to save.
                int rowCount = this.getModel().getEntryRowCount(ENTRYENTITY);
                if (rowCount == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("当前所属期暂无可保存的填报数据。", "EnterpriseFillItemPlugin_5", "taxc-tctsa-formplugin"));
                    OperatorDialogUtils.operateDialogByAppid("tctsa", "tctsa_enterprise_fixed_fi", ResManager.loadKDString("保存", "EnterpriseFillItemPlugin_13", "taxc-tctsa-formplugin"),
                            ResManager.loadKDString("保存失败", "EnterpriseFillItemPlugin_14", "taxc-tctsa-formplugin"));
                    return;
                }
                // Records are written first so that the card reload below sees their new status.
                saveDatatoFillQuery();
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "EnterpriseFillItemPlugin_6", "taxc-tctsa-formplugin"));

                DynamicObject[] summaries = getSummaries();
                // Cards are rebuilt from the period list cached by the last handlerEnterpriseFill,
                // so a period saved for the first time now shows as "1".
                loadCardData(Long.parseLong(((DynamicObject) this.getView().getModel().getValue(ORG)).getString("id")),this.getPageCache().get("periodList"), summaries);

                OperatorDialogUtils.operateDialogByAppid("tctsa", "tctsa_enterprise_fixed_fi", ResManager.loadKDString("保存", "EnterpriseFillItemPlugin_13", "taxc-tctsa-formplugin")
                    , ResManager.loadKDString("保存成功", "EnterpriseFillItemPlugin_15", "taxc-tctsa-formplugin"));
            } else if ("donothingsubmit".equals(args.getOperateKey())) {
                //提交
                int rowCount = this.getModel().getEntryRowCount(ENTRYENTITY);
                // Collects the stored records that can be submitted, one lookup per grid row.
                List<DynamicObject> updateList = new ArrayList<>(8);
                for (int row = 0; row < rowCount; row++) {
                    //二次查询，防止未点击保存的数据提交了
                    QFilter qfilter = new QFilter("fillperiod", QCP.equals, this.getModel().getValue("fillperiod")); //所属期
                    // Uses the same filter as saveDatatoFillQuery, so each row finds the record
                    // that save wrote.
                    qfilter.and(new QFilter(ORG, QCP.equals, ((DynamicObject) this.getView().getModel().getValue(ORG)).getLong("id")));
                    qfilter.and(new QFilter(NUMBER, QCP.equals, this.getModel().getValue(NUMBER, row)));
                    qfilter.and(new QFilter("skssqq", QCP.equals, DateUtils.getFirstDateOfMonth((Date) this.getModel().getValue("skssqq"))));
                    qfilter.and(new QFilter("skssqz", QCP.equals, DateUtils.getLastDateOfMonth2((Date) this.getModel().getValue("skssqz"))));
                    // Values come from the stored record, not from the grid, so edits that were
                    // never saved are not submitted.
                    DynamicObject fixedFillingDyo = BusinessDataServiceHelper.loadSingle("tctsa_fixed_filling_query", "id,fillperiod,number,name,amount,decimal,sxcontent,skssqq,skssqz,org,modifytime,billstatus,modifier,tstatus,entryentity.labelid", new QFilter[]{qfilter});
                    // 只有已保存的才能提交
                    if(fixedFillingDyo != null && "A".equals(fixedFillingDyo.getString("billstatus"))){
                        // Only records in status "A" are taken; records already submitted or
                        // missing are left out.
                        updateList.add(fixedFillingDyo);
                    }
                }
                if(CollectionUtils.isNotEmpty(updateList)){
                    // haveFlow(false) checks for a single-record workflow and haveFlow(true) for a
                    // batch workflow.
                    Boolean haveSingleFlow = FixedFillHandlerHelper.haveFlow(false);
                    Boolean haveBatchFlow = FixedFillHandlerHelper.haveFlow(true);
                    // If both workflows are configured, nothing is submitted, and the reload at
                    // the end is skipped.
                    if (haveBatchFlow && haveSingleFlow) {
                        this.getView().showErrorNotification(ResManager.loadKDString("单个审批流和批量审批流配置重复。", "EnterpriseFillItemPlugin_18", "taxc-tctsa-formplugin"));
                        return;
                    }
                    // Distinct record ids, passed to the batch path.
                    List<Long> ids = updateList.stream().map(m -> m.getLong("id")).distinct().collect(Collectors.toList());
                    if (haveBatchFlow) {
                        // With a batch workflow, submission goes through FixedFillHandlerHelper
                        // with the current view.
                        FixedFillHandlerHelper.executeBatchFixedFillOperate(ids, "submit", this.getView());
                    } else {
                        // Otherwise all collected records are submitted in one standard "submit"
                        // operation. On failure its result is shown, and the method returns before
                        // the reload.
                        OperationResult localResult = OperationServiceHelper.executeOperate("submit", "tctsa_fixed_filling_query", updateList.toArray(new DynamicObject[0]),
                                OperateOption.create());
                        if (!localResult.isSuccess()) {
                            this.getView().showOperationResult(localResult);
                            return;
                        }
                    }
                }

                // The success message is shown for either path once the submit call has returned.
                if (CollectionUtils.isNotEmpty(updateList)) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("提交成功", "EnterpriseFillItemPlugin_10", "taxc-tctsa-formplugin"));

                    OperatorDialogUtils.operateDialogByAppid("tctsa", "tctsa_enterprise_fixed_fi", ResManager.loadKDString("提交", "EnterpriseFillItemPlugin_16", "taxc-tctsa-formplugin"),
                            ResManager.loadKDString("提交成功", "EnterpriseFillItemPlugin_10", "taxc-tctsa-formplugin"));
                } else {
                    // Nothing in status "A" was found for this period, so an error is shown
                    // instead.
                    this.getView().showErrorNotification(ResManager.loadKDString("仅支持提交暂存的数据，当前没有可提交的数据。", "EnterpriseFillItemPlugin_9", "taxc-tctsa-formplugin"));
                    OperatorDialogUtils.operateDialogByAppid("tctsa", "tctsa_enterprise_fixed_fi", ResManager.loadKDString("提交", "EnterpriseFillItemPlugin_16", "taxc-tctsa-formplugin"),
                            ResManager.loadKDString("提交失败", "EnterpriseFillItemPlugin_17", "taxc-tctsa-formplugin"));
                }
            }
        }

        //数据重新加载
        initEnterData(true);
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        // A refresh keeps the dates the user chose and reloads both the grid and the cards.
        if ("refresh".equals(evt.getItemKey())) {
            //刷新数据
            initEnterData(true);
        }
    }

    /**
     * isRefresh false resets the dates to the current month; true keeps the dates already on the
     * form.
     */
    private void initEnterData(boolean isRefresh) {
        // Lets OrgServiceHelper fill or enable the org field before it is read below.
        OrgServiceHelper.initMainOrgEnable(this.getView());
        if (!isRefresh) {
            setFillPeriod(DateUtils.getFirstDateOfMonth(new Date()), DateUtils.getLastDateOfMonth2(new Date()));
        }
        //初始化待填清单列表
        if (this.getView().getModel().getValue(ORG) == null) {
            // With no usable org, the title loses the org name and the cards are cleared; the grid
            // is left as it is.
            Label totalName = this.getControl("labelap2");
            totalName.setText(ResManager.loadKDString("本年度待填报清单", "EnterpriseFillItemPlugin_11", "taxc-tctsa-formplugin"));
            this.getModel().deleteEntryData(ENTRYENTITY1);
            this.getView().showErrorNotification(ResManager.loadKDString("未获取到可用的税务组织", "EnterpriseFillItemPlugin_12", "taxc-tctsa-formplugin"));
            return;
        }
        // A full load, so the card list is rebuilt too.
        handlerEnterpriseFill(Long.parseLong(((DynamicObject) this.getView().getModel().getValue(ORG)).getString("id")), (String) this.getModel().getValue("fillperiod"), false);
    }

    private Boolean checkDataValid() {
        // Starts false and becomes true only after every check below has passed.
        Boolean isPass = false;
        //组织不能为空
        if (null == this.getView().getModel().getValue(ORG) || null == this.getModel().getValue("fillperiod") || null == this.getModel().getValue("skssqq") || null == this.getModel().getValue("skssqz")) {
            // A missing org gets its own message; a missing period or date gets the shared
            // full-period message.
            if (null == this.getView().getModel().getValue(ORG)) {
                this.getView().showErrorNotification(ResManager.loadKDString("组织不能为空，请重新选择。", "EnterpriseFillItemPlugin_8", "taxc-tctsa-formplugin"));
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin"));
            }
            return isPass;
        }
        // Both dates are known to be set here, because null values returned above.
        if (null != this.getModel().getValue("skssqq") && null != this.getModel().getValue("skssqz")) {
            // The start date must fall on day 1 of its month.
            int day = DateUtils.getDayOfDate((Date) this.getModel().getValue("skssqq"));
            if (day != 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin"));
                return false;
            }
            // The end date must be the last day of its month. For example, February 28 passes in a
            // non-leap year but February 27 fails.
            Date lastDate = DateUtils.getLastDateOfMonth2((Date) this.getModel().getValue("skssqz"));
            int day1 = DateUtils.getDayOfDate((Date) this.getModel().getValue("skssqz"));
            int day2 = DateUtils.getDayOfDate(lastDate);
            if (day1 != day2) {
                this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin"));
                return false;
            }
        }
        // Then the number of months and the start month must fit the chosen kind of period.
        Boolean ispass = checkSSQ((String) this.getModel().getValue("fillperiod"));
        if (!ispass) {
            this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin"));
            return false;
        }
        isPass = true;
        return isPass;
    }

    /**
     * Each grid row either updates its stored record and saves it at once, or becomes a new
     * record. New records are kept only when the field that matches the row's filling type has a
     * value, and they are saved together at the end.
     */
    private void saveDatatoFillQuery() {
        int rowCount = this.getModel().getEntryRowCount(ENTRYENTITY);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("tctsa_fixed_filling_query");
        List<DynamicObject> summaryGroupDataList=new ArrayList<>(16);
        for (int row = 0; row < rowCount; row++) {
            QFilter qfilter = new QFilter("fillperiod", QCP.equals, this.getModel().getValue("fillperiod")); //所属期
            // The lookup matches the record on the form's fillperiod, the org, the row's number
            // and the month-aligned dates.
            qfilter.and(new QFilter(ORG, QCP.equals, ((DynamicObject) this.getView().getModel().getValue(ORG)).getLong("id")));
            qfilter.and(new QFilter(NUMBER, QCP.equals, this.getModel().getValue(NUMBER, row)));
            qfilter.and(new QFilter("skssqq", QCP.equals, DateUtils.getFirstDateOfMonth((Date) this.getModel().getValue("skssqq"))));
            qfilter.and(new QFilter("skssqz", QCP.equals, DateUtils.getLastDateOfMonth2((Date) this.getModel().getValue("skssqz"))));
            // The fields in this list are the ones the existing branch sets and saves back.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("tctsa_fixed_filling_query", "id,fillperiod,number,name,amount,decimal,sxcontent,skssqq,skssqz,org,modifytime,modifier,tstatus,entryentity.labelid,labelid,group,description,taxtype", new QFilter[]{qfilter});
            if (dynamicObject != null) {
                // The values typed into the grid overwrite the stored ones; billstatus is left as
                // it is.
                dynamicObject.set("amount", this.getModel().getValue("amount", row));
                dynamicObject.set("decimal", this.getModel().getValue("decimal", row));
                dynamicObject.set("sxcontent", this.getModel().getValue("sxcontent", row));
                dynamicObject.set("group", this.getModel().getValue("type", row));
                dynamicObject.set("description", this.getModel().getValue("description", row));
                dynamicObject.set("taxtype", this.getModel().getValue("taxtype", row));
                // Edit time and editor are taken from now and from the current request user.
                dynamicObject.set("modifytime", new Date());
                dynamicObject.set("modifier", RequestContext.get().getUserId());

                // The name is taken from the report item, localized, by the row's item id; if the
                // item is not found, the grid's name is used.
                DynamicObject reportObj = BusinessDataServiceHelper.loadSingle(TCTSA_REPORT_ITEMS, "name", new QFilter[]{new QFilter("id", QCP.equals, this.getModel().getValue("id", row))});
                if (reportObj != null) {
                    dynamicObject.set("name", reportObj.getLocaleString("name"));
                } else {
                    dynamicObject.set("name", this.getModel().getValue("name", row));
                }

                // The row's labels replace the record's labels.
                DynamicObjectCollection labelsCollection1 = (DynamicObjectCollection) this.getModel().getValue("labelid", row);//标签
                dynamicObject.set("labelid", labelsCollection1);

                // Each existing record is saved on its own, inside the loop.
                SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            } else {
                //只有录入了值，才会将录入的值保存到手动填报
                if ("1".equals(this.getModel().getValue("fillingtype", row)) && EmptyCheckUtils.isNotEmpty(this.getModel().getValue("amount", row))
                        || "2".equals(this.getModel().getValue("fillingtype", row)) && EmptyCheckUtils.isNotEmpty(this.getModel().getValue("decimal", row))
                        || "3".equals(this.getModel().getValue("fillingtype", row)) && EmptyCheckUtils.isNotEmpty(this.getModel().getValue("sxcontent", row))) {
                    // A new record is built only when filling type "1" has an amount, "2" has a
                    // decimal, or "3" has an sxcontent value.
                    DynamicObject summary = new DynamicObject(entityType);
                    // datasource and sbbid are set as the code gives them, with sbbid holding the
                    // row's report item id.
                    summary.set("datasource", "1");
                    summary.set("sbbid", this.getModel().getValue("id", row));
                    summary.set(ORG, this.getModel().getValue(ORG));
                    summary.set(NUMBER, this.getModel().getValue(NUMBER, row));
                    summary.set("amount", this.getModel().getValue("amount", row));
                    summary.set("decimal", this.getModel().getValue("decimal", row));
                    summary.set("sxcontent", this.getModel().getValue("sxcontent", row));
                    summary.set("group", this.getModel().getValue("type", row));
                    summary.set("description", this.getModel().getValue("description", row));
                    summary.set("taxtype", this.getModel().getValue("taxtype", row));
                    // Taken from the row's period, which equals the form's fillperiod because only
                    // matching rows are added.
                    summary.set("fillperiod", this.getModel().getValue("period", row));
                    // Aligned to month bounds the same way as the lookup filter, so the next save
                    // finds this record and updates it.
                    summary.set("skssqq", DateUtils.getFirstDateOfMonth((Date) this.getModel().getValue("skssqq")));
                    summary.set("skssqz", DateUtils.getLastDateOfMonth2((Date) this.getModel().getValue("skssqz")));
                    summary.set("modifytime", new Date());
                    summary.set("modifier", RequestContext.get().getUserId());
                    // New records start in status "A", which is the only status the submit branch
                    // accepts.
                    summary.set("billstatus", "A");

                    DynamicObject reportObj = BusinessDataServiceHelper.loadSingle(TCTSA_REPORT_ITEMS, "name", new QFilter[]{new QFilter("id", QCP.equals, this.getModel().getValue("id", row))});
                    if (reportObj != null) {
                        summary.set("name", reportObj.getLocaleString("name"));
                    } else {
                        summary.set("name", this.getModel().getValue("name", row));
                    }

                    DynamicObjectCollection labelsCollection1 = (DynamicObjectCollection) this.getModel().getValue("labelid", row);//标签
                    summary.set("labelid", labelsCollection1);

                    summaryGroupDataList.add(summary);
                }

            }
        }
        // All new records are saved in one call after the loop.
        SaveServiceHelper.save(summaryGroupDataList.toArray(new DynamicObject[0]));
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the "refill" confirmation is handled. Answering Yes shows save and submit, hides
        // refill, and makes the amountfield column editable.
        if (StringUtils.equals("refill", messageBoxClosedEvent.getCallBackId())) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                //重填操作
                this.getView().setVisible(Boolean.TRUE, "save");
                this.getView().setVisible(Boolean.TRUE, "submit");
                this.getView().setVisible(Boolean.FALSE, "refill");
                enableColumn("amountfield");
            }
        }
    }

    private void enableColumn(String columnKey) {
        // Enables the column cell by cell for each current grid row.
        int rowCount = this.getModel().getEntryRowCount(ENTRYENTITY);
        for (int row = 0; row < rowCount; row++) {
            this.getView().setEnable(Boolean.TRUE, row, columnKey);
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Hands the F7 event to OrgServiceHelper, which decides what the org picker shows.
        OrgServiceHelper.fsevenEnable(beforeF7SelectEvent);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        //校验数据
        Boolean ispass = checkData(name);
        // A false result stops the reload, whether the data is incomplete, invalid, or the change
        // was made by the code with isChange set.
        if (!ispass) {
            return;
        }
        // Only these four header fields start a reload; edits to grid cells do not.
        if (ORG.equals(name) || "fillperiod".equals(name) || "skssqq".equals(name) || "skssqz".equals(name)) {
            //触发更新逻辑
            handlerEnterpriseFill(Long.parseLong(((DynamicObject) this.getView().getModel().getValue(ORG)).getString("id")), (String) this.getModel().getValue("fillperiod"), false);
        }
    }

    private Boolean checkData(String name) {
        //组织不能为空
        if (null == this.getView().getModel().getValue(ORG) || null == this.getModel().getValue("fillperiod") || null == this.getModel().getValue("skssqq") || null == this.getModel().getValue("skssqz")) {
            // If any of the four header values is missing, the check fails without a message,
            // since the user may still be filling the form in.
            return false;
        }
        // A "1" here means the change comes from the code itself (card selection or
        // handlerFillperiod), so it must not start a reload of its own.
        if (this.getPageCache().get("isChange") != null && "1".equals(this.getPageCache().get("isChange"))) {
            return false;
        }
        if ("fillperiod".equals(name)) {
            // The flag keeps the two date changes made by handlerFillperiod from reloading the
            // form. After that the check returns true, and propertyChanged reloads once for the
            // new period.
            this.getPageCache().put("isChange","1");//存储当前period选择
            handlerFillperiod((String) this.getModel().getValue("fillperiod"));
            this.getPageCache().put("isChange","0");
        }
        // Date checks run only when a date changes, not when the period kind changes.
        if ("skssqq".equals(name) || "skssqz".equals(name)) {
            if (null != this.getModel().getValue("skssqq") && null != this.getModel().getValue("skssqz")) {
                int day = DateUtils.getDayOfDate((Date) this.getModel().getValue("skssqq"));
                if (day != 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin"));
                    return false;
                }
                Date lastDate = DateUtils.getLastDateOfMonth2((Date) this.getModel().getValue("skssqz"));
                int day1 = DateUtils.getDayOfDate((Date) this.getModel().getValue("skssqz"));
                int day2 = DateUtils.getDayOfDate(lastDate);
                if (day1 != day2) {
                    this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin"));
                    return false;
                }
            }
            // A start and end that each look valid may still fail if their span does not fit the
            // period kind.
            Boolean ispass = checkSSQ((String) this.getModel().getValue("fillperiod"));
            if (!ispass) {
                this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin"));
                return false;
            }
        }
        return true;
    }

    private Boolean checkSSQ(String fillperiod) {
        // month is the number of months from start to end. For example, April 1 to June 30 gives 2
        // with start month 4, which passes the quarterly rule.
        int month = DateUtils.getMonthDiff((Date) this.getModel().getValue("skssqz"), (Date) this.getModel().getValue("skssqq"));
        int startMonth = DateUtils.getMonthOfDate((Date) this.getModel().getValue("skssqq"));
        switch (fillperiod) {
            case "1":
                //月度
                if (month != 0) {
                    return false;
                }
                break;
            case "2":
                //季度
                //开始时间是否:一季度（1.1-3.31）二季度（4.1-6.30）三季度（7.1-9.30）四季度（10.1-12.31）、结束时间是否是：
                if (month != 2) {
                    return false;
                }
                if (!SKSSQQMONTHS.contains(startMonth)) {
                    return false;
                }
                break;
            case "3":
                //半年
                //下半年(7.1-12.31)、上半年（1.1-6.30）
                if (month != 5) {
                    return false;
                }
                if (!HALFMONTHS.contains(startMonth)) {
                    return false;
                }
                break;
            case "4":
                //年度
                // 时间为1-12.31
                if(month !=11){
                    return false;
                }
                if(startMonth !=1){
                    return false;
                }
                break;
            // A period code outside "1"–"4" is accepted without any check.
            default:
                break;
        }
        return true;
    }

    /**
     * Resets the dates to the period of the chosen kind that contains today. For example, kind "3"
     * in May sets the first half-year of this year.
     */
    private void handlerFillperiod(String value) {
        switch (value) {
            case "1":
                //月度
                setFillPeriod(DateUtils.getFirstDateOfMonth(new Date()), DateUtils.getLastDateOfMonth2(new Date()));
                break;
            case "2":
                //季度
                setFillPeriod(DateUtils.getFirstDateOfSeason(new Date()), DateUtils.getLastDateOfSeason(new Date()));
                break;
            case "3":
                //半年
                setFillPeriod(DateUtils.getFirstDateOfHalfYear(new Date()), DateUtils.getLastDateOfHalfYear(new Date()));
                break;
            case "4":
                //年度
                setFillPeriod(DateUtils.getFirstDateOfYear(new Date()), DateUtils.getLastDateOfYear(new Date()));
                break;
            default:
                break;
        }
    }

    /*设置所属期的开始时间、结束时间*/
    private void setFillPeriod(Date firstDateOfMonth, Date lastDateOfMonth) {
        // Each setValue can fire propertyChanged; unless isChange is "1", both may start their own
        // reload.
        this.getView().getModel().setValue("skssqq", firstDateOfMonth);
        this.getView().getModel().setValue("skssqz", lastDateOfMonth);
    }


    /**
     * <p>获取组织信息</p>
     *
     * @param orgId        根据组织id去获取组织信息
     * @param selectFields erp字段
     */
    private Map<String, String> getInfoByOrgIdFromErp(String orgId, String... selectFields) {
        // The fields are joined with commas and the trailing comma is cut, so ("number","name")
        // gives "number,name".
        QFilter id = new QFilter("id", QCP.equals, Long.parseLong(orgId));
        StringBuilder selectStrBuilder = new StringBuilder();
        int len = selectFields.length;
        for (int i = 0; i < len; i++) {
            selectStrBuilder.append(selectFields[i]);
            selectStrBuilder.append(',');
        }
        String joinedFields = selectStrBuilder.toString();
        String selectStr = joinedFields.substring(0, joinedFields.length() - 1);
        // The DataSet is closed by try-with-resources once the values have been read.
        try (final DataSet ds = QueryServiceHelper.queryDataSet(OrgViewServiceHelper.class.getName(), "bos_org", selectStr,
                new QFilter[]{id}, "id")) {
            Map<String, String> map = new HashMap<>();
            Iterator<Row> iter = ds.iterator();
            Row row;
            // Only the first row is read, and every field is stored as a string under its own
            // name. If the org is not found, the map is empty.
            if (iter.hasNext()) {
                row = iter.next();
                for (int key = 0; key < selectFields.length; key++) {
                    map.put(selectFields[key], row.getString(selectFields[key]));
                }
            }
            return map;
        } catch (Exception e) {
            // Any exception is logged, and the caller gets an empty map instead.
            logger.info("EnterpriseFillItemPlugin.getInfoByOrgIdFromErp", e);
        }
        return new HashMap<>();
    }
}
