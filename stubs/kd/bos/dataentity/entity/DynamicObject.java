// Stand-in for the host platform: a data entity (a record, a query row or an entry row) on the in-memory store.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import runner.Meta;
import runner.Store;
import runner.Values;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final Meta meta;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, String> names = new LinkedHashMap<>();
    private DynamicObject parent;

    public DynamicObject() {
        this((Meta) null);
    }

    public DynamicObject(IDataEntityType type) {
        this(type instanceof MainEntityType ? ((MainEntityType) type).getMeta() : type == null ? null : Meta.get(type.getName()));
    }

    public DynamicObject(Meta meta) {
        this.meta = meta;
        if (meta != null && meta.exists) {
            if (meta.field("id") == null) {
                put("id", 0L);
            }
            for (Meta.Field f : meta.fields.values()) {
                put(f.name, f.defaultValue != null ? Values.convert(f, f.defaultValue) : Values.initial(f, this));
            }
            for (Meta e : meta.entries.values()) {
                put(e.id, new DynamicObjectCollection(e, this));
            }
        }
    }

    public Meta getMeta() {
        return meta;
    }

    public DynamicObject getParent() {
        return parent;
    }

    public void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    /** Sets a value as it is, without conversion (used by the store and the query engine). */
    public void put(String key, Object value) {
        String k = key.toLowerCase();
        names.putIfAbsent(k, key);
        values.put(k, value);
    }

    public Map<String, Object> values() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.put(names.get(e.getKey()), e.getValue());
        }
        return out;
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key.toLowerCase()) || meta != null && meta.field(key) != null;
    }

    public Object get(String key) {
        String k = key.toLowerCase();
        if (values.containsKey(k)) {
            return values.get(k);
        }
        int dot = k.indexOf('.');
        if (dot > 0) {
            Object head = get(k.substring(0, dot));
            String rest = k.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection c = (DynamicObjectCollection) head;
                return c.isEmpty() ? null : c.get(0).get(rest);
            }
            if (head != null && "id".equals(rest)) {
                return head;
            }
            return null;
        }
        if (k.endsWith("_id")) {
            Object ref = get(k.substring(0, k.length() - 3));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
        }
        // An unknown property gives null in this stub, whereas the platform's DynamicObject throws
        // for a property its type does not define.
        return null;
    }

    public Object get(int index) {
        int i = 0;
        for (Object v : values.values()) {
            if (i++ == index) {
                return v;
            }
        }
        return null;
    }

    public void set(String key, Object value) {
        Meta.Field f = meta == null ? null : meta.field(key);
        Object v = f != null && f.typeField != null && !getString(f.typeField).isEmpty() && !(value instanceof DynamicObject) && !Values.isEmptyId(value)
                ? Store.get().ref(getString(f.typeField), value) : Values.convert(f, value);
        if (v instanceof DynamicObjectCollection && f != null && "mulbasedata".equals(f.type)) {
            DynamicObjectCollection own = getDynamicObjectCollection(key);
            own.clear();
            own.addAll((DynamicObjectCollection) v);
            return;
        }
        put(f != null ? f.name : key, v);
    }

    public Object getPkValue() {
        Object id = get("id");
        return id == null ? 0L : id;
    }

    public String getString(String key) {
        return Values.str(get(key));
    }

    public long getLong(String key) {
        return Values.toLong(get(key));
    }

    public BigDecimal getBigDecimal(String key) {
        return Values.toDecimal(get(key));
    }

    public BigDecimal getBigDecimal(int index) {
        return Values.toDecimal(get(index));
    }

    public Date getDate(String key) {
        return Values.toDate(get(key));
    }

    public boolean getBoolean(String key) {
        return Values.toBool(get(key));
    }

    public LocaleString getLocaleString(String key) {
        Object v = get(key);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(Values.str(v));
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if (v != null && !(v instanceof Collection)) {
            Meta.Field f = meta == null ? null : meta.field(key);
            if (f != null && f.entity != null) {
                return Store.get().ref(f.entity, v);
            }
        }
        return null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        Meta sub = meta == null ? null : meta.entry(key);
        DynamicObjectCollection c = new DynamicObjectCollection(sub, this);
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                if (o instanceof DynamicObject) {
                    c.add((DynamicObject) o);
                }
            }
        }
        put(key, c);
        return c;
    }

    public String toString() {
        return (meta == null ? "" : meta.id) + Values.show(values());
    }
}
