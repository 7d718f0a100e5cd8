// Stand-in for the host platform: the filter columns an entity offers, read from its definition.
package kd.bos.entity;

import runner.Meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityTypeUtil {

    public List<Map<String, Object>> getFilterColumns(MainEntityType entityType) {
        List<Map<String, Object>> columns = new ArrayList<>();
        addColumns(columns, entityType.getMeta(), entityType.getName(), entityType.getName());
        return columns;
    }

    private void addColumns(List<Map<String, Object>> columns, Meta meta, String entryEntity, String entityId) {
        for (Meta.Field f : meta.fields.values()) {
            String caption = caption(f);
            if (f.entity != null) {
                Meta ref = Meta.get(f.entity);
                for (String sub : new String[]{"number", "name"}) {
                    Meta.Field subField = ref.field(sub);
                    columns.add(column(f.name + "." + sub, caption + "." + (subField == null ? sub : caption(subField)), "basedata", entryEntity, entityId));
                }
            } else {
                columns.add(column(f.name, caption, f.type, entryEntity, entityId));
            }
        }
        for (Meta entry : meta.entries.values()) {
            addColumns(columns, entry, entry.id, entityId);
        }
    }

    private static String caption(Meta.Field f) {
        return f.caption == null ? f.name : f.caption;
    }

    private static Map<String, Object> column(String fieldName, String caption, String type, String entryEntity, String entityId) {
        Map<String, Object> column = new LinkedHashMap<>();
        column.put("fieldName", fieldName);
        column.put("fieldCaption", caption);
        column.put("type", type);
        column.put("entryEntity", entryEntity);
        column.put("entityId", entityId);
        return column;
    }
}
