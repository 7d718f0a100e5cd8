/*
 * Rebuilds rows of the declaration indicator table tctb_tjsjb from declaration main records
 * through an extract, transform and load run started by etl(). Subclasses supply the main entity,
 * its fields and filter, the join configurations for detail tables, and the conversion of one main
 * record. The base class queries main rows, groups detail rows by declaration id into DetailMap
 * objects, and calls the conversion once per id before deleting old rows and saving new ones. One
 * WriteBackContext carries the type, ids, allUpdate flag, queried data, converted rows and failed
 * ids between the steps, so setContext must be called before etl().
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.tctsa.business.tjsjb.TjsjbBusiness;
import kd.taxc.tctsa.common.constant.TjsjbFieldConstant;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.formplugin.eventcenter.handle.join.DetailMap;
import kd.taxc.tctsa.formplugin.eventcenter.handle.join.JoinConfig;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.MutableTriple;

/**
 * @Description 模板填报回写抽象类。回写的目标表：申报指标填报表（tctb_tjsjb）。
 */
public abstract class WriteBackService extends TjsjbFieldConstant
{

    private static final Log logger = LogFactory.getLog(WriteBackService.class);

    /**
     * 回写上下文
     */
    private WriteBackContext writeBackContext;


    /**
     * Runs the four steps in a fixed order, since each step reads what the previous one stored in
     * the context.
     */
    public void etl()
    {
        // Without a context there is no type or id list to work from, so nothing is done.
        if (getContext() == null) return;

        if (!getContext().getAllUpdate() && CollectionUtils.isEmpty(getContext().getSbbIds()))
        {
            // allUpdate标志为false、申报主表Id为空，认定为无需回写
            return;
        }
        // 等待3秒后再开始回写
        try
        {
            // Waits before any query; an interrupt only ends the wait early and the run still
            // continues.
            Thread.sleep(3000);
        }
        catch (InterruptedException ignore)
        {
            // ignore
        }

        // 1、判断是否需要全量更新
        decideAllUpdate();

        // 2、抽取
        extract();

        // 3、转换
        transfer();

        // 4、加载
        load();
    }

    /**
     * 判断是否需要全量更新
     * 以申报主表、申报指标填报表的税种所属单据集合做比较。
     * 单据号不一致时，标志位置为true
     */
    public void decideAllUpdate()
    {
        // Only an incremental run is checked; once allUpdate is true it stays true for the whole
        // run.
        if (!getContext().getAllUpdate())
        {
            // 申报类型
            String type = getContext().getType();

            // 申报主表Id
            List<String> ids = getContext().getSbbIds().stream().map(String::valueOf).collect(Collectors.toList());

            // 提取申报指标填报表中其他申报主表的数据，税种所属单据集合
            QFilter qFilter = new QFilter("type", "=", type).and("sbbid", "not in", ids);

            // Collects the formno values already written for this type by declarations outside the
            // current batch.
            DynamicObjectCollection formno = TjsjbBusiness.queryTjsjbData(Collections.singletonList(qFilter), "formno");

            // distinct() makes the later disjunction behave as a set comparison rather than
            // counting duplicates.
            List<String> formnoList = formno.stream().map(m -> m.getString("formno")).distinct().collect(Collectors.toList());

            // 申报主表查询条件
            QFilter mainTableFilter = getMainTableSelectConfig().right;

            // 排除本次的申报主表Id
            mainTableFilter.and("id", "not in", getContext().getSbbIds());

            // Reads the billno of the main records outside the current batch, using the exclusion
            // added to the filter object taken from the config.
            DynamicObjectCollection mainDyoList = QueryServiceHelper.query(getMainTableSelectConfig().left,
                    getMainTableSelectConfig().middle, mainTableFilter.toArray());

            // Example: formno values {A, B} and billno values {A, B, C} give the disjunction {C},
            // so a full rebuild is chosen; equal sets give an empty result and the run stays
            // incremental.
            List<String> billnoListOfMainDyo = mainDyoList.stream().map(m -> m.getString("billno")).distinct().collect(Collectors.toList());

            // billnoListA （申报指标填报表中，当前类型纳税申报表的税种所属单据号） 与billnoListB （申报主表中的 纳税申报表的单据号）
            // 有一个不一致，重新全量更新
            Collection<String> disjunction = CollectionUtils.disjunction(formnoList, billnoListOfMainDyo);

            // Any bill present on only one side means tctb_tjsjb is out of step with the main
            // table.
            if (CollectionUtils.isNotEmpty(disjunction))
            {
                getContext().setAllUpdate(true);
            }
        }
    }

