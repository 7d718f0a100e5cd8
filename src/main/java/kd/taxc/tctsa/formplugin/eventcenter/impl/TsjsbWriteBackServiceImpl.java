/*
 * Turns declaration, accrual and overseas payment messages into statistical tax amount records.
 * Most records go to tctb_tjsjb; accrual beans go to tctsa_provision_tjsjb. The list-based
 * startWriteBack first sends dkdj and kjqysds beans to the context-selected WriteBackService. For
 * a full update ("2") it then deletes old rows in bulk, and after that it dispatches every other
 * bean by its class. For each bean type, status "A" deletes that bean's rows and status "C"
 * deletes and then rebuilds them. A rebuild reads the rule configs in tctsa_tjsjb_rule_config that
 * cover the period and builds one record per config number. Each config's data sources fill the
 * record's fields, payment lines are added, and the tax burden ratio is calculated before saving.
 * All members are static, and the only shared state is the constant lists and ids.
 */
package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.common.constant.AccrualConstant;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.mq.DeclareMQMessage;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.json.JsonUtil;
import kd.taxc.tctsa.common.entity.TjsjhwsWriteBackBean;
import kd.taxc.tctsa.common.entity.TjsjjtzjbWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbTaxReportWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.enums.PayRecordTaxTypeEnum;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.enums.TjsjbMetadataidEnum;
import kd.taxc.tctsa.common.enums.TjsjjtMetadataidEnum;
import kd.taxc.tctsa.common.enums.TysbDeclareEnum;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.TctsaUtils;
import kd.taxc.tctsa.formplugin.eventcenter.handle.WriteBackContext;
import kd.taxc.tctsa.formplugin.eventcenter.handle.WriteBackService;
import kd.taxc.tctsa.formplugin.eventcenter.service.TjsjbFetchSqlService;
import kd.taxc.tctsa.formplugin.eventcenter.service.TjsjbFetchSqlServiceFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Stateless helper with static members only; callers use one of the two startWriteBack overloads.
 */
public class TsjsbWriteBackServiceImpl {

    private final static Log logger = LogFactory.getLog(TsjsbWriteBackServiceImpl.class);

    /**
     * 增值类型
     */
    private final static List<String> TYPE_LIST = Arrays.asList("zzsybnsr_fzjg", "zzsybnsr_zjg");
    /**
     * 增值类型
     */
    private final static List<String> ZZSTYPE_LIST = Arrays.asList("1", "6","19","20");
    /**
     * 税种ID集合
     */
    private final static List<Long> DEG_LIST = Arrays.asList(1641488069766976512L, 1641486689354421248L);
    /**
     * 日本税种ID集合
     */
    private final static List<Long> RIBEN_LIST = Arrays.asList(1641493001807107072L, 1641493399963997184L);
    /**
     * Column that links a record to its declaration id; it is always filtered and stored as a
     * string.
     */
    private static final String SBBID ="sbbid";
    /**
     * Rule configuration entity read by queryTjsjbConfigMapByNotNullField; each row returned is
     * one config entry line.
     */
    private static final String TCTSA_TJSJB_RULE_CONFIG = "tctsa_tjsjb_rule_config";
    /**
     * Entry fields are aliased to flat names so each returned row carries its parent's number,
     * type and business source alongside one accessfield and its data source JSON.
     */
    private static final String TCTSA_TJSJB_RULE_CONFIG_FIELD =
            "number,type,businesssource ,entryentity.accessfield as accessfield,entryentity.datasourcetext " +
                    "as datasourcetext,entryentity.datasourcejson_tag as datasourcejson_tag,entryentity.recheck as recheck";

    public static final String SUBMIT = "A";
    /**
     * 美国联邦公司税
     */
    public static final long USA_CIT_TAX_ID = 1641488655174373376L;
    public static final String NOT_BACKEND_UPDATE = "1";


    /**
     *
     * @param sbbIds　申报主表ID集合
     * @param allUpdate 是否全部更新
     * @param type　 申报类型
     * @param metadataId　 申报主表元数据标识
     */
    public static void startWriteBack(List<Long> sbbIds, Boolean allUpdate, String type, String metadataId) {
        // The context chooses the service from type and the metadata id placed in extendInputMap;
        // a null service means nothing is handled for that combination and the call returns
        // quietly.
        WriteBackContext context = new WriteBackContext();
        context.setSbbIds(sbbIds);
        context.setAllUpdate(allUpdate);
        context.extendInputMap.put("metadataId", metadataId);
        context.setType(type);
        WriteBackService writeBackService = context.getWriteBackService();
        if (writeBackService == null) {
            return;
        }
        writeBackService.etl();
    }


    /**
     *
     * @param beanList 数据
     * @param updateType 为1则是全部部分更新，为2则是全量更新
     * @param taxTypes 税种
     * @param dataHandleType 数据处理类型：2-按业务来源删除，3-删除全部计提数据，其他-按税种删除
     * @param msgBody mq传过来的消息体
     */
    public static void startWriteBack(List beanList, String updateType, List<Long> taxTypes, String dataHandleType, String msgBody) {
        // A null or empty list returns before any deletion, so even a full update removes nothing.
        if (CollectionUtils.isEmpty(beanList)) {
            return;
        }

        // 过滤出新方案数据（dkdj、kjqysds）并优先按新方案处理，处理后从列表中移除
        filterAndHandleByNewWriteBack(beanList, updateType);


        // The previous call removes the beans it handled from this same list, so the caller's list
        // must allow removal; if every bean was dkdj or kjqysds, no bulk delete happens here.
        if (CollectionUtils.isNotEmpty(beanList)) {
            // Bulk deletion must come before the per-bean loop, otherwise the rows just rebuilt
            // would be removed again.
            deleteHisWhenBatchUpdate(updateType, taxTypes, dataHandleType);
            // Beans are handled one after another; handleMsgBean rethrows, so a failing bean stops
            // the rest of the list and leaves earlier saves in place.
            for (Object bean : beanList) {
                handleMsgBean(updateType, bean, msgBody);
            }
        }
    }

    /**
     * 过滤出新方案数据，按元数据分组后交由新方案处理
     *
     * @param beanList
     */
    private static void filterAndHandleByNewWriteBack(List beanList, String updateType) {
        List<TsjsbWriteBackBean> tsjsbWriteBackBeans = new ArrayList<>(8);
        // An explicit iterator is used so matching beans can be removed while the list is walked.
        for (Iterator iterator = beanList.iterator(); iterator.hasNext(); ) {
            Object data = iterator.next();
            // Only TsjsbWriteBackBean instances whose type is dkdj or kjqysds (case ignored) are
            // moved; other types and other bean classes stay for the old path.
            if (data instanceof TsjsbWriteBackBean) {
                TsjsbWriteBackBean writeBackBean = (TsjsbWriteBackBean) data;
                String writeBackBeanType = writeBackBean.getType();
                if (!("dkdj".equalsIgnoreCase(writeBackBeanType)) &&
                        !("kjqysds".equalsIgnoreCase(writeBackBeanType))) {
                    continue;
                }
                tsjsbWriteBackBeans.add(writeBackBean);
                iterator.remove();
            }
        }

        // Collectors.groupingBy rejects null keys, so beans without a metadata id are grouped
        // under the empty string.
        Map<String, List<TsjsbWriteBackBean>> listMap = tsjsbWriteBackBeans.stream().collect(Collectors.groupingBy(tsjsbWriteBackBean -> {
            if (tsjsbWriteBackBean.getMetaDataid() != null) {
                return tsjsbWriteBackBean.getMetaDataid();
            }
            return "";
        }));
        for (List<TsjsbWriteBackBean> values : listMap.values()) {

            // Ids are made distinct per group; for example, beans with ids 5, 5 and 7 under one
            // metadata id give [5, 7].
            List<Long> sbbids = values.stream().map(TsjsbWriteBackBean::getId).distinct().collect(Collectors.toList());
            // updateType "2" becomes allUpdate true; the type and metadata id are taken from the
            // first bean of the group and applied to every id in it.
            startWriteBack(sbbids, "2".equalsIgnoreCase(updateType), values.get(0).getType(), values.get(0).getMetaDataid());
        }
    }

