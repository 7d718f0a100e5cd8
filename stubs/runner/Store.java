// Stand-in for the host platform: the in-memory database behind the query, load, save and delete services.
package runner;

import com.fasterxml.jackson.databind.ObjectMapper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private static Store instance = new Store();

    private Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private long seq = 1000000L;

    public static Store get() {
        return instance;
    }

    public static void reset() {
        instance = new Store();
    }

    // ---------------------------------------------------------------- loading and raw rows

    @SuppressWarnings("unchecked")
    public void load(File file) throws Exception {
        Map<String, Object> data = new ObjectMapper().readValue(file, LinkedHashMap.class);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            for (Object row : (List<Object>) e.getValue()) {
                insert(e.getKey(), normalize(Meta.get(e.getKey()), (Map<String, Object>) row));
            }
        }
    }

    public List<Map<String, Object>> rows(String entity) {
        return tables.computeIfAbsent(entity.toLowerCase(), k -> new ArrayList<>());
    }

    private void insert(String entity, Map<String, Object> raw) {
        List<Map<String, Object>> rows = rows(entity);
        Object id = raw.get("id");
        for (int i = 0; i < rows.size(); i++) {
            if (Values.eq(rows.get(i).get("id"), id)) {
                rows.set(i, raw);
                return;
            }
        }
        rows.add(raw);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> normalize(Meta meta, Map<String, Object> in) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : in.entrySet()) {
            String key = e.getKey().toLowerCase();
            Object v = e.getValue();
            Meta.Field f = meta == null ? null : meta.field(key);
            Meta sub = meta == null ? null : meta.entry(key);
            if (sub != null || v instanceof List && !((List<?>) v).isEmpty() && ((List<?>) v).get(0) instanceof Map) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object r : Values.list(v)) {
                    rows.add(normalize(sub, (Map<String, Object>) r));
                }
                v = rows;
            } else if (f != null && "mulbasedata".equals(f.type)) {
                List<Object> ids = new ArrayList<>();
                for (Object o : Values.list(v)) {
                    ids.add(o instanceof Map ? Values.toLong(((Map<?, ?>) o).get("id")) : Values.toLong(o));
                }
                v = ids;
            } else if (f != null && "basedata".equals(f.type)) {
                v = v instanceof Map ? ((Map<?, ?>) v).get("id") : v;
                v = Values.isEmptyId(v) ? null : v instanceof Number ? (Object) Values.toLong(v) : v;
            } else if (f != null && !"text".equals(f.type) && !"combo".equals(f.type)) {
                v = Values.convert(f, v);
            } else if (v instanceof Integer) {
                v = ((Integer) v).longValue();
            } else if (v instanceof Double) {
                v = Values.toDecimal(v);
            } else if (f != null && v != null && !(v instanceof String)) {
                v = Values.str(v);
            }
            out.put(key, v);
        }
        if (meta != null) {
            for (Meta.Field f : meta.fields.values()) {
                String k = f.name.toLowerCase();
                if (!out.containsKey(k) && !"mulbasedata".equals(f.type) && !"basedata".equals(f.type)) {
                    out.put(k, Values.initial(f, null));
                }
            }
            for (Meta e : meta.entries.values()) {
                out.putIfAbsent(e.id.toLowerCase(), new ArrayList<>());
            }
        }
        if (Values.isEmptyId(out.get("id"))) {
            out.put("id", ++seq);
        } else if (out.get("id") instanceof Number) {
            seq = Math.max(seq, Values.toLong(out.get("id")));
        }
        return out;
    }

    public Map<String, Object> row(String entity, Object id) {
        if (entity == null) {
            return null;
        }
        for (Map<String, Object> r : rows(entity)) {
            if (Values.eq(r.get("id"), id)) {
                return r;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- data entities

    public DynamicObject ref(String entity, Object id) {
        Map<String, Object> raw = row(entity, id);
        if (raw == null) {
            DynamicObject d = new DynamicObject(Meta.get(entity));
            d.put("id", id instanceof Number || id instanceof String && ((String) id).matches("\\d+") ? (Object) Values.toLong(id) : id);
            return d;
        }
        return materialize(Meta.get(entity), raw, 1);
    }

    @SuppressWarnings("unchecked")
    public DynamicObject materialize(Meta meta, Map<String, Object> raw, int depth) {
        DynamicObject d = new DynamicObject(meta);
        for (Map.Entry<String, Object> e : raw.entrySet()) {
            Meta.Field f = meta == null ? null : meta.field(e.getKey());
            Meta sub = meta == null ? null : meta.entry(e.getKey());
            Object v = e.getValue();
            String name = f != null ? f.name : sub != null ? sub.id : e.getKey();
            if (v instanceof List && (sub != null || f == null)) {
                DynamicObjectCollection c = d.getDynamicObjectCollection(name);
                c.clear();
                for (Object r : (List<Object>) v) {
                    DynamicObject row = materialize(sub, (Map<String, Object>) r, depth);
                    row.setParent(d);
                    c.add(row);
                }
            } else if (f != null && ("basedata".equals(f.type) || "mulbasedata".equals(f.type))) {
                if (depth > 2 && "basedata".equals(f.type)) {
                    d.put(name, v);
                } else {
                    d.put(name, refs(f, v, depth));
                }
            } else {
                d.put(name, v);
            }
        }
        return d;
    }

    private Object refs(Meta.Field f, Object v, int depth) {
        if ("basedata".equals(f.type)) {
            if (Values.isEmptyId(v)) {
                return null;
            }
            Map<String, Object> raw = row(f.entity, v);
            return raw == null ? ref(f.entity, v) : materialize(Meta.get(f.entity), raw, depth + 1);
        }
        return Values.convert(f, v);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> toRaw(DynamicObject d) {
        Map<String, Object> out = new LinkedHashMap<>();
        Meta meta = d.getMeta();
        for (Map.Entry<String, Object> e : d.values().entrySet()) {
            Object v = e.getValue();
            Meta.Field f = meta == null ? null : meta.field(e.getKey());
            if (v instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    if (f != null && "mulbasedata".equals(f.type) || r.containsProperty("fbasedataid") && r.getParent() == null) {
                        rows.add(Values.toLong(r.get("fbasedataid")));
                    } else {
                        if (Values.isEmptyId(r.get("id"))) {
                            r.put("id", ++seq);
                        }
                        rows.add(toRaw(r));
                    }
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            out.put(e.getKey().toLowerCase(), v);
        }
        return out;
    }

    public Object save(DynamicObject d) {
        if (d.getMeta() == null || d.getMeta().id == null || d.getMeta().id.isEmpty()) {
            throw new IllegalStateException("cannot save an object without an entity: " + d);
        }
        if (Values.isEmptyId(d.get("id"))) {
            d.put("id", ++seq);
        }
        insert(d.getMeta().id, toRaw(d));
        Host.effect("saved " + d.getMeta().id + " id=" + d.getPkValue());
        return d.getPkValue();
    }

    public int delete(String entity, QFilter[] filters) {
        List<Map<String, Object>> gone = match(entity, filters);
        rows(entity).removeAll(gone);
        if (!gone.isEmpty()) {
            Host.effect("deleted " + entity + " " + gone.size() + " rows");
        }
        return gone.size();
    }

    public List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (Map<String, Object> raw : match(entity, filters)) {
            out.add(materialize(Meta.get(entity), raw, 1));
        }
        return out;
    }

    // ---------------------------------------------------------------- queries

    public List<Map<String, Object>> match(String entity, QFilter[] filters) {
        Meta meta = Meta.get(entity);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> raw : new ArrayList<>(rows(entity))) {
            Map<String, Map<String, Object>> binding = new LinkedHashMap<>();
            binding.put("", raw);
            if (test(meta, binding, filters)) {
                out.add(raw);
            }
        }
        return out;
    }

    private boolean test(Meta meta, Map<String, Map<String, Object>> binding, QFilter[] filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter f : filters) {
            if (f != null && !f.match(p -> eval(meta, binding, p))) {
                return false;
            }
        }
        return true;
    }

    /** Rows of a query: one per header row, or per entry row when entry fields are selected. */
    public DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        Meta meta = Meta.get(entity);
        List<String[]> select = parseSelect(meta, selectFields);
        List<String> prefixes = new ArrayList<>();
        for (String[] s : select) {
            collectionPrefixes(meta, s[0], prefixes);
        }
        prefixes.sort(Comparator.comparingInt(String::length));
        DynamicObjectCollection out = new DynamicObjectCollection();
        for (Map<String, Object> raw : new ArrayList<>(rows(entity))) {
            List<Map<String, Map<String, Object>>> bindings = new ArrayList<>();
            Map<String, Map<String, Object>> root = new LinkedHashMap<>();
            root.put("", raw);
            expand(meta, root, prefixes, 0, bindings);
            for (Map<String, Map<String, Object>> b : bindings) {
                if (!test(meta, b, filters)) {
                    continue;
                }
                DynamicObject row = new DynamicObject();
                for (String[] s : select) {
                    Object v = eval(meta, b, s[0]);
                    if (v instanceof Collection) {
                        Collection<?> c = (Collection<?>) v;
                        v = c.isEmpty() ? null : c.iterator().next();
                    }
                    Meta.Field f = fieldAt(meta, s[0]);
                    if (v == null && f != null && !"basedata".equals(f.type) && !"mulbasedata".equals(f.type) && !"date".equals(f.type)) {
                        v = Values.initial(f, null);
                    }
                    row.put(s[1], v);
                }
                out.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            sort(out, orderBy);
        }
        while (top > 0 && out.size() > top) {
            out.remove(out.size() - 1);
        }
        return out;
    }

    public static void sort(List<DynamicObject> rows, String orderBy) {
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] p = part.trim().split("\\s+");
            String key = p[0];
            Comparator<DynamicObject> c = (a, b) -> Values.cmp(a.get(key), b.get(key));
            if (p.length > 1 && "desc".equalsIgnoreCase(p[1])) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        rows.sort(cmp);
    }

    public static List<String[]> parseSelect(Meta meta, String selectFields) {
        List<String[]> out = new ArrayList<>();
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            out.add(new String[]{"id", "id"});
            if (meta != null) {
                for (Meta.Field f : meta.fields.values()) {
                    if (!"id".equalsIgnoreCase(f.name)) {
                        out.add(new String[]{f.name, f.name});
                    }
                }
            }
            return out;
        }
        for (String part : selectFields.split(",")) {
            String s = part.trim().replaceAll("\\s+", " ");
            if (s.isEmpty()) {
                continue;
            }
            String[] p = s.split("(?i) as ");
            out.add(new String[]{p[0].trim(), p.length > 1 ? p[1].trim() : p[0].trim()});
        }
        return out;
    }

    private static Meta.Field fieldAt(Meta meta, String path) {
        String[] segs = path.toLowerCase().split("\\.");
        Meta m = meta;
        for (int i = 0; i < segs.length && m != null; i++) {
            Meta sub = m.entry(segs[i]);
            if (sub != null) {
                m = sub;
                continue;
            }
            Meta.Field f = m.field(segs[i]);
            if (i == segs.length - 1) {
                return f;
            }
            if (f == null || f.entity == null) {
                return null;
            }
            if ("mulbasedata".equals(f.type) && i + 1 < segs.length && "fbasedataid".equals(segs[i + 1])) {
                i++;
                if (i == segs.length - 1) {
                    return null;
                }
            }
            m = Meta.get(f.entity);
        }
        return null;
    }

    private void collectionPrefixes(Meta meta, String path, List<String> out) {
        String[] segs = path.toLowerCase().split("\\.");
        Meta m = meta;
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < segs.length - 1 && m != null; i++) {
            prefix.append(i == 0 ? "" : ".").append(segs[i]);
            Meta sub = m.entry(segs[i]);
            if (sub == null) {
                return;
            }
            if (!out.contains(prefix.toString())) {
                out.add(prefix.toString());
            }
            m = sub;
        }
    }

    @SuppressWarnings("unchecked")
    private void expand(Meta meta, Map<String, Map<String, Object>> binding, List<String> prefixes, int idx,
                        List<Map<String, Map<String, Object>>> out) {
        if (idx == prefixes.size()) {
            out.add(binding);
            return;
        }
        String prefix = prefixes.get(idx);
        int dot = prefix.lastIndexOf('.');
        String parentPrefix = dot < 0 ? "" : prefix.substring(0, dot);
        String seg = prefix.substring(dot + 1);
        Map<String, Object> parent = binding.get(parentPrefix);
        Object rows = parent == null ? null : parent.get(seg);
        List<Object> list = Values.list(rows);
        if (list.isEmpty()) {
            Map<String, Map<String, Object>> b = new LinkedHashMap<>(binding);
            b.put(prefix, new LinkedHashMap<>());
            expand(meta, b, prefixes, idx + 1, out);
            return;
        }
        for (Object r : list) {
            Map<String, Map<String, Object>> b = new LinkedHashMap<>(binding);
            b.put(prefix, (Map<String, Object>) r);
            expand(meta, b, prefixes, idx + 1, out);
        }
    }

    /** The value of a path in a binding: a single value, or a list when it runs through an unbound entry. */
    public Object eval(Meta meta, Map<String, Map<String, Object>> binding, String path) {
        String p = path.toLowerCase().trim();
        if (!p.isEmpty() && binding.get(p) != null) {
            return binding.get(p).get("id");
        }
        String[] segs = p.split("\\.");
        String bound = "";
        for (String prefix : binding.keySet()) {
            if (!prefix.isEmpty() && (p.startsWith(prefix + ".")) && prefix.length() > bound.length()) {
                bound = prefix;
            }
        }
        Meta m = meta;
        int start = 0;
        if (!bound.isEmpty()) {
            String[] b = bound.split("\\.");
            for (String s : b) {
                m = m == null ? null : m.entry(s);
            }
            start = b.length;
        }
        List<Object> acc = new ArrayList<>();
        boolean many = walk(binding.get(bound), m, segs, start, acc);
        return many ? acc : acc.isEmpty() ? null : acc.get(0);
    }

    @SuppressWarnings("unchecked")
    private boolean walk(Map<String, Object> raw, Meta meta, String[] segs, int i, List<Object> acc) {
        if (raw == null) {
            acc.add(null);
            return false;
        }
        String seg = segs[i];
        boolean last = i == segs.length - 1;
        Meta sub = meta == null ? null : meta.entry(seg);
        Meta.Field f = meta == null ? null : meta.field(seg);
        Meta in = meta == null || f != null || sub != null ? null : meta.entry(meta.entryOf(seg));
        if (in != null) {
            for (Object r : Values.list(raw.get(in.id))) {
                walk((Map<String, Object>) r, in, segs, i, acc);
            }
            return true;
        }
        Object v = raw.get(seg);
        if (last) {
            if (f != null && "basedata".equals(f.type)) {
                v = v == null ? (Object) 0L : v;
            }
            acc.add(v);
            return false;
        }
        if (sub != null || v instanceof List && f == null) {
            for (Object r : Values.list(v)) {
                walk((Map<String, Object>) r, sub, segs, i + 1, acc);
            }
            return true;
        }
        if (f != null && "mulbasedata".equals(f.type)) {
            int next = "fbasedataid".equals(segs[i + 1]) || "fbasedataid_id".equals(segs[i + 1]) ? i + 2 : i + 1;
            for (Object id : Values.list(v)) {
                if (next >= segs.length || next == segs.length - 1 && "id".equals(segs[next])) {
                    acc.add(id);
                } else {
                    walk(row(f.entity, id), Meta.get(f.entity), segs, next, acc);
                }
            }
            return true;
        }
        if (v instanceof Map) {
            return walk((Map<String, Object>) v, null, segs, i + 1, acc);
        }
        if (i + 1 == segs.length - 1 && "id".equals(segs[i + 1])) {
            acc.add(v == null ? (Object) 0L : v);
            return false;
        }
        if (f != null && f.entity != null && v != null) {
            return walk(row(f.entity, v), Meta.get(f.entity), segs, i + 1, acc);
        }
        acc.add(null);
        return false;
    }

    // ---------------------------------------------------------------- transactions


    public Object snapshot() {
        Map<String, List<Map<String, Object>>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : tables.entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : e.getValue()) {
                rows.add(deepCopy(r));
            }
            copy.put(e.getKey(), rows);
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    public void restore(Object snapshot) {
        tables = (Map<String, List<Map<String, Object>>>) snapshot;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> deepCopy(Map<String, Object> r) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : r.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List) {
                List<Object> l = new ArrayList<>();
                for (Object o : (List<Object>) v) {
                    l.add(o instanceof Map ? deepCopy((Map<String, Object>) o) : o);
                }
                v = l;
            }
            out.put(e.getKey(), v);
        }
        return out;
    }
}
