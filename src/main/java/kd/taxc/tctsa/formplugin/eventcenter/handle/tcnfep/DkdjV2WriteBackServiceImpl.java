/*
 * Maps a dkdj declaration into a new tctb_tjsjb summary object. The main query selects
 * tcnfep_dkdj_declare_main rows whose type equals the context type and whose billstatus is C. Two
 * join configs pull the tcnfep_declare_dkdjde and tcnfep_declare_entry detail rows by sbbid, and
 * getExtendOutputMap adds a lookup from tax class code id to name. handleSingleExtractAndTransfer
 * then reads the detail maps by table name and the lookups by key to fill the amounts, the tax
 * item name and the tax office, adding values from both detail tables to get the reduction amount.
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.AccrualConstant;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.tctsa.formplugin.eventcenter.handle.WriteBackService;
import kd.taxc.tctsa.formplugin.eventcenter.handle.join.JoinConfig;

import org.apache.commons.lang3.tuple.MutableTriple;

public class DkdjV2WriteBackServiceImpl extends WriteBackService {

    @Override
    public MutableTriple<String, String, QFilter> getMainTableSelectConfig() {
        // The selected fields are the ones handleSingleExtractAndTransfer reads from mainDyo;
        // dropping one here leaves it missing when the save object is filled.
        return MutableTriple.of("tcnfep_dkdj_declare_main", "id,billno,billstatus,org,skssqq,skssqz,datatype,declarestatus",new QFilter("type","=",getContext().getType()).and("billstatus","=","C"));
    }

    @Override
    public List<JoinConfig> getJoinConfigList() {
        // Keys stay strings here, while the second join parses them to longs; the right filter is
        // null, and the select list is every field of the detail entity as given by MetadataUtil.
        JoinConfig tableOneConfig = new JoinConfig("tcnfep_dkdj_declare_main", "id", "tcnfep_declare_dkdjde", "sbbid", MetadataUtil.getAllFieldToQuery("tcnfep_declare_dkdjde"), null, ids -> ids.stream().map(String::valueOf).collect(Collectors.toList()));
        tableOneConfig.setDetailMap(details -> {
            Map<String, Map<String, String>> detailMapBySbbId = new HashMap<>(8);
            Map<String, List<DynamicObject>> listMapGroupByPk = details.stream().collect(Collectors.groupingBy(m -> m.getString(tableOneConfig.getPkField())));
            for (Map.Entry<String, List<DynamicObject>> entry : listMapGroupByPk.entrySet()) {
                String sbbid = entry.getKey();
                List<DynamicObject> values = entry.getValue();
                HashMap<String, String> map = new HashMap<>(8);
                // Keys follow entity#1#field, with 1 as the fixed parent entry number; if one
                // sbbid has several rows, each put overwrites the previous one, so the last row's
                // values remain.
                for (DynamicObject value : values) {
                    map.put("tcnfep_declare_dkdjde#1#sjsezzs", value.getString("sjsezzs"));
                    map.put("tcnfep_declare_dkdjde#1#jsjczzs", value.getString("jsjczzs"));
                    map.put("tcnfep_declare_dkdjde#1#yjmse", value.getString("yjmse"));
                    map.put("tcnfep_declare_dkdjde#1#yfsezzs", value.getString("yfsezzs"));
                    map.put("tcnfep_declare_dkdjde#1#zspm", value.getString("zspm"));
                }
                detailMapBySbbId.put(sbbid, map);
            }
            return detailMapBySbbId;
        });

        // Same main table and sbbid link as the first join, but keys are parsed with
        // Long.parseLong, so a non-numeric id throws NumberFormatException.
        JoinConfig tableTwoConfig = new JoinConfig("tcnfep_dkdj_declare_main", "id", "tcnfep_declare_entry", "sbbid", MetadataUtil.getAllFieldToQuery("tcnfep_declare_entry"), null, ids -> ids.stream().map(m -> Long.parseLong(String.valueOf(m))).collect(Collectors.toList()));
        tableTwoConfig.setDetailMap(details -> {
            Map<String, Map<String, String>> detailMapBySbbId = new HashMap<>(8);
            Map<String, List<DynamicObject>> listMapGroupByPk = details.stream().collect(Collectors.groupingBy(m -> m.getString(tableTwoConfig.getPkField())));
            for (Map.Entry<String, List<DynamicObject>> entry : listMapGroupByPk.entrySet()) {
                String sbbid = entry.getKey();
                List<DynamicObject> values = entry.getValue();
                HashMap<String, String> map = new HashMap<>(8);
                for (DynamicObject value : values) {
                    map.put("tcnfep_declare_entry#1#zzsxgmjze", value.getString("zzsxgmjze"));
                }
                detailMapBySbbId.put(sbbid, map);
            }
            return detailMapBySbbId;
        });
        return Arrays.asList(tableOneConfig,tableTwoConfig);
    }

    /**
     * 扩展映射内容：在父类结果上加入税种编码id到名称的映射
     */
    @Override
    public Map<String, Map<String, String>> getExtendOutputMap() {
        Map<String, Map<String, String>> extendOutputMap = super.getExtendOutputMap();
        // Selects every tax class code whose id is not 0.
        QFilter qFilter = new QFilter("id", "!=", 0L);
        DynamicObjectCollection dyoList = QueryServiceHelper.query("er_taxclasscode",
                "id,name",
                qFilter.toArray());
        // Collectors.toMap throws IllegalStateException on duplicate ids and NullPointerException
        // when a name is null.
        Map<String, String> databaseMap =dyoList.stream().collect(Collectors.toMap(k -> k.getString("id"), v -> v.getString("name")));
        extendOutputMap.put("er_taxclasscode",databaseMap);
        return extendOutputMap;
    }

    /**
     * @param detailMap 按表名分组的字段映射map<br/>
     *                  键值拼接规则为实体编号#父表的分录编号#子分录的字段key <br/>
     *                  如果没有父分录 则固定使用1
     */
    @Override
    public DynamicObject handleSingleExtractAndTransfer(DynamicObject mainDyo, Map<String, Map<String, String>> detailMap, Map<String, Map<String, String>> extendOutputMap) {
        // A missing table falls back to an empty map, so the lookups below see absent keys rather
        // than a null map.
        Map<String, String> tableOneMap = detailMap.getOrDefault("tcnfep_declare_dkdjde", new HashMap<>(8));
        Map<String, String> tableTwoMap = detailMap.getOrDefault("tcnfep_declare_entry", new HashMap<>(8));
        DynamicObject saveDyo = BusinessDataServiceHelper.newDynamicObject("tctb_tjsjb");
        saveDyo.set("org", mainDyo.getLong("org"));
        saveDyo.set("hsorg", mainDyo.getLong("org"));
        saveDyo.set("type", "dkdj");
        saveDyo.set("skssqq", mainDyo.get("skssqq"));
        saveDyo.set("skssqz", mainDyo.get("skssqz"));
        // Fixed values: type dkdj, taxationsys 1 and taxtype 1 are the same for every record this
        // method builds.
        saveDyo.set("taxationsys", 1L);
        saveDyo.set("taxareagroup", AccrualConstant.TAXAREAGROUP_CHINA);
        saveDyo.set("taxtype", 1L);
        // 来源表id
        saveDyo.set("sbbid", mainDyo.getLong("id"));
        // 来源表单据编号
        saveDyo.set("formno", mainDyo.getString("billno"));
        // 业务来源
        saveDyo.set("businesssource", "0");
        // 实体类型
        saveDyo.set("metadataid", "tcnfep_dkdj_declare_main");
        // 税种
        saveDyo.set("levytype", "dkdj");
        saveDyo.set("datatype",mainDyo.getString("datatype"));
        saveDyo.set("declarestatus",mainDyo.getString("declarestatus"));
        Map<String, String> taxclasscodeMap = extendOutputMap.getOrDefault("er_taxclasscode",new HashMap<>());
        // String.valueOf turns a null id into "null", so the lookup below falls back to an empty
        // taxitemname unless the map holds a "null" key.
        Long zspmId = getLongValue(tableOneMap, "tcnfep_declare_dkdjde#1#zspm");
        //税种名称
        saveDyo.set("taxitemname", taxclasscodeMap.getOrDefault(String.valueOf(zspmId), ""));
        //本期应补退
        saveDyo.set("bqybtse", getBigDecimalValue(tableOneMap,"tcnfep_declare_dkdjde#1#sjsezzs"));
        //应税销售额: 季(月)度销售(营业额)
        saveDyo.set("yssr", getBigDecimalValue(tableOneMap,"tcnfep_declare_dkdjde#1#jsjczzs"));
        //优惠税额: 季(月)度优免税额	+ 增值税小规模纳税人减征额（entry实体中字段）
        BigDecimal yjmse = getBigDecimalValue(tableOneMap,"tcnfep_declare_dkdjde#1#yjmse");
        // This value comes from the second join's table; jmse is the sum, for example yjmse 120.50
        // plus zzsxgmjze 30.00 gives 150.50.
        BigDecimal zzsxgmjze = getBigDecimalValue(tableTwoMap,"tcnfep_declare_entry#1#zzsxgmjze");
        saveDyo.set("jmse", yjmse.add(zzsxgmjze));
        //应纳税额
        saveDyo.set("ynse", getBigDecimalValue(tableOneMap,"tcnfep_declare_dkdjde#1#yfsezzs"));
        // 基础信息赋值
        setPayRecordInfo(mainDyo.getLong("id"), mainDyo.getString("billno"), saveDyo);
        // 减免税基础信息赋值
        setSflRatio(saveDyo);
        Map<String, String> orgTaxOfficeMap = extendOutputMap.getOrDefault("OrgTaxOfficeMap",new HashMap<>());
        // The org id is looked up as a string; a missing entry gives 0, while a non-numeric entry
        // makes Long.parseLong throw NumberFormatException.
        long taxOffice = orgTaxOfficeMap.get(mainDyo.getString("org")) == null ? 0L : Long.parseLong(orgTaxOfficeMap.get(mainDyo.getString("org")));
        saveDyo.set("taxoffice", taxOffice);
        return saveDyo;
    }
}