    private static void handleMsgBean(String updateType, Object bean, String msgBody) {
        // Null entries are skipped; beans of a class not tested below are ignored without a log.
        if (bean == null) {
            return;
        }
        try {
            if (bean instanceof TsjsbWriteBackBean) {
                handleWriteBackBean(updateType, (TsjsbWriteBackBean) bean, msgBody);
            } else if (bean instanceof TsjsbTaxReportWriteBackBean) {
                handleTaxReportWriteBackBean(updateType, (TsjsbTaxReportWriteBackBean) bean);
            } else if (bean instanceof TjsjjtzjbWriteBackBean) {
                handleJtWriteBackBean(updateType, (TjsjjtzjbWriteBackBean) bean);
            } else if (bean instanceof TjsjhwsWriteBackBean) {
                handleHwsWriteBackBean(updateType, (TjsjhwsWriteBackBean) bean);
            }
        } catch (Exception ex) {
            // The bean is logged as JSON with the full stack trace before the same exception is
            // rethrown to the caller.
            String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(ex);
            logger.error("数据:{},数据反写出现异常:{}",
                    JsonUtil.toJson(bean),
                    exceptionStackTraceMessage
            );
            throw ex;
        }
    }

    private static void handleWriteBackBean(String updateType, TsjsbWriteBackBean bean, String msgBody) {
        /**
         * 解析消息体：审核置为已审核，反审核置为暂存，解析失败则忽略
         */
        if (!"2".equals(updateType) && StringUtils.isNotEmpty(msgBody)) {
            // The message is read only for partial updates with a body; a full update ("2") keeps
            // the status the bean already has.
            try {
                DeclareMQMessage declareMQMessage = SerializationUtils.fromJsonString(msgBody, DeclareMQMessage.class);
                String topic = declareMQMessage.getTopic();
                String event = declareMQMessage.getEvent();
                // Topic and event are each compared ignoring case, and AUDIT is tested before
                // UNAUDIT; any other value leaves the status unchanged.
                if ("AUDIT".equalsIgnoreCase(topic) || "AUDIT".equalsIgnoreCase(event)) {
                    bean.setBillStatus("C");
                } else if ("UNAUDIT".equalsIgnoreCase(topic) || "UNAUDIT".equalsIgnoreCase(event)) {
                    bean.setBillStatus("A");
                }
            } catch (Exception e) {

            }
        }

        // Status A only deletes. ccxws and the general declaration types delete every row of the
        // bill by form number; other types delete by sbbid, type, tax type and business source.
        // An empty taxtype deletes nothing, as checkBean lets no such bean write rows.
        if ("A".equals(bean.getBillStatus())) {
            if ("ccxws".equals(bean.getType())||"qtsf_tysbb".equals(bean.getType())||"qtsf_fsstysbb".equals(bean.getType())) {
                QFilter deleteQFilter = new QFilter("formno", QCP.equals,String.valueOf(bean.getBillno()));
                deleteTjsjbData(deleteQFilter.toArray());
            } else if (StringUtil.isNotEmpty(bean.getTaxtype())) {
                deleteOldTjsjbData(bean.getId(), bean.getType(), Long.parseLong(bean.getTaxtype()), bean.getBusinesssource());
            }
            // Returning here means a status "A" bean never rebuilds rows.
            return;
        }

        // Status "C" rebuilds rows; beans with any other status fall through without changes.
        if ("C".equals(bean.getBillStatus())) {
            // For ccxws, each summary row of the declaration becomes its own write-back, carrying
            // that row's period and ybse so the payment match can compare against it.
            if ("ccxws".equals(bean.getType())) {
                QFilter qfilter = new QFilter(SBBID, QCP.equals,String.valueOf(bean.getId()));
                DynamicObjectCollection dyos = QueryServiceHelper.query("tcret_ccxws_zb_hb", "id,startdate,enddate,ybse,taxtype,sm", qfilter.toArray());
                for (DynamicObject dyo : dyos) {
                    Long id = dyo.getLong("id");
                    Date skssqq = dyo.getDate("startdate");
                    Date skssqz = dyo.getDate("enddate");
                    BigDecimal ybse = dyo.getBigDecimal("ybse");
                    Long taxTypeId = TctsaSysTaxTypeEnum.getTaxTypeId(dyo.getString("taxtype"));
                    // Rows whose tax type text has no mapped id produce no record.
                    if (taxTypeId == null) {
                        continue;
                    }
                    //根据财产行为数据源配置获取金额；
                    handlerSpecialWriteBack(id, skssqq, skssqz, bean.getType(), taxTypeId,bean,ybse,updateType,"");
                }
            } else if ("qtsf_tysbb".equals(bean.getType())||"qtsf_fsstysbb".equals(bean.getType())) {
                // For the general declaration types, each detail row passes its zspm so
                // handlerSpecialWriteBack can label the item and find the matching pay record.
                QFilter qfilter = new QFilter(SBBID, QCP.equals, bean.getId());
                DynamicObjectCollection dCollection = QueryServiceHelper.query("totf_sjfzsf_dtb", "id,startdate,enddate,ybse,zspm", new QFilter[]{qfilter});
                for (DynamicObject dyObject : dCollection) {
                    Long id = dyObject.getLong("id");
                    Date skssqq = dyObject.getDate("startdate");
                    Date skssqz = dyObject.getDate("enddate");
                    BigDecimal ybse = dyObject.getBigDecimal("ybse");
                    Long taxtypeId = TysbDeclareEnum.getTaxType(dyObject.getString("zspm"));
                    handlerSpecialWriteBack(id, skssqq, skssqz, bean.getType(), taxtypeId,bean,ybse,updateType,dyObject.getString("zspm"));
                }
            } else {
                // Rejected beans return before deletion, so their existing rows are kept.
                if (!checkBean(bean)) {
                    return;
                }
                // 删除旧数据
                deleteOldTjsjbData(bean.getId(), bean.getType(), Long.parseLong(bean.getTaxtype()), bean.getBusinesssource());
                // 查询当前类型配置
                Map<String, List<DynamicObject>> tjsjbConfigMap = queryTjsjbConfigMapByNotNullField(bean.getSkssqq(), bean.getSkssqz(), bean.getType(), Long.parseLong(bean.getTaxtype()), "0", null);
                // An empty config map returns after the delete above, so the old rows are gone and
                // no new ones are written.
                if (MapUtils.isEmpty(tjsjbConfigMap)) {
                    return;
                }
                // 按配置编码逐组生成统计税金数据
                for (Map.Entry<String, List<DynamicObject>> entry : tjsjbConfigMap.entrySet()) {

                    // One record is built per config number; with isOverseas false, the tax area
                    // group and taxation system are fixed to the China values.
                    DynamicObject saveDyo = genAndSetTjsjbCommonField(bean.getOrg(), bean.getSkssqq(), bean.getSkssqz(), bean.getDatatype(), bean.getBusinesssource(), bean.getType(), Long.parseLong(bean.getTaxtype()), String.valueOf(bean.getId()), bean.getMetaDataid(), false);

                    setTaxOffice(bean.getSerialno(), bean.getOrg(), bean.getType(), bean.getId(), false, saveDyo);
                    // sm is declared per record but reset only there, so a config that returns no
                    // rows keeps the name read by an earlier config of the same group.
                    String sm = "";

                    // zzsyjskb records carry the serial number as formno; every other type carries
                    // the bill number.
                    if("zzsyjskb".equals(bean.getType())){
                        saveDyo.set("formno",String.valueOf(bean.getSerialno()));
                    }else{
                        saveDyo.set("formno",String.valueOf(bean.getBillno()));
                    }
                    // 执行取数配置
                    for (DynamicObject config : entry.getValue()) {

                        // Amounts are collected per config entry and summed into that entry's
                        // accessfield.
                        List<BigDecimal> vals = new ArrayList<>(256);

                        String accessfield = config.getString("accessfield");
                        // executeConfig merges the rows of every data source table listed in the
                        // config, so vals may span several tables.
                        DynamicObjectCollection collection = executeConfig(config, bean.getOrg(), bean.getSkssqq(), bean.getSkssqz(), bean.getType(), bean.getTaxtype(), bean.getId());

                        for (DynamicObject dynamic : collection) {
                            // Column index 0 is taken as the amount; the name columns added by
                            // executeConfig are read only for ccxws and yhs.
                            vals.add(dynamic.getBigDecimal(0));
                            if ("ccxws".equals(bean.getType())) {
                                sm = dynamic.getString("sm");
                            } else if ("yhs".equals(bean.getType())) {
                                sm = dynamic.getString("ewblname");
                            }
                        }

                        // The sum starts from zero, so a config with no rows still writes 0; for
                        // example, rows of 100.00 and 25.50 give 125.50.
                        saveDyo.set(accessfield, vals.stream().reduce(BigDecimal.ZERO, BigDecimal::add));

                        // taxitemname is overwritten after each config, so the value left on the
                        // record comes from the last config processed.
                        saveDyo.set("taxitemname", sm);

                    }

                    // Payment lines and the paid total must be set before saving; the ratio below
                    // reads only yssr and ynse.
                    setPayRecordInfo(bean, saveDyo);

                    //计算税负率
                    calSflRatio(saveDyo);

                    // Each config group is saved on its own, so a failure partway through leaves
                    // earlier groups saved.
                    SaveServiceHelper.save(new DynamicObject[]{saveDyo});
                }

            }
        }
    }

