// Stand-in for the host platform: loads whole data entities from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import runner.Meta;
import runner.Store;
import runner.Values;

import java.util.ArrayList;
import java.util.List;

public class BusinessDataServiceHelper {
    /**
     * selectProperties is ignored here, so every property gets loaded; the platform's load fills
     * only the listed properties, so code that reads another property can work in this stub and
     * fail there.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Store.get().load(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pkIds, IDataEntityType type) {
        List<DynamicObject> out = new ArrayList<>();
        for (Object id : pkIds) {
            java.util.Map<String, Object> raw = Store.get().row(type.getName(), id);
            if (raw != null) {
                out.add(Store.get().materialize(Meta.get(type.getName()), raw, 1));
            }
        }
        return out.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        java.util.Map<String, Object> raw = Store.get().row(entityName, pk);
        if (raw == null) {
            throw new IllegalStateException("no " + entityName + " record with id " + Values.str(pk));
        }
        return Store.get().materialize(Meta.get(entityName), raw, 1);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Store.get().load(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(Meta.get(entityName));
    }
}
