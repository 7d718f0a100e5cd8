// Stand-in for the host platform: writes an object to a JSON map tagged with its type, and reads it back.
package kd.bos.dataentity.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.domainmodel.DomainModelBinder;

public class DcJsonSerializer {
    private static final String TYPE = "_Type_";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final List<IDataEntityType> types;

    /**
     * This stub ignores the binder, so the type list stays empty and deserializeFromMap throws for
     * every map; the platform's serializer resolves types through the binder.
     */
    public DcJsonSerializer(DomainModelBinder binder) {
        this.types = new ArrayList<>();
    }

    public DcJsonSerializer(List<IDataEntityType> types) {
        this.types = types;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> serializeToMap(Object entity, Object baseEntity) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(TYPE, entity.getClass().getSimpleName());
        map.putAll(MAPPER.convertValue(entity, Map.class));
        return map;
    }

    public Object deserializeFromMap(Map<String, Object> map, Object baseEntity) {
        Map<String, Object> values = new LinkedHashMap<>(map);
        Object type = values.remove(TYPE);
        for (IDataEntityType t : types) {
            if (t.getName().endsWith("." + type)) {
                try {
                    return MAPPER.convertValue(values, Class.forName(t.getName()));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("unknown type " + type);
    }
}
