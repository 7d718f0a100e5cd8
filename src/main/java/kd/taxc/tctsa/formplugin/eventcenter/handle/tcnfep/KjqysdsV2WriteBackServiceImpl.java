/*
 * Turns declaration headers of table tcnfep_kj_declare_main into new tctb_tjsjb statistics
 * objects. getMainTableSelectConfig names the header table, its fields and a filter.
 * getJoinConfigList links each header id to rows of tcnfep_fdyqkjhzxsbqk through their sbbid and
 * flattens those rows into keyed strings. handleSingleExtractAndTransfer then builds one object
 * per header from the header fields, four amounts read back by those same keys, and an
 * org-to-tax-office lookup. The object is returned, not saved, by this class.
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle.tcnfep;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.constant.AccrualConstant;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.tctsa.formplugin.eventcenter.handle.WriteBackService;
import kd.taxc.tctsa.formplugin.eventcenter.handle.join.JoinConfig;

import org.apache.commons.lang3.tuple.MutableTriple;

public class KjqysdsV2WriteBackServiceImpl extends WriteBackService {
    @Override
    public MutableTriple<String, String, QFilter> getMainTableSelectConfig() {
        // The triple is table, selected fields and filter: only headers whose type equals the
        // context's type and whose billstatus is C are read.
        return MutableTriple.of(
                "tcnfep_kj_declare_main",
                "id,billno,billstatus,org,skssqq,skssqz,datatype,declarestatus",
                new QFilter("type", "=", getContext().getType())
                        .and("billstatus", "=", "C"));
    }

    @Override
    public List<JoinConfig> getJoinConfigList() {
        JoinConfig joinConfig = new JoinConfig();
        joinConfig.setLeftTable("tcnfep_kj_declare_main");
        joinConfig.setLeftTableField("id");
        joinConfig.setRightTable("tcnfep_fdyqkjhzxsbqk");
        joinConfig.setPkField("sbbid");
        joinConfig.setRightTableField(MetadataUtil.getAllFieldToQuery("tcnfep_fdyqkjhzxsbqk"));
        // Converts each header id to its String form, e.g. 1001L becomes "1001"; the grouping
        // below also keys rows by the string form of sbbid.
        joinConfig.setPkMapper((ids) -> ids.stream().map(String::valueOf).collect(Collectors.toList()));
        // Groups the detail rows by sbbid and gives each group one map whose keys take the form
        // table#1#field, the same keys handleSingleExtractAndTransfer reads.
        joinConfig.setDetailMap((details) -> {
            Map<String, Map<String, String>> detailMapBySbbId = new HashMap<>(8);
            Map<String, List<DynamicObject>> listMapGroupByPk = details.stream()
                    .collect(Collectors.groupingBy(m -> m.getString(joinConfig.getPkField())));
            for (Map.Entry<String, List<DynamicObject>> entry : listMapGroupByPk.entrySet()) {
                String sbbid = entry.getKey();
                List<DynamicObject> values = entry.getValue();
                HashMap<String, String> map = new HashMap<>(8);
                // Each row writes the same four keys, so when several rows share one sbbid, the
                // last row in the group supplies the kept values.
                for (DynamicObject value : values) {
                    map.put("tcnfep_fdyqkjhzxsbqk#1#sjynsqysdse", value.getString("sjynsqysdse"));
                    map.put("tcnfep_fdyqkjhzxsbqk#1#ynssde", value.getString("ynssde"));
                    map.put("tcnfep_fdyqkjhzxsbqk#1#jmqysdse", value.getString("jmqysdse"));
                    map.put("tcnfep_fdyqkjhzxsbqk#1#ynsqysdse", value.getString("ynsqysdse"));
                }
                detailMapBySbbId.put(sbbid, map);
            }
            return detailMapBySbbId;
        });
        return Collections.singletonList(joinConfig);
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
        saveDyo.set("metadataid", "tcnfep_kj_declare_main");
        saveDyo.set("levytype", "dkdj");
        saveDyo.set("datatype", mainDyo.getString("datatype"));
        saveDyo.set("declarestatus", mainDyo.getString("declarestatus"));
        saveDyo.set("type", "kjqysds");
        // A header without detail rows gets an empty map, so each amount below is looked up in a
        // map that lacks its key.
        Map<String, String> map = detailMap.getOrDefault("tcnfep_fdyqkjhzxsbqk", new HashMap<>(8));
        saveDyo.set("bqybtse", getBigDecimalValue(map, "tcnfep_fdyqkjhzxsbqk#1#sjynsqysdse"));
        saveDyo.set("yssr", getBigDecimalValue(map, "tcnfep_fdyqkjhzxsbqk#1#ynssde"));
        saveDyo.set("jmse", getBigDecimalValue(map, "tcnfep_fdyqkjhzxsbqk#1#jmqysdse"));
        saveDyo.set("ynse", getBigDecimalValue(map, "tcnfep_fdyqkjhzxsbqk#1#ynsqysdse"));
        // 缴税信息
        setPayRecordInfo(mainDyo.getLong("ID"), mainDyo.getString("billno"), saveDyo);
        // 获取税费种认定比例
        setSflRatio(saveDyo);
        Map<String, String> orgTaxOfficeMap = extendOutputMap.getOrDefault("OrgTaxOfficeMap", new HashMap<>());

        // The org id, as a string, is the lookup key; an org missing from the map, or a missing
        // map, gives 0, while a present but non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        long taxOffice = (orgTaxOfficeMap.get(mainDyo.getString("org")) == null ? 0L : Long.parseLong(orgTaxOfficeMap.get(mainDyo.getString("org"))));
        saveDyo.set("taxoffice", taxOffice);

        return saveDyo;
    }


}