    /**
     * 获取主表查询条件
     *
     * @return 参数1：主表 参数2：主表展示字段 参数3：主表查询过滤条件
     */
    public abstract MutableTriple<String, String, QFilter> getMainTableSelectConfig();


    /**
     * 获取回写转换后字段所对应数据来源的配置
     *
     * @return 配置集合
     */
    public abstract List<JoinConfig> getJoinConfigList();


    /**
     * 获取项目额外配置入参。例如，某类型的抽象类中，需要根据组织从税局获取另外一些参数值传给
     * handleSingleExtractAndTransfer（） 方法，可以在这个方法中查询。
     *
     * @return 额外配置入参
     */
    public Map<String, Map<String, String>> getExtendOutputMap()
    {

        // 主表数据
        List<DynamicObject> mainDyoList = getContext().getMainDyoList();

        // 申报主表数据
        Map<Long, DynamicObject> mainDyosMap = mainDyoList.stream().collect(Collectors.toMap(k -> k.getLong("ID"), v -> v));

        // 查询组织和税务所的关联map
        Map<Long, Long> orgTaxOfficeMap = queryTaxOfficeMap(mainDyoList.stream().map(m -> m.getLong("org")).distinct().collect(Collectors.toList()));

        // Keys and values are turned into strings so the map fits the Map<String, Map<String,
        // String>> shape passed to handleSingleExtractAndTransfer.
        Map<String, String> map = new HashMap<>(8);
        for (Map.Entry<Long, Long> entry : orgTaxOfficeMap.entrySet())
        {
            map.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }

        Map<String, Map<String, String>> hashMap = new HashMap<>(8);

        // Subclasses read the organisation-to-tax-office map under the key OrgTaxOfficeMap.
        hashMap.put("OrgTaxOfficeMap", map);

        return hashMap;
    }

    /**
     * 将源数据转换成申报指标填报表数据
     *
     * @param mainDyo         主表数据
     * @param detailDataMap   回写转换后字段所对应数据
     * @param extendOutputMap 额外配置入参
     * @return DynamicObject类型的转换后数据
     */
    public abstract DynamicObject handleSingleExtractAndTransfer(DynamicObject mainDyo, Map<String, Map<String, String>> detailDataMap, Map<String, Map<String, String>> extendOutputMap);

    /**
     * 抽取数据
     * 1.查询主表数据（根据SBBIDS）
     * 2.将主表数据Set放入上下文
     * 3.查询附表数据（根据申报主表Id）
     * 4.将附表数据Set放入上下文
     */
    public void extract()
    {
        // Start time used only for the duration logged at the end.
        long start = System.currentTimeMillis();
        WriteBackContext context = getContext();

        // 查询主表数据
        List<DynamicObject> mainDyoList = queryMainDyoList();

        // 如果是全量则重新初始化sbbids
        if (context.getAllUpdate())
        {
            // In a full run the id list is replaced with every main record found, so transfer()
            // and load() work on all of them.
            List<Long> sbbids = mainDyoList.stream().map(m -> m.getLong("ID")).distinct().collect(Collectors.toList());
            // This must happen before queryDetailMap(), which reads the ids from the context.
            context.setSbbIds(sbbids);
        }

        // 申报主表数据
        Map<Long, DynamicObject> mainDyosMap = mainDyoList.stream().collect(Collectors.toMap(k -> k.getLong("ID"), v -> v));

        // 查询附表数据
        List<DetailMap> detailMaps = queryDetailMap();

        // getExtendOutputMap() reads the main list from the context, so these setters must run
        // before it.
        context.setMainDyoList(mainDyoList);
        context.setMainDyosMap(mainDyosMap);
        context.setDetailMaps(detailMaps);

        // 额外配置入参
        Map<String, Map<String, String>> extendOutputMap = getExtendOutputMap();
        context.setExtendOutputMap(extendOutputMap);

        // Logs the elapsed milliseconds of the extract step.
        logger.info("获取数据完毕，耗时{}", System.currentTimeMillis() - start);

    }