    private static boolean checkBean(TsjsbWriteBackBean bean) {
        // Without a tax type there is nothing to parse into a tax type id, so the bean is
        // rejected.
        if(StringUtil.isEmpty(bean.getTaxtype())){
            return false;
        }

        // For the two types in TYPE_LIST, a period starting before the cutoff date parsed here is
        // rejected.
        if(StringUtil.isNotEmpty(bean.getType())&&TYPE_LIST.contains(bean.getType())&&
                DateUtils.stringToDate2("2019-04-01").compareTo(bean.getSkssqq())>0){
            return false;
        }
        if(StringUtil.isNotEmpty(bean.getType())&&"zzsyjskb".equals(bean.getType())){
            // zzsyjskb is accepted only when its period starts on or after the same cutoff; all
            // remaining types pass.
            return DateUtils.stringToDate2("2019-04-01").compareTo(bean.getSkssqq())<=0;
        }
        return true;
    }

    private static void handleJtWriteBackBean(String updateType, TjsjjtzjbWriteBackBean bean) {
        // A full-scope update ("1") or an unaudit removes the accrual rows for this declaration,
        // tax type and tax area group; taxation system 1 is matched under the China group
        // constant.
        if ("1".equals(updateType) || "A".equals(bean.getBillStatus())) {
            // 批量全量、 或者反审核, 删除实体+税种+主体 的记录
            QFilter deleteFilter = new QFilter(SBBID, "=", String.valueOf(bean.getId()))
                    .and("taxtype", "=", bean.getTaxtype())
                    .and("taxareagroup", "=", bean.getTaxationsys() == 1 ? AccrualConstant.TAXAREAGROUP_CHINA : bean.getTaxareagroup());
            DeleteServiceHelper.delete("tctsa_provision_tjsjb", deleteFilter.toArray());
        }
        // A bean that was deleted above and also has status "C" is rebuilt straight away.
        if ("C".equals(bean.getBillStatus())) {

            if (EmptyCheckUtils.isEmpty(bean.getTaxtype())) {
                return;
            }
            // Accrual configs are matched by period, tax type and business source only; type and
            // tax area group are not filtered.
            Map<String, List<DynamicObject>> tjsjbConfigMap = queryTjsjbConfigMapByNotNullField(bean.getSkssqq(), bean.getSkssqz(), null, bean.getTaxtype(), bean.getBusinesssource(),null);

            if (MapUtils.isEmpty(tjsjbConfigMap)) {
                return;
            }
            for (Map.Entry<String, List<DynamicObject>> entry : tjsjbConfigMap.entrySet()) {
                // Accrual rows go to tctsa_provision_tjsjb, not tctb_tjsjb, and are built field by
                // field rather than through genAndSetTjsjbCommonField.
                DynamicObject saveDyo = BusinessDataServiceHelper.newDynamicObject("tctsa_provision_tjsjb");
                saveDyo.set("org", bean.getOrg());
                saveDyo.set("hsorg", bean.getHsorg());
                saveDyo.set("skssqq", bean.getSkssqq());
                saveDyo.set("skssqz", bean.getSkssqz());
                // tpo_declare_main_tsd is replaced on the bean itself: source "3" gives
                // itp_proviston_taxes, taxation system 1 gives the enum mapping of the tax type,
                // others give gtcp_normal_jt_list; later groups then see the replaced value.
                if ("tpo_declare_main_tsd".equalsIgnoreCase(bean.getMetadataid())) {
                    if ("3".equals(bean.getBusinesssource())) {
                        bean.setMetadataid("itp_proviston_taxes");
                    } else {
                        String metaDataId = 1L == bean.getTaxationsys() ? TjsjjtMetadataidEnum.getMetaDataidByType(String.valueOf(bean.getTaxtype())) : "gtcp_normal_jt_list";
                        bean.setMetadataid(metaDataId);
                    }
                }
                saveDyo.set("metadataid", bean.getMetadataid());
                saveDyo.set("taxationsys", bean.getTaxationsys());
                saveDyo.set("taxtype", bean.getTaxtype());
                saveDyo.set("taxareagroup", (bean.getTaxationsys() == 1) ? AccrualConstant.TAXAREAGROUP_CHINA : bean.getTaxareagroup());
                saveDyo.set("provisionmatter", bean.getProvisionmatter());
                saveDyo.set("currency", bean.getCurrency());
                saveDyo.set("sjtotal", bean.getSjtotal());
                saveDyo.set("booktype", bean.getBooktype());
                saveDyo.set(SBBID, String.valueOf(bean.getId()));
                QFilter idQ = new QFilter("id", QCP.equals, bean.getId());
                // The entry lines of the itp_proviston_taxes bill with this id are copied, mapping
                // taxitem to sm, for every config group.
                DynamicObjectCollection reloads =QueryServiceHelper.query("itp_proviston_taxes", "id,taxesentryentity.taxitem as taxitem,taxesentryentity.bizdimensiontype as bizdimensiontype,taxesentryentity.bizdimensionname as bizdimensionname,taxesentryentity.jtsj as jtsj", idQ.toArray());
                DynamicObjectCollection entityCollection = saveDyo.getDynamicObjectCollection("entryentity");
                if(reloads != null && reloads.size() > 0){
                    for(DynamicObject object : reloads){
                        DynamicObject dynamic = entityCollection.addNew();
                        dynamic.set("sm",object.getString("taxitem"));
                        dynamic.set("bizdimensiontype",object.getString("bizdimensiontype"));
                        dynamic.set("bizdimensionname",object.getString("bizdimensionname"));
                        dynamic.set("jtsj",object.getBigDecimal("jtsj"));
                    }
                }

                for (DynamicObject config : entry.getValue()) {

                    // 计算集团表中需要回写的金额
                    Map<String, BigDecimal> sjhjMap = new HashMap<>(16);
                    String accessField = config.getString("accessfield");
                    String datasourcejsonTag = config.getString("datasourcejson_tag");
                    List<Map<String, String>> list = TctsaUtils.parseJson(datasourcejsonTag);
                    if (CollectionUtils.isNotEmpty(list)) {
                        String datasourcejson = list.get(0).get("datasoucejson");
                        List<Map<String, String>> mapList = TctsaUtils.parseJson(datasourcejson);
                        for (Map<String, String> map : mapList) {
                            if (null != map && !EmptyCheckUtils.isEmpty(map.get("tableid"))) {

                                // 取当前表的取数规则
                                TjsjbFetchSqlService fetchSqlService = TjsjbFetchSqlServiceFactory.factory(true, map.get("entityname"));
                                Map<String, Object> customFilterMap = new HashMap<>(16);
                                customFilterMap.put("id", bean.getId());
                                sjhjMap = fetchSqlService.queryElementReturnMap(bean.getOrg(), bean.getSkssqq(), bean.getSkssqz(), null, bean.getTaxtype(), bean.getBusinesssource(), customFilterMap);
                            }
                        }
                    }
                    // The field is set to null when no qualifying source ran or the returned map
                    // lacks this accessfield.
                    saveDyo.set(accessField, sjhjMap.get(accessField));
                }

                SaveServiceHelper.save(new DynamicObject[]{saveDyo});

            }
        }
    }

