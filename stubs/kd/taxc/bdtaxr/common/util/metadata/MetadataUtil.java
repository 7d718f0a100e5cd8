// Stand-in for the base-tax module: field lists of an entity, read from its definition.
package kd.taxc.bdtaxr.common.util.metadata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import org.apache.commons.lang3.StringUtils;
import runner.Meta;

public class MetadataUtil {

    public static String getAllFieldToQuery(String entityNumber) {
        List<String> fields = new ArrayList<>();
        fields.add("id");
        fields.addAll(EntityMetadataCache.getDataEntityType(entityNumber).getMeta().fields.keySet());
        return String.join(",", fields);
    }

    public static String getAllSubFieldString(String entityNumber) {
        Meta meta = EntityMetadataCache.getDataEntityType(entityNumber).getMeta();
        List<String> fields = new ArrayList<>(meta.fields.keySet());
        fields.add(0, "id");
        for (Meta entry : meta.entries.values()) {
            for (String field : entry.fields.keySet()) {
                fields.add(entry.id + "." + field);
            }
        }
        return String.join(",", fields);
    }

    public static List<EntityField> getEntityFields(String entityNumber) {
        List<EntityField> fields = new ArrayList<>();
        for (Meta.Field f : EntityMetadataCache.getDataEntityType(entityNumber).getMeta().fields.values()) {
            String type = "bos_org".equals(f.entity) ? "Org" : StringUtils.capitalize(f.type);
            fields.add(new EntityField(f.name, f.caption, type));
        }
        return fields;
    }
}
