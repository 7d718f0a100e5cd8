// Stand-in for the host platform: an entity type read from its definition.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import runner.Meta;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType implements IDataEntityType {
    private final Meta meta;
    private final Map<String, DynamicProperty> fields = new LinkedHashMap<>();

    public MainEntityType(Meta meta) {
        this.meta = meta;
        for (Meta.Field f : meta.fields.values()) {
            fields.put(f.name, new DynamicProperty(f.name, f.type, f.entity));
        }
    }

    public String getName() {
        return meta.id;
    }

    public Meta getMeta() {
        return meta;
    }

    public Map<String, DynamicProperty> getFields() {
        return fields;
    }
}