    private static void handleHwsWriteBackBean(String updateType, TjsjhwsWriteBackBean bean) {
        // A full-scope update or an unaudit removes every row of this declaration and business
        // source, whatever its tax area group or tax type.
        if ("1".equals(updateType) || "A".equals(bean.getBillStatus())) {
            // 批量全量、 或者反审核, 删除实体 的全部记录（各纳税主体、映射后的税种）
            deleteTjsjbData(new QFilter(SBBID, QCP.equals, String.valueOf(bean.getId())).and("businesssource", "=", bean.getBusinesssource()).toArray());
        }
        if ("C".equals(bean.getBillStatus())) {

            List<TjsjhwsWriteBackBean> list = new ArrayList<>(16);
            boolean isUsaCit = false;
            // 美国企业所得税：按申报ID查询底稿页签上的纳税主体，每个主体生成一条统计税金数据
            if("1".equals(updateType) && USA_CIT_TAX_ID == bean.getTaxtype() && !("1000").equals(bean.getDatatype())){
                isUsaCit = true;

                QFilter draftIdFilter = new QFilter("draftid", QCP.equals, bean.getId());
                DynamicObjectCollection taxareaDynamicObjects = QueryServiceHelper.query("gtcp_draft_tab","id,draftid,tab,taxareagroup", new QFilter[]{draftIdFilter});
                List<Long> taxAreaGroupList = taxareaDynamicObjects.stream().map(s -> s.getLong("taxareagroup")).collect(Collectors.toList());
                taxAreaGroupList.forEach(s -> list.add(new TjsjhwsWriteBackBean(bean.getBillno(),bean.getOrg(),bean.getTaxationsys(),bean.getTaxtype(),s,bean.getSkssqq(),bean.getSkssqz(),bean.getBusinesssource(),bean.getType(),bean.getId(),bean.getBillStatus(),bean.getDatatype())));
            }
            // When the US split applies, the original bean is not added; a draft with no tab rows
            // therefore writes nothing.
            if(!isUsaCit){
                list.add(bean);
            }
            list.forEach(hwsBean -> saveDataByHws(hwsBean,updateType));

        }
    }

    private static void handleTaxReportWriteBackBean(String updateType, TsjsbTaxReportWriteBackBean bean) {
        if ("1".equals(updateType) || "A".equals(bean.getBillStatus())) {
            // 批量全量、 或者反审核, 删除sbbid + 业务数据来源 的记录
            QFilter deleteFilter = new QFilter(SBBID, "=", String.valueOf(bean.getId()))
                    .and("businesssource", "=", bean.getBusinesssource());
            deleteTjsjbData(deleteFilter.toArray());
        }
        if ("C".equals(bean.getBillStatus())) {
            // Without a tax type no config can be matched, so only the deletion above takes
            // effect.
            if (StringUtil.isEmpty(bean.getTaxtype())) {
                return;
            }
            // 查询配置
            Map<String, List<DynamicObject>> tjsjbConfigMap = queryTjsjbConfigMapByNotNullField(bean.getSkssqq(), bean.getSkssqz(), null, Long.parseLong(bean.getTaxtype()), bean.getBusinesssource(), null);

            if (MapUtils.isEmpty(tjsjbConfigMap)) {
                return;
            }
            for (Map.Entry<String, List<DynamicObject>> entry : tjsjbConfigMap.entrySet()) {

                // Tracks whether any config in the group returned rows, so groups with no source
                // data are not saved.
                boolean ishasData = false;
                // Report records have no type and no metadata id; they are marked as domestic.
                DynamicObject saveDyo = genAndSetTjsjbCommonField(bean.getOrg(), bean.getSkssqq(), bean.getSkssqz(), bean.getDatatype(), bean.getBusinesssource(), null, Long.parseLong(bean.getTaxtype()), String.valueOf(bean.getId()), null, false);

                // With a null type and isOverseas false, the tax office comes from the org's China
                // main data.
                setTaxOffice(null, bean.getOrg(), null, bean.getId(), false, saveDyo);

                for (DynamicObject dynamicObject : entry.getValue()) {
                    List<BigDecimal> vals = new ArrayList<>(256);
                    String accessField = dynamicObject.getString("accessfield");
                    DynamicObjectCollection resultDyos = executeConfig(dynamicObject, bean.getOrg(), bean.getSkssqq(), bean.getSkssqz(), null, bean.getTaxtype(), bean.getId());
                    if (resultDyos != null && resultDyos.size() > 0) {
                        for (DynamicObject dynamic : resultDyos) {
                            vals.add(dynamic.getBigDecimal(0));
                        }
                        ishasData = true;
                    }

                    // A config with no rows still writes zero; for example, if one config returns
                    // 40 and another none, the record is saved with 40 and 0.
                    saveDyo.set(accessField, vals.stream().reduce(BigDecimal.ZERO, BigDecimal::add));
                }
                if (ishasData) {
                    SaveServiceHelper.save(new DynamicObject[]{saveDyo});
                }
            }
        }
    }

