/*
 * Resolves each admin division id to the name of its topmost ancestor, the first division up the
 * chain whose parent is 0. It climbs the bd_admindivision hierarchy one level per query. A map
 * from each original id to its current ancestor id shrinks every round. Ids whose ancestor row is
 * not found are dropped, so they are absent from the result.
 */
package kd.taxc.tctsa.business.admindivision;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AdminDivisionBusiness {

    public static Map<Long, String> getIdAndProvinceNameMap(List<Long> adminDivisionIds) {
        // Duplicates are removed first because toMap throws on a repeated key. Each id starts as
        // its own ancestor.
        Map<Long, Long> idAndTopIdMap = adminDivisionIds.stream().distinct().collect(Collectors.toMap(id -> id, id -> id));
        Map<Long, String> result = new HashMap<>(idAndTopIdMap.size());
        while (!idAndTopIdMap.isEmpty()) {
            // One query per level fetches every current ancestor at once, instead of one query per
            // id.
            Map<Long, DynamicObject> divisionMap = QueryServiceHelper.query("bd_admindivision", "id,name,parent",
                    new QFilter("id", "in", idAndTopIdMap.values()).toArray()).stream()
                    .collect(Collectors.toMap(v -> v.getLong("id"), v -> v, (a, b) -> a));
            Map<Long, Long> next = new HashMap<>(idAndTopIdMap.size());
            idAndTopIdMap.forEach((id, topId) -> {
                DynamicObject division = divisionMap.get(topId);
                // A missing row drops the id from the next round, which lets the loop end for it.
                if (division == null) {
                    return;
                }
                // Example: division 5 has parent 3, and 3 has parent 0. Round one maps 5 to 3.
                // Round two stores 5 with the name of 3.
                if (division.getLong("parent") == 0L) {
                    result.put(id, division.getString("name"));
                } else {
                    next.put(id, division.getLong("parent"));
                }
            });
            idAndTopIdMap = next;
        }
        return result;
    }
}
