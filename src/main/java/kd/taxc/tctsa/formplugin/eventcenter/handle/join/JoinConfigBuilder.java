/*
 * Produces a JoinConfig that links tpo_declare_main_tsc by id to tpo_declare_detail_tsc rows by
 * entryid, limited to the requested cell numbers, and whose detail mapper yields one
 * cell-number-to-value map per entryid.
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle.join;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class JoinConfigBuilder {
    public JoinConfig buildForVersionModelThree(List<String> keys) {

        JoinConfig joinConfig = new JoinConfig();
        joinConfig.setLeftTable("tpo_declare_main_tsc");
        joinConfig.setLeftTableField("id");
        joinConfig.setRightTable("tpo_declare_detail_tsc");
        joinConfig.setPkField("entryid");
        joinConfig.setRightTableField("entryid,cellnumber,value");
        // Parses each key as a long, so a non-numeric key makes Long.parseLong throw
        // NumberFormatException.
        joinConfig.setPkMapper(ids -> ids.stream().map(m -> Long.parseLong(String.valueOf(m))).collect(Collectors.toList()));

        QFilter qFilter = new QFilter("cellnumber", "in",keys);
        joinConfig.setRightTableFilter(qFilter);
        joinConfig.setDetailMap(details -> {
            Map<String, Map<String, String>>  detailMapBySbbId = new HashMap<>(8);
            // Reads pkField when the mapper runs, so changing it on the config later changes the
            // grouping; Collectors.groupingBy throws NullPointerException if a row's entryid is
            // null.
            Map<String, List<DynamicObject>> listMapGroupByPk = details.stream().collect(Collectors.groupingBy(m -> m.getString(joinConfig.getPkField())));
            for(Map.Entry<String, List<DynamicObject>> entry : listMapGroupByPk.entrySet()) {
                String sbbid = entry.getKey();
                List<DynamicObject> values = entry.getValue();
                HashMap<String, String> map = new HashMap<>(8);
                for(DynamicObject value : values) {
                    // A cell number repeated within one entryid keeps the value of the last row.
                    map.put(value.getString("cellnumber"), value.getString("value"));
                }
                detailMapBySbbId.put(sbbid, map);
            }
            return detailMapBySbbId;
        });


        return joinConfig;
    }


}