    private static void deleteHisWhenBatchUpdate(String updateType, List<Long> taxTypes, String dataHandleType) {
        // Bulk deletion happens only for a full update ("2").
        if (!"2".equals(updateType)) {
            return;
        }
        // Handling type "3" removes every accrual row, unfiltered, and leaves tctb_tjsjb
        // untouched.
        if ("3".equals(dataHandleType)) {
            DeleteServiceHelper.delete("tctsa_provision_tjsjb", new QFilter[0]);
            return;
        }
        QFilter qFilter;
        // Handling type "2" removes tctb_tjsjb rows whose business source is "1"; any other type
        // removes rows of the given tax types, except dkdj rows.
        if ("2".equals(dataHandleType)) {
            qFilter = new QFilter("businesssource","=","1");
        } else {
            qFilter = new QFilter("taxtype", "in", taxTypes).and("levytype", "!=", "dkdj");
        }
        deleteTjsjbData(new QFilter[]{qFilter});
    }

    private static void saveDataByHws(TjsjhwsWriteBackBean bean,String updateType) {
        // Beans without a tax type write nothing.
        if (EmptyCheckUtils.isEmpty(bean.getTaxtype())) {
            return;
        }
        // 美国企业所得税按纳税主体查询配置
        Long taxareagroup =(USA_CIT_TAX_ID == bean.getTaxtype() ) ? bean.getTaxareagroup() :null;

        // 查询内外置配置
        Map<String, List<DynamicObject>> tjsjbConfigMap = queryTjsjbConfigMapByNotNullField(bean.getSkssqq(), bean.getSkssqz(), null, bean.getTaxtype(), bean.getBusinesssource(),taxareagroup);
        if (MapUtils.isEmpty(tjsjbConfigMap)) {
            return;
        }
        // For a full-scope update, rows for this declaration and mapped tax type are cleared; US
        // corporate tax also matches the tax area group, so each split bean clears only its own
        // rows.
        if ("1".equals(updateType)) {
            QFilter sbbidFilter = new QFilter(SBBID, "=", String.valueOf(bean.getId()));
            // One specific tax area group replaces the tax type with another fixed id; the same
            // replacement is used for the saved record below so the delete and the save match.
            QFilter taxTypeFilter = new QFilter("taxtype", "=", bean.getTaxareagroup() == 1681071243350195200L ? 1682650334692126720L : bean.getTaxtype());
            QFilter taxAreaFilter = new QFilter("taxareagroup", "=", bean.getTaxareagroup());
            // 美国企业所得税额外按纳税主体删除
            deleteTjsjbData(USA_CIT_TAX_ID == bean.getTaxtype() ? new QFilter[]{sbbidFilter,taxTypeFilter,taxAreaFilter} : new QFilter[]{sbbidFilter,taxTypeFilter});
        }

        // 按配置编码逐组生成统计税金数据
        for (Map.Entry<String, List<DynamicObject>> entry : tjsjbConfigMap.entrySet()) {
            String type;
            // Beans without a type take the type of the group's first config row.
            if (bean.getType() != null) {
                type = bean.getType();
            } else {
                type = String.valueOf(entry.getValue().get(0).get("type"));
            }

            Long taxType = bean.getTaxareagroup() == 1681071243350195200L ? 1682650334692126720L : bean.getTaxtype();
            // Data type "1000" marks a refund bill source; everything else is recorded as a normal
            // draft.
            String metadataid = ("1000").equals(bean.getDatatype()) ? "gtcp_taxpay_refund_bill" : "gtcp_normal_draft_list";
            // isOverseas true leaves tax area group and taxation system unset here; they are
            // copied from the bean a few lines below.
            DynamicObject saveDyo = genAndSetTjsjbCommonField(bean.getOrg(), bean.getSkssqq(), bean.getSkssqz(), bean.getDatatype(), bean.getBusinesssource(), type, taxType, String
                    .valueOf(bean.getId()), metadataid, true);

            QFilter draftidFilter = new QFilter("draftid", "=", bean.getId());
            QFilter statusFilter = new QFilter("payrefstatus", "in", Arrays.asList("pay", "refund"));

            QFilter taxAreaGroupFilter = new QFilter("taxareagroup", "=", bean.getTaxareagroup());
            QFilter taxtypeFilter = new QFilter("taxcategory", "in", bean.getTaxationsys() == 1641474108371800064L ? DEG_LIST : RIBEN_LIST);
            QFilter sgIdFilter=new QFilter("id", "=", bean.getId());
            // For data type "1000" the payment bill is found by its own id; otherwise it is found
            // by draft and tax area group, and the tax category filter is added only for the two
            // listed taxation systems, DEG_LIST for the first and RIBEN_LIST for the other.
            DynamicObject payDynamic = QueryServiceHelper.queryOne(
                    "gtcp_taxpay_refund_bill",
                    "id,amount,payrefunddate,taxestype",
                    ("1000").equals(bean.getDatatype()) ? new QFilter[]{sgIdFilter, statusFilter}
                             : bean.getTaxationsys() != 1641474108371800064L && bean.getTaxationsys() != 1639891185130547200L ? new QFilter[]{draftidFilter, taxAreaGroupFilter, statusFilter} : new QFilter[]{draftidFilter, taxAreaGroupFilter, statusFilter, taxtypeFilter});
            BigDecimal sjsj = BigDecimal.ZERO;
            Date jkdate = null;
            if (payDynamic != null) {
                // A "pay" amount is kept; any other type is negated, so a refund of 30 becomes
                // -30; a missing amount gives null.
                sjsj = "pay".equals(payDynamic.getString("taxestype")) ? payDynamic.getBigDecimal("amount") :
                        (EmptyCheckUtils.isNotEmpty(payDynamic.getBigDecimal("amount")) ? payDynamic.getBigDecimal("amount").negate() : null);
                jkdate = payDynamic.getDate("payrefunddate");

            }
            // A single entry line repeats the header amount and date.
            DynamicObjectCollection entityCollection = saveDyo.getDynamicObjectCollection("entryentity");
            DynamicObject entity = entityCollection.addNew();
            entity.set("djtsjsj", sjsj);
            entity.set("djtjkdate", jkdate);

            saveDyo.set("sjsj", sjsj);
            saveDyo.set("jkdate", jkdate);
            saveDyo.set("taxareagroup", bean.getTaxareagroup());
            saveDyo.set("taxationsys", bean.getTaxationsys());

            // With isOverseas true, types other than zzsyjskb, ccxws and the two general types
            // leave the tax office at 0.
            setTaxOffice(null, bean.getOrg(), bean.getType(), bean.getId(), true, saveDyo);
            saveDyo.set("formno",String.valueOf(bean.getBillno()));
            // 执行取数配置
            for (DynamicObject dynamicObject : entry.getValue()) {
                String accessfield = dynamicObject.getString("accessfield");
                // Every config reads from the tpo_declare_main_tsd service filtered by this bean's
                // tax area group; the query runs once per config.
                TjsjbFetchSqlService fetchSqlService = TjsjbFetchSqlServiceFactory.factory(true, "tpo_declare_main_tsd");

                Map<String, Object> customFilterMap = new HashMap<>(16);
                customFilterMap.put("taxareagroup", bean.getTaxareagroup());
                Map<String, BigDecimal> sjjeMap = fetchSqlService.queryElementReturnMap(bean.getOrg(), bean.getSkssqq(), bean.getSkssqz(), null, bean.getTaxtype(), bean.getBusinesssource(), customFilterMap);

                // Missing keys set the field to null rather than zero.
                saveDyo.set(accessfield, sjjeMap.get(accessfield));
            }
            calSflRatio(saveDyo);

            SaveServiceHelper.save(new DynamicObject[]{saveDyo});

        }
    }