    /**
     * 查询主表数据
     */
    public List<DynamicObject> queryMainDyoList()
    {
        WriteBackContext context = getContext();
        // In a full run no id condition is added, so every row matching the subclass filter is
        // returned.
        QFilter mainTableFilter = getMainTableSelectConfig().right;

        if (!context.getAllUpdate())
        {
            // Limits an incremental run to the declarations in the current batch.
            mainTableFilter.and("id", "in", context.getSbbIds());
        }

        DynamicObjectCollection mainDyoList = QueryServiceHelper.query(getMainTableSelectConfig().left,
                getMainTableSelectConfig().middle, mainTableFilter.toArray());

        return mainDyoList;
    }

    /**
     * 转换数据
     */
    public void transfer()
    {
        long start = System.currentTimeMillis();
        WriteBackContext context = getContext();
        // 这三个入参：主表Map、附表DynamicObjectCollection的list、额外配置信息
        Map<Long, DynamicObject> mainDyosMap = context.getMainDyosMap();

        List<DetailMap> detailMapList = context.getDetailMaps();

        // Iterates the ids set by extract(); in a full run these are all main record ids.
        for (Long sbbId : getContext().getSbbIds())
        {
            //申报主表
            DynamicObject mainDyo = mainDyosMap.get(sbbId);
            // 过滤掉找不到对应的数据（即数据在主表里没有、在附表里有的问题）
            if (mainDyo == null) continue;
            // Built fresh for every id so one declaration's detail data is never seen by another.
            Map<String, Map<String, String>> map = new HashMap<>(8);
            for (DetailMap detailMap : detailMapList)
            {
                String name = detailMap.getName();
                // An id with no rows in a detail table gets a null entry under that table name, so
                // the conversion must handle null.
                Map<String, String> dataMap = detailMap.getDataMap().get(String.valueOf(sbbId));

                // Keys are the right table names; two configs on the same table would leave only
                // the later one's data here.
                map.put(name, dataMap);
            }

            DynamicObject saveDyo = null;
            try
            {
                // A failed conversion is logged and the record is then skipped. load() keeps its
                // old row.
                saveDyo = handleSingleExtractAndTransfer(mainDyo, map, getContext().getExtendOutputMap());
            }
            catch (Exception e)
            {
                String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(e);
                logger.error("数据转换异常:{}", exceptionStackTraceMessage);
                // Recorded so load() can keep this declaration's existing rows out of the delete.
                context.transferFailedSbbIds.add(sbbId);
            }

            // A null result from the conversion, or a failure, adds nothing to the save list.
            if (saveDyo != null)
            {
                // 一条主表数据对应一条转换后数据
                getContext().getTransferResult().add(saveDyo);
            }
        }
        // Logs how many rows were produced and the elapsed milliseconds.
        logger.info("转换数据完毕，得到{}条转换数据，耗时{}", getContext().getTransferResult().size(), System.currentTimeMillis() - start);
    }

