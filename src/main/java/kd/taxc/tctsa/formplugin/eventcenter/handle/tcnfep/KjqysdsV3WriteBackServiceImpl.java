/*
 * Turns declaration headers of tpo_declare_main_tsc into new tctb_tjsjb statistics objects.
 * Headers are filtered by templatetype and billstatus C. The join is built by JoinConfig's builder
 * from a list of cell numbers. handleSingleExtractAndTransfer reads the four amounts from the
 * detail map under tpo_declare_detail_tsc by those same cell numbers, then runs the inherited
 * payment and ratio steps and sets the tax office. The returned object is not saved here.
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.constant.AccrualConstant;
import kd.taxc.tctsa.formplugin.eventcenter.handle.WriteBackService;
import kd.taxc.tctsa.formplugin.eventcenter.handle.join.JoinConfig;

import org.apache.commons.lang3.tuple.MutableTriple;

public class KjqysdsV3WriteBackServiceImpl extends WriteBackService {
    @Override
    public MutableTriple<String, String, QFilter> getMainTableSelectConfig() {
        return MutableTriple.of(
                "tpo_declare_main_tsc",
                "id,billno,billstatus,org,skssqq,skssqz,datatype,declarestatus",
                new QFilter("templatetype", "=", getContext().getType())
                        .and("billstatus", "=", "C"));
    }

    @Override
    public List<JoinConfig> getJoinConfigList() {
        // Each entry joins a row key and a field key with #; these strings must stay identical to
        // the keys read in handleSingleExtractAndTransfer, so a cell added or renamed here must
        // change there too.
        List<String> cellNumbers = Arrays.asList(
                "tcnfep_fdyqkjhzxsbqk_1#tcnfep_fdyqkjhzxsbqk_sjynsqysdse",
                "tcnfep_fdyqkjhzxsbqk_1#tcnfep_fdyqkjhzxsbqk_ynssde",
                "tcnfep_fdyqkjhzxsbqk_1#tcnfep_fdyqkjhzxsbqk_jmqysdse",
                "tcnfep_fdyqkjhzxsbqk_1#tcnfep_fdyqkjhzxsbqk_ynsqysdse");
        JoinConfig config = JoinConfig.builder()
                .buildForVersionModelThree(cellNumbers);
        return Collections.singletonList(config);
    }

    @Override
    public DynamicObject handleSingleExtractAndTransfer(DynamicObject mainDyo, Map<String, Map<String, String>> detailMap, Map<String, Map<String, String>> extendOutputMap) {
        DynamicObject saveDyo = BusinessDataServiceHelper.newDynamicObject("tctb_tjsjb");
        saveDyo.set("org", mainDyo.getLong("org"));
        saveDyo.set("hsorg", mainDyo.getLong("org"));
        saveDyo.set("skssqq", mainDyo.get("skssqq"));
        saveDyo.set("skssqz", mainDyo.get("skssqz"));
        saveDyo.set("taxationsys", 1L);
        saveDyo.set("taxareagroup", AccrualConstant.TAXAREAGROUP_CHINA);
        saveDyo.set("taxtype", 3L);
        saveDyo.set("sbbid", mainDyo.getLong("ID"));
        saveDyo.set("formno", mainDyo.getString("billno"));
        saveDyo.set("businesssource", "0");
        // metadataid records tcnfep_kj_decl_main_new, not the queried header table
        // tpo_declare_main_tsc.
        saveDyo.set("metadataid", "tcnfep_kj_decl_main_new");
        saveDyo.set("levytype", "dkdj");
        saveDyo.set("datatype", mainDyo.getString("datatype"));
        saveDyo.set("declarestatus", mainDyo.getString("declarestatus"));
        saveDyo.set("type", "kjqysds");
        // Amounts come from the map under tpo_declare_detail_tsc; a header without one searches an
        // empty map, keyed by the full cell numbers.
        Map<String, String> map = detailMap.getOrDefault("tpo_declare_detail_tsc", new HashMap<>(8));
        saveDyo.set("bqybtse", getBigDecimalValue(map, "tcnfep_fdyqkjhzxsbqk_1#tcnfep_fdyqkjhzxsbqk_sjynsqysdse"));
        saveDyo.set("yssr", getBigDecimalValue(map, "tcnfep_fdyqkjhzxsbqk_1#tcnfep_fdyqkjhzxsbqk_ynssde"));
        saveDyo.set("jmse", getBigDecimalValue(map, "tcnfep_fdyqkjhzxsbqk_1#tcnfep_fdyqkjhzxsbqk_jmqysdse"));
        saveDyo.set("ynse", getBigDecimalValue(map, "tcnfep_fdyqkjhzxsbqk_1#tcnfep_fdyqkjhzxsbqk_ynsqysdse"));
        // 缴税信息
        setPayRecordInfo(mainDyo.getLong("ID"), mainDyo.getString("billno"), saveDyo);
        // 获取税费种认定比例
        setSflRatio(saveDyo);
        Map<String, String> orgTaxOfficeMap = extendOutputMap.getOrDefault("OrgTaxOfficeMap", new HashMap<>());

        // An org without an entry in OrgTaxOfficeMap gets tax office 0; a non-numeric entry makes
        // Long.parseLong throw.
        long taxOffice = (orgTaxOfficeMap.get(mainDyo.getString("org")) == null ? 0L : Long.parseLong(orgTaxOfficeMap.get(mainDyo.getString("org"))));
        saveDyo.set("taxoffice", taxOffice);
        return saveDyo;
    }
}