    /**
     * Each non-null argument adds one filter and null means no restriction; a config applies only
     * if it takes effect by the period start and stays valid through the period end.
     */
    private static Map<String, List<DynamicObject>> queryTjsjbConfigMapByNotNullField(Date skssqq, Date skssqz, String type, Long taxtypeId, String businessSource, Long taxAreaGroup) {
        List<QFilter> filters = new ArrayList<>(8);
        if (skssqq != null) {
            QFilter qFilter = new QFilter("effectdate", "<=", skssqq);
            filters.add(qFilter);
        }
        if (skssqz != null) {
            QFilter qFilter = new QFilter("invaliddate", ">=", skssqz);
            filters.add(qFilter);
        }
        if (type != null) {
            QFilter qFilter = new QFilter("type", "=", type);
            filters.add(qFilter);
        }
        if (taxtypeId != null) {
            // The tax type id is compared with the config's group field.
            QFilter qFilter = new QFilter("group", "=", taxtypeId);
            filters.add(qFilter);
        }
        if (businessSource != null) {
            QFilter filter = new QFilter("businesssource","=",businessSource);
            filters.add(filter);
        }

        //主体加判断
        if (taxAreaGroup != null && taxAreaGroup != 0L) {
            QFilter qFilter = new QFilter("taxareagroup", "=", taxAreaGroup);
            filters.add(qFilter);
        }
        DynamicObjectCollection configs = QueryServiceHelper.query(TCTSA_TJSJB_RULE_CONFIG, TCTSA_TJSJB_RULE_CONFIG_FIELD, filters.toArray(new QFilter[0]));
        // Rows are grouped by config number, and callers build one record per key.
        Map<String, List<DynamicObject>> numberGroups = configs.stream().collect(Collectors.groupingBy(s -> s.getString("number")));
        // Both the empty and the multi-number cases are only logged; for example, numbers N1 and
        // N2 produce a two-key map and callers save two records.
        if (MapUtils.isEmpty(numberGroups)) {
            logger.info("未查询到统计税金表取数配置，skssqq:{},skssqz:{},type:{},taxtypeId:{},businessSource:{},taxAreaGroup:{}",skssqq,skssqz,type,taxtypeId,businessSource,taxAreaGroup);
        }else if (numberGroups.size() > 1) {
            logger.info("查询到统计税金表取数配置不唯一，skssqq:{},skssqz:{},type:{},taxtypeId:{},businessSource:{},taxAreaGroup:{}",skssqq,skssqz,type,taxtypeId,businessSource,taxAreaGroup);
        }
        return numberGroups;
    }

    /**
     * @description //特殊申报回写，如财产行为、通用申报
     * @param id:申报业务id
     * @param updateType:为1时先删除旧数据
     */
    private static void handlerSpecialWriteBack(Long id, Date skssqq, Date skssqz, String type, Long taxtypeId, TsjsbWriteBackBean bean, BigDecimal ybse, String updateType, String zspm) {
        //查询配置
        Map<String, List<DynamicObject>> configMap = queryTjsjbConfigMapByNotNullField(skssqq, skssqz, type, taxtypeId, "0", null);
        // An empty config map returns before deleting, so existing rows for this item are kept.
        if (MapUtils.isEmpty(configMap)) {
            return;
        }
        // The delete matches the item id passed in (a summary or detail row id), not the
        // declaration id, together with tax type and type.
        if("1".equals(updateType)){
            QFilter deleteFilter = new QFilter(SBBID, QCP.equals, String.valueOf(id)).and("taxtype",QCP.equals,taxtypeId).and("type",QCP.equals,bean.getType());
            deleteTjsjbData(deleteFilter.toArray());
        }

        for (Map.Entry<String, List<DynamicObject>> entry : configMap.entrySet()) {
            String metadataid = "";
            String sbbid = "";
            sbbid = String.valueOf(id);
            // Metadata id comes from the tax type, with the ccxws variant of the mapping for
            // ccxws.
            if ("ccxws".equals(type)) {
                metadataid = TjsjbMetadataidEnum.getMetaDataidByType(String.valueOf(taxtypeId), "ccxws");
            } else {
                metadataid = TjsjbMetadataidEnum.getMetaDataidByType(String.valueOf(taxtypeId), "");
            }
            DynamicObject saveDyo = genAndSetTjsjbCommonField(bean.getOrg(), skssqq, skssqz, bean.getDatatype(), bean.getBusinesssource(), bean.getType(), taxtypeId, sbbid, metadataid, false);
            // The tax office lookup uses the declaration id from the bean, not the item id.
            setTaxOffice(bean.getSerialno(), bean.getOrg(), bean.getType(), bean.getId(), false, saveDyo);
            String sm = "";

            saveDyo.set("formno", bean.getBillno());

            // 执行取数配置
            for (DynamicObject config : entry.getValue()) {

                List<BigDecimal> vals = new ArrayList<>(256);

                String accessfield = config.getString("accessfield");
                DynamicObjectCollection result = executeConfig(config, bean.getOrg(), skssqq, skssqz, bean.getType(), String.valueOf(taxtypeId), id);

                // The name from the last returned row is kept; the general types always use the
                // zspm passed in.
                for (DynamicObject dynamic : result) {
                    vals.add(dynamic.getBigDecimal(0));
                    if ("ccxws".equals(bean.getType())) {
                        sm = dynamic.getString("sm");
                    } else if ("yhs".equals(bean.getType())) {
                        sm = dynamic.getString("ewblname");
                    }else if("qtsf_tysbb".equals(bean.getType())||"qtsf_fsstysbb".equals(bean.getType())) {
                        sm = zspm;
                    }
                }

                saveDyo.set(accessfield, vals.stream().reduce(BigDecimal.ZERO, BigDecimal::add));

            }

            saveDyo.set("taxitemname", sm);
            // 根据申报业务信息获取缴款信息
            QFilter sbbidFilter = new QFilter(SBBID, QCP.equals, String.valueOf(bean.getId()));
            QFilter skssqqFilter = new QFilter("skssqq", QCP.equals, skssqq);
            QFilter skssqzFilter = new QFilter("skssqz", QCP.equals, skssqz);
            // Payment entries are matched by tax item: the enum's item id for zspm when one is
            // given, otherwise the name read from the data.
            String smFilterValue = StringUtils.isNotEmpty(zspm) ? TysbDeclareEnum.gettaxitemIdByzspm(zspm) : sm;
            QFilter smFilter = new QFilter("entryentity.taxitem", QCP.equals, smFilterValue);
            // Pay records are found by the declaration id and the exact item period, not by the
            // item id.
            DynamicObjectCollection payCollection =
                    QueryServiceHelper.query("bdtaxr_pay_record", "sbbid ,entryentity.sjjemx as sjjemx ,entryentity.yjjemx as yjjemx ,paydate ,id"
                            , new QFilter[]{sbbidFilter, skssqqFilter, skssqzFilter, smFilter });
            DynamicObjectCollection entityCollection = saveDyo.getDynamicObjectCollection("entryentity");
            BigDecimal sjjsTotal = BigDecimal.ZERO;
            if (CollectionUtils.isNotEmpty(payCollection)) {
                if ("ccxws".equals(bean.getType())) {
                    // 只取第一条应缴金额与应补税额相等的缴款记录
                    for (DynamicObject payDyo : payCollection) {
                        BigDecimal yjjemx = payDyo.getBigDecimal("yjjemx");
                        // compareTo ignores scale, so 100 and 100.00 count as equal; a null ybse
                        // would not be handled by this comparison.
                        if (EmptyCheckUtils.isNotEmpty(yjjemx) && yjjemx.compareTo(ybse) == 0) {
                            DynamicObject dynamic = entityCollection.addNew();
                            BigDecimal sjjemx = payDyo.getBigDecimal("sjjemx");
                            Date paydate = payDyo.getDate("paydate");
                            dynamic.set("djtsjsj", sjjemx);
                            dynamic.set("djtjkdate", paydate);
                            // The total is rounded half up to two places, so 12.345 becomes 12.35.
                            sjjsTotal = BigDecimalUtil.addObject(sjjsTotal, sjjemx).setScale(2, RoundingMode.HALF_UP);
                            break;
                        }
                    }
                } else {
                    // Several matching records give an amount of zero and no date, yet one entry
                    // line is still added; a single record gives its own amount and date.
                    BigDecimal sjjemx = payCollection.size() == 1 ? payCollection.get(0).getBigDecimal("sjjemx") : BigDecimal.ZERO;
                    Date paydate = payCollection.size() == 1 ? payCollection.get(0).getDate("paydate") : null;
                    sjjsTotal = BigDecimalUtil.addObject(sjjsTotal, sjjemx).setScale(2, RoundingMode.HALF_UP);
                    DynamicObject dynamic = entityCollection.addNew();
                    dynamic.set("djtsjsj", sjjemx);
                    dynamic.set("djtjkdate", paydate);
                }

            }

            saveDyo.set("sjsj", sjjsTotal);
            // The header date is left empty; per-payment dates live only on the entry lines.
            saveDyo.set("jkdate", null);

            calSflRatio(saveDyo);

            SaveServiceHelper.save(new DynamicObject[]{saveDyo});
        }
    }