    /**
     * 加载数据
     */
    public void load()
    {
        long start = System.currentTimeMillis();
        WriteBackContext context = getContext();

        // Read once; decideAllUpdate() may have switched it to true earlier in the run.
        Boolean allUpdate = context.getAllUpdate();
        // 转换数据集合
        List<DynamicObject> transferResult = context.getTransferResult();
        String type = context.getType();

        // 删除条件
        QFilter deleteFilter = new QFilter("type", "=", type);
        // With allUpdate set, every tctb_tjsjb row of this type is deleted, not just the rows for
        // the current sbbIds. Rows of a failed conversion stay.
        if (!allUpdate)
        {
            // Incremental delete covers only the ids of this run, with duplicates removed.
            List<Long> sbbIds = context.getSbbIds();
            List<String> idStrs = sbbIds.stream().map(String::valueOf).distinct().collect(Collectors.toList());
            deleteFilter.and("sbbid", "in", idStrs);
        }
        if (CollectionUtils.isNotEmpty(context.transferFailedSbbIds))
        {
            deleteFilter.and("sbbid", "not in", context.transferFailedSbbIds.stream().map(String::valueOf).collect(Collectors.toList()));
        }

        // 删除指定存量数据
        int deleteSize = DeleteServiceHelper.delete("tctb_tjsjb", deleteFilter.toArray());
        // Counts the rows reported back by each save call.
        int addSize = 0;
        // 保存新增的数据
        if (CollectionUtils.isNotEmpty(transferResult))
        {
            // Saves in batches of at most 200 rows; 450 converted rows become batches of 200, 200
            // and 50.
            List<List<DynamicObject>> partition = Lists.partition(transferResult, 200);
            for (List<DynamicObject> list : partition)
            {
                Object[] save = SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
                addSize = addSize + save.length;
            }
        }

        logger.info("加载到数据库完毕，删除旧数据条数{}，保存新数据条数{}，耗时{}", deleteSize, addSize, System.currentTimeMillis() - start);
    }

    /**
     * Adds one entry row per paid payment record to tjsjbRecord and stores their total in sjsj.
     */
    public void setPayRecordInfo(Long sbbid, String sbbno, DynamicObject tjsjbRecord)
    {
        // Only records of this declaration id and number whose paystatus is "1" are taken.
        QFilter recordFilter = new QFilter("sbbid", "=", String.valueOf(sbbid));
        recordFilter.and("paystatus", "=", "1");
        recordFilter.and("sbbno", "=", sbbno);
        DynamicObjectCollection payDynamic = QueryServiceHelper.query("bdtaxr_pay_record",
                "billno,sbbid ,sjje ,paydate ,id", recordFilter.toArray());
        // Stays zero when no payment records match, so sjsj is then set to 0.
        BigDecimal allTotal = BigDecimal.ZERO;

        DynamicObjectCollection entityCollection = tjsjbRecord.getDynamicObjectCollection("entryentity");
        if (payDynamic != null)
        {
            for (DynamicObject payDyo : payDynamic)
            {
                // Each payment becomes one new entry with its amount and pay date.
                DynamicObject entity = entityCollection.addNew();
                entity.set("djtsjsj", payDyo.getBigDecimal("sjje"));
                entity.set("djtjkdate", payDyo.getDate("paydate"));
                // Rounding to two decimals is applied to the running total after every addition.
                allTotal = BigDecimalUtil.addObject(allTotal, payDyo.getBigDecimal("sjje")).setScale(2, RoundingMode.HALF_UP);
            }
        }
        tjsjbRecord.set("sjsj", allTotal);
        // The single payment date field is cleared; dates are kept on the entry rows instead.
        tjsjbRecord.set("jkdate", null);
    }

