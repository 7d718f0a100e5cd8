/*
 * Builds the same kind of tctb_tjsjb summary object from the template-based tpo_declare_main_tsc
 * table, selecting rows whose templatetype equals the context type and whose billstatus is C. A
 * single join from JoinConfigBuilder fetches only the six listed tpo_declare_detail_tsc cells,
 * keyed by cell number. handleSingleExtractAndTransfer therefore reads every amount from one map.
 * getExtendOutputMap adds the lookup from tax class code id to name, which gives the tax item
 * name.
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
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
import kd.taxc.tctsa.formplugin.eventcenter.handle.WriteBackService;
import kd.taxc.tctsa.formplugin.eventcenter.handle.join.JoinConfig;

import org.apache.commons.lang3.tuple.MutableTriple;

public class DkdjV3WriteBackServiceImpl extends WriteBackService {

    @Override
    public MutableTriple<String, String, QFilter> getMainTableSelectConfig() {
        return MutableTriple.of("tpo_declare_main_tsc", "id,billno,billstatus,org,skssqq,skssqz,datatype,declarestatus",new QFilter("templatetype","=",getContext().getType()).and("billstatus","=","C"));
    }

    @Override
    public List<JoinConfig> getJoinConfigList() {

        // handleSingleExtractAndTransfer reads these exact strings as keys; any new value read
        // there also needs its cell number added here, or the cellnumber filter excludes it.
        List<String> cellNumbers = Arrays.asList(
                "tcnfep_declare_dkdjde_1#tcnfep_declare_dkdjde_sjsezzs",
                "tcnfep_declare_dkdjde_1#tcnfep_declare_dkdjde_jsjczzs",
                "tcnfep_declare_dkdjde_1#tcnfep_declare_dkdjde_yjmse",
                "tcnfep_declare_dkdjde_1#tcnfep_declare_dkdjde_yfsezzs",
                "tcnfep_declare_entry_1#tcnfep_declare_entry_zzsxgmjze",
                "tcnfep_declare_dkdjde_1#tcnfep_declare_dkdjde_zspm");
        // One join covers both the dkdjde and the entry cells, because all of them sit in the same
        // detail table.
        JoinConfig config = JoinConfig.builder().buildForVersionModelThree(cellNumbers);
        return Collections.singletonList(config);
    }
    /**
     * 扩展映射内容：在父类结果上加入税种编码id到名称的映射
     */
    @Override
    public Map<String, Map<String, String>> getExtendOutputMap() {
        Map<String, Map<String, String>> extendOutputMap = super.getExtendOutputMap();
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
     * @param detailMap 按表名分组的字段映射map，明细表的键为单元格编号
     */
    @Override
    public DynamicObject handleSingleExtractAndTransfer(DynamicObject mainDyo, Map<String, Map<String, String>> detailMap, Map<String, Map<String, String>> extendOutputMap) {
        DynamicObject saveDyo = BusinessDataServiceHelper.newDynamicObject("tctb_tjsjb");
        saveDyo.set("org", mainDyo.getLong("org"));
        saveDyo.set("hsorg", mainDyo.getLong("org"));
        // Fixed values: type dkdj, taxationsys 1 and taxtype 1 are set for every record, as in the
        // tcnfep_dkdj_declare_main mapping.
        saveDyo.set("type", "dkdj");
        saveDyo.set("skssqq", mainDyo.get("skssqq"));
        saveDyo.set("skssqz", mainDyo.get("skssqz"));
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
        saveDyo.set("metadataid", "tcnfep_dkdj_decl_main_new");
        // 税种
        saveDyo.set("levytype", "dkdj");
        saveDyo.set("datatype",mainDyo.getString("datatype"));
        saveDyo.set("declarestatus",mainDyo.getString("declarestatus"));
        // The detail map is keyed by the right table's name; if that key is absent, every lookup
        // below sees an empty map.
        Map<String, String> map = detailMap.getOrDefault("tpo_declare_detail_tsc",new HashMap<>(8));
        // A null id becomes the string "null" in the lookup below, which leaves taxitemname empty
        // unless such a key exists.
        Long zspmId = getLongValue(map, "tcnfep_declare_dkdjde_1#tcnfep_declare_dkdjde_zspm");
        //税种名称
        Map<String, String> taxclasscodeMap = extendOutputMap.getOrDefault("er_taxclasscode",new HashMap<>());
        saveDyo.set("taxitemname", taxclasscodeMap.getOrDefault(String.valueOf(zspmId), ""));
        //本期应补退
        saveDyo.set("bqybtse", getBigDecimalValue(map,"tcnfep_declare_dkdjde_1#tcnfep_declare_dkdjde_sjsezzs"));
        //应税销售额: 季(月)度销售(营业额)
        saveDyo.set("yssr", getBigDecimalValue(map, "tcnfep_declare_dkdjde_1#tcnfep_declare_dkdjde_jsjczzs"));
        //优惠税额: 季(月)度优免税额	+ 增值税小规模纳税人减征额（entry实体中字段）
        BigDecimal yjmse = getBigDecimalValue(map, "tcnfep_declare_dkdjde_1#tcnfep_declare_dkdjde_yjmse");
        BigDecimal zzsxgmjze = getBigDecimalValue(map,"tcnfep_declare_entry_1#tcnfep_declare_entry_zzsxgmjze");
        // Both addends come from the same cell map; for example 120.50 and 30.00 give a jmse of
        // 150.50.
        saveDyo.set("jmse", yjmse.add(zzsxgmjze));
        //应纳税额
        saveDyo.set("ynse", getBigDecimalValue(map, "tcnfep_declare_dkdjde_1#tcnfep_declare_dkdjde_yfsezzs"));
        // 基础信息赋值
        setPayRecordInfo(mainDyo.getLong("id"), mainDyo.getString("billno"), saveDyo);
        // 减免税基础信息赋值
        setSflRatio(saveDyo);
        Map<String, String> orgTaxOfficeMap = extendOutputMap.getOrDefault("OrgTaxOfficeMap",new HashMap<>());
        // A missing org entry yields 0, and a non-numeric one makes Long.parseLong throw
        // NumberFormatException.
        long taxOffice = orgTaxOfficeMap.get(mainDyo.getString("org")) == null ? 0L : Long.parseLong(orgTaxOfficeMap.get(mainDyo.getString("org")));
        saveDyo.set("taxoffice", taxOffice);
        return saveDyo;
    }


}