    private static DynamicObject genAndSetTjsjbCommonField(Long orgId, Date skssqq, Date skssqz, String datatype, String businesssource, String type, Long taxtype, String sbbid, String metadataid, boolean isOverseas) {
        // Both org and hsorg are set to the same org.
        DynamicObject tjsjbRecord = BusinessDataServiceHelper.newDynamicObject("tctb_tjsjb");
        tjsjbRecord.set("org", orgId);
        tjsjbRecord.set("hsorg", orgId);
        tjsjbRecord.set("skssqq", skssqq);
        tjsjbRecord.set("skssqz", skssqz);
        tjsjbRecord.set("datatype", datatype);
        tjsjbRecord.set("businesssource", businesssource);
        tjsjbRecord.set("type", type);
        tjsjbRecord.set("taxtype", taxtype);
        tjsjbRecord.set(SBBID, sbbid);
        tjsjbRecord.set("metadataid", metadataid);
        // levytype "zxsb" is set on every record built here; the bulk delete in
        // deleteHisWhenBatchUpdate excludes only dkdj, so these rows are covered by it.
        tjsjbRecord.set("levytype", "zxsb");
        if (!isOverseas) {
            // 非境外数据，固定纳税主体和税制
            tjsjbRecord.set("taxareagroup", AccrualConstant.TAXAREAGROUP_CHINA);
            tjsjbRecord.set("taxationsys", 1L);
        }
        return tjsjbRecord;
    }


    private static void calSflRatio(DynamicObject tjsjbDyo) {
        // fsl is ynse divided by yssr to four places when yssr is nonzero, otherwise 0; for
        // example, ynse 130 and yssr 1000 give 0.1300.
        tjsjbDyo.set("fsl", BigDecimal.ZERO.compareTo(tjsjbDyo.getBigDecimal("yssr")) != 0 ? BigDecimalUtil.divideObject(tjsjbDyo.getBigDecimal("ynse"), tjsjbDyo.getBigDecimal("yssr"), 4) : BigDecimal.ZERO);
    }