    /**
     * Reads a numeric string and rounds it to two decimals, half up.
     */
    public BigDecimal getBigDecimalValue(Map<String, String> map, String key)
    {
        // Missing map, missing or empty value and unparsable text all give zero, so callers never
        // receive null.
        if (map == null)
        {
            return BigDecimal.ZERO;
        }

        String value = map.get(key);
        if (StringUtils.isEmpty(value))
        {
            return BigDecimal.ZERO;
        }
        try
        {
            // Example: "12.345" becomes 12.35 and "abc" falls to the catch and returns 0.
            return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
        }
        catch (Exception e)
        {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Reads a whole number; null map, empty value or bad text give 0.
     */
    public Long getLongValue(Map<String, String> map, String key)
    {
        if (map == null)
        {
            return 0L;
        }

        String value = map.get(key);
        if (StringUtils.isEmpty(value))
        {
            return 0L;
        }
        try
        {
            // parseLong does not trim or accept decimals, so " 7" or "12.5" both return 0.
            return Long.parseLong(value);
        }
        catch (Exception e)
        {
            return 0L;
        }
    }

    /**
     * Maps each organisation id to its tax office id from the tax main data of the CHN taxation
     * system.
     */
    public Map<Long, Long> queryTaxOfficeMap(List<Long> orgIds)
    {
        TaxResult<List<DynamicObject>> taxResult = TaxcMainDataServiceHelper.queryTaxcMainByOrgIdsWithNoStatus(orgIds, TaxationsysMappingEnum.CHN.getId());
        List<DynamicObject> taxResultList = taxResult.getData();

        // Collectors.toMap throws IllegalStateException if two results share an organisation id.
        return taxResultList.stream().collect(Collectors.toMap(k -> k.getLong("orgid.id"), v -> v.getLong("taxoffice.id")));
    }

    /**
     * 查询附表数据
     *
     * @return 附表数据集合
     */
    public List<DetailMap> queryDetailMap()
    {
        // 申报主表Id
        List<Long> sbbIds = getContext().getSbbIds();

        // 映射关系配置集
        List<JoinConfig> joinConfigList = getJoinConfigList();

        // With no join configs every conversion receives an empty detail map.
        if (CollectionUtils.isEmpty(joinConfigList))
        {
            return new ArrayList<>();
        }

        List<DetailMap> detailMaps = new ArrayList<>(8);

        for (JoinConfig joinConfig : joinConfigList)
        {

            // Ids are passed as strings through the config's pkMapper, which turns them into the
            // values to match in the detail table.
            List<String> sbbIdStrs = sbbIds.stream().map(String::valueOf).collect(Collectors.toList());

            // 映射配置中的对应表中的ID， 一般是sbbid或数据id
            QFilter detailFilter = new QFilter(joinConfig.getPkField(), "in", joinConfig.getPkMapper().idMapper(sbbIdStrs));

            // 增加过滤条件配置
            if (joinConfig.getRightTableFilter() != null)
            {
                // An optional extra condition from the config narrows the detail rows further.
                detailFilter.and(joinConfig.getRightTableFilter());
            }

            DynamicObjectCollection details = QueryServiceHelper.query(joinConfig.getRightTable(),
                    joinConfig.getRightTableField(), detailFilter.toArray());

            // Tables with no matching rows are left out, so transfer() finds no entry for them at
            // all.
            if (CollectionUtils.isEmpty(details))
            {
                continue;
            }

            DetailMap detailMap = new DetailMap();
            // The table name becomes the key under which transfer() hands this data to the
            // conversion.
            detailMap.setName(joinConfig.getRightTable());

            // 将二维表数据，重新构建成转换用的数据结构
            Map<String, Map<String, String>> detailMapBySbbId = joinConfig.getDetailMap().detailMapper(details);
            detailMap.setDataMap(detailMapBySbbId);

            detailMaps.add(detailMap);
        }
        return detailMaps;
    }

    /**
     * 设置上下文
     *
     * @param writeBackContext 回写上下文
     */
    public void setContext(WriteBackContext writeBackContext)
    {
        // The same context object is shared by every step of the run.
        this.writeBackContext = writeBackContext;
    }

    /**
     * 获取上下文
     */
    public WriteBackContext getContext()
    {
        return writeBackContext;
    }

    /**
     * Overridable hook with an empty body.
     */
    public void clear()
    {
    }

    /**
     * Writes the ratio ynse / yssr to fsl, through divideObject with scale argument 4.
     */
    public void setSflRatio(DynamicObject tjsjbDyo)
    {
        // fsl = ynse / yssr，yssr为0时取0
        tjsjbDyo.set("fsl", BigDecimal.ZERO.compareTo(tjsjbDyo.getBigDecimal("yssr")) != 0 ? BigDecimalUtil.divideObject(tjsjbDyo.getBigDecimal("ynse"), tjsjbDyo.getBigDecimal("yssr"), 4) : BigDecimal.ZERO);
    }

}