    private static DynamicObjectCollection executeConfig(DynamicObject config, Long orgId, Date skssqq, Date skssqz, String type, String taxtype, Long id) {
        // An empty collection is returned when the config lists no data sources.
        DynamicObjectCollection resultList = new DynamicObjectCollection();

        String datasourcejsonTag = config.getString("datasourcejson_tag");

        List<Map<String, String>> list = TctsaUtils.parseJson(datasourcejsonTag);
        if (CollectionUtils.isEmpty(list)) {
            return resultList;
        }
        // Only the first tag element is used, and its source list sits under the key
        // "datasoucejson".
        String datasourcejson = list.get(0).get("datasoucejson");
        List<Map<String, String>> mapList = TctsaUtils.parseJson(datasourcejson);
        for (Map<String, String> map : mapList) {
            String tableid = "";
            if (null != map && !EmptyCheckUtils.isEmpty(map.get("tableid"))) {
                tableid = map.get("tableid");
                QFilter tableFilter = new QFilter("id", "=", Long.parseLong(tableid));
                // One row is returned per entry field of the custom data source, each carrying the
                // table-level name, type and sub-table name.
                DynamicObjectCollection datasourceCollection = QueryServiceHelper.query("tctb_custom_datasource", "name,type,subname as zbsubname,ischild,entryentity.id,entryentity.fieldsubname,entryentity.fieldname,entryentity.orgstate,entryentity.datastate,entryentity.yearstate,entryentity.monthstate", tableFilter.toArray());
                List<DynamicObject> fields =new ArrayList<>(8);
                DynamicObject orgstate = null;
                DynamicObject datestate = null;
                DynamicObject yearstate = null;
                DynamicObject monthstate = null;
                for (DynamicObject d : datasourceCollection) {
                    // fieldid is a comma-separated list of entry ids; only matching rows become
                    // select fields.
                    String[] fieldIdArr = map.get("fieldid").split(",");
                    for (String field : fieldIdArr) {
                        if (d.getString("entryentity.id").equals(field)) {
                            fields.add(d);
                        }
                    }
                    // When several rows carry the same flag, the last one wins for the org, date,
                    // year and month roles.
                    if ("true".equals(d.getString("entryentity.orgstate"))) {
                        orgstate = d;
                    }
                    if ("true".equals(d.getString("entryentity.datastate"))) {
                        datestate = d;
                    }
                    if ("true".equals(d.getString("entryentity.yearstate"))) {
                        yearstate = d;
                    }
                    if ("true".equals(d.getString("entryentity.monthstate"))) {
                        monthstate = d;
                    }
                }
                // Tables whose fieldid matches none of their entries add nothing.
                if (fields.size() > 0) {
                    boolean ischild = fields.get(0).getBoolean("ischild");
                    String name = fields.get(0).getString("name");
                    String subname = fields.get(0).getString("zbsubname");
                    String tabletype = fields.get(0).getString("type");
                    // A table without an org field throws, which aborts the whole bean through
                    // handleMsgBean.
                    if (EmptyCheckUtils.isEmpty(orgstate)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("政策运维 取数表配置出错。 实体名称为%1$s,字表名称为 %2$s 组织字段为空",
                                "TsjsbWriteBackServiceImpl_0", "taxc-tctsa-formplugin"), name, subname));
                    }
                    TjsjbFetchSqlService fetchSqlService = TjsjbFetchSqlServiceFactory.factory(ischild, name);
                    List<String> selectFieldList = fetchSqlService.findSelectFieldList(ischild, fields, name, subname, map);
                    // The name columns are appended so the callers can read sm or ewblname;
                    // distinct removes them again if the service already selected them.
                    if ("ccxws".equals(type)) {
                        selectFieldList.add("sm");
                    } else if ("yhs".equals(type)) {
                        selectFieldList.add("ewblname");
                    }
                    selectFieldList = selectFieldList.stream().distinct().collect(Collectors.toList());
                    String selectFields = String.join(",", selectFieldList);
                    DynamicObjectCollection collection = fetchSqlService.queryElement(orgId, map, orgstate, datestate, name, subname, selectFields, tabletype, yearstate, monthstate, skssqq, skssqz, taxtype, id);
                    // Rows from every table are appended in the order the tables are listed.
                    resultList.addAll(collection);
                }
            }
        }
        return resultList;
    }



    private static void setTaxOffice(String serialno, Long orgId, String type, Long sbbid, boolean isOverseas, DynamicObject tjsjbRecord) {
        // 0 stays as the tax office when no lookup finds one.
        long taxofficeid = 0L;
        // For zzsyjskb the office is traced from the declaration serial number to the project
        // account and then to the prepaid project.
        if ("zzsyjskb".equals(type)) {
            DynamicObject accountDynamic = QueryServiceHelper.queryOne("tcvat_project_account", "declareserialno,projectid", new QFilter[]{new QFilter("declareserialno", "=", String.valueOf(serialno))});
            if (EmptyCheckUtils.isNotEmpty(accountDynamic)) {
                DynamicObject infoDynamic = QueryServiceHelper.queryOne("tcvat_prepay_project_info", "taxoffice.id as taxofficeid,id", new QFilter[]{new QFilter("id", "=", accountDynamic.getLong("projectid"))});
                if (!ObjectUtils.isEmpty(infoDynamic)) {
                    taxofficeid = infoDynamic.get("taxofficeid") == null ? 0L : infoDynamic.getLong("taxofficeid");
                }
            }
        } else if ("ccxws".equals(type) || "qtsf_tysbb".equals(type)||"qtsf_fsstysbb".equals(type)) {
            QFilter idFilter = new QFilter("id", QCP.equals, sbbid);
            DynamicObject nxxDynamic = QueryServiceHelper.queryOne("tcvat_nsrxx", "taxauthority.id as taxofficeid", new QFilter[]{idFilter});
            taxofficeid = EmptyCheckUtils.isNotEmpty(nxxDynamic) ? nxxDynamic.getLong("taxofficeid") : 0L;

        } else if (!isOverseas) {
            TaxResult<List<DynamicObject>> taxResult = TaxcMainDataServiceHelper.queryTaxcMainByOrgIdsWithNoStatus(Collections.singletonList(orgId), TaxationsysMappingEnum.CHN.getId());
            List<DynamicObject> taxResultList = taxResult.getData();
            if (EmptyCheckUtils.isNotEmpty(taxResultList) && taxResultList.size() > 0) {
                taxofficeid = taxResultList.get(0).getLong("taxoffice.id");
            }
        }
        tjsjbRecord.set("taxoffice", taxofficeid);
    }


    private static void setPayRecordInfo(TsjsbWriteBackBean bean, DynamicObject tjsjbRecord) {
        QFilter sbbidFilter = new QFilter(SBBID, QCP.equals, String.valueOf(bean.getId()));
        // Only pay records whose paystatus is "1" are counted.
        QFilter paystatusFilter = new QFilter("paystatus", QCP.equals, "1");
        QFilter taxTypeFilter = new QFilter("taxtype", QCP.equals, PayRecordTaxTypeEnum
                .getTaxNameByType(bean.getTaxtype()));
        // Tax types listed in ZZSTYPE_LIST also match the pay record's tax name; all others match
        // every paid record of the declaration.
        QFilter[] qFilters = ZZSTYPE_LIST.contains(bean.getTaxtype()) ? new QFilter[]{sbbidFilter, taxTypeFilter, paystatusFilter} :
                new QFilter[]{sbbidFilter, paystatusFilter};
        DynamicObjectCollection payDynamic = QueryServiceHelper.query("bdtaxr_pay_record", "billno,sbbid ,sjje ,paydate ,id", qFilters);
        BigDecimal allTotal = BigDecimal.ZERO;
        DynamicObjectCollection entityCollection = tjsjbRecord.getDynamicObjectCollection("entryentity");
        if (payDynamic != null) {
            for (DynamicObject payDyo : payDynamic) {
                DynamicObject entity = entityCollection.addNew();
                entity.set("djtsjsj", payDyo.getBigDecimal("sjje"));
                entity.set("djtjkdate", payDyo.getDate("paydate"));
                // Rounding is applied after every addition, so 10.005 then 5 gives 10.01 and then
                // 15.01.
                allTotal = BigDecimalUtil.addObject(allTotal, payDyo.getBigDecimal("sjje")).setScale(2, RoundingMode.HALF_UP);
            }
        }
        tjsjbRecord.set("sjsj", allTotal);
        tjsjbRecord.set("jkdate", null);
    }

    private static void deleteOldTjsjbData(Long sbbid, String type, Long taxtypeId, String businesssource) {
        // All four conditions must match, so rows with a different business source for the same
        // declaration survive.
        QFilter sbbidQFilter = new QFilter(SBBID, QCP.equals, String.valueOf(sbbid));
        QFilter typeQFilter = new QFilter("type", QCP.equals, type);
        QFilter taxtypeQFilter = new QFilter("taxtype", QCP.equals, taxtypeId);
        QFilter businesssourceFilter = new QFilter("businesssource", "=", businesssource);
        deleteTjsjbData(new QFilter[]{sbbidQFilter, taxtypeQFilter, typeQFilter, businesssourceFilter});
    }

    private static void deleteTjsjbData(QFilter[] qFilters) {
        // Every tctb_tjsjb deletion in this class goes through here; accrual rows are deleted
        // directly on tctsa_provision_tjsjb.
        DeleteServiceHelper.delete("tctb_tjsjb",qFilters);
    }


}
