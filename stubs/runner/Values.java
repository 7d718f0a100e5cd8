// Stand-in for the host platform: value conversions shared by the stand-in data layer.
package runner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Values {
    public static Object initial(Meta.Field f, DynamicObject parent) {
        switch (f.type) {
            case "decimal":
                return BigDecimal.ZERO;
            case "text":
            case "combo":
                return "";
            case "boolean":
                return Boolean.FALSE;
            case "integer":
                return 0;
            case "long":
                return 0L;
            case "mulbasedata":
                return new DynamicObjectCollection(mulMeta(f), parent);
            default:
                return null;
        }
    }

    public static Meta mulMeta(Meta.Field f) {
        Meta m = new Meta();
        m.id = f.name;
        m.exists = true;
        Meta.Field ref = new Meta.Field();
        ref.name = "fbasedataid";
        ref.type = "basedata";
        ref.entity = f.entity;
        m.fields.put("fbasedataid", ref);
        return m;
    }

    public static Object convert(Meta.Field f, Object v) {
        if (v instanceof LocaleString) {
            v = v.toString();
        }
        if (f == null) {
            return v;
        }
        switch (f.type) {
            case "basedata":
                if (v instanceof DynamicObject) {
                    return v;
                }
                return isEmptyId(v) ? null : Store.get().ref(f.entity, v);
            case "mulbasedata":
                DynamicObjectCollection c = new DynamicObjectCollection(mulMeta(f), null);
                for (Object o : list(v)) {
                    if (o instanceof DynamicObject && ((DynamicObject) o).containsProperty("fbasedataid")) {
                        c.add((DynamicObject) o);
                        continue;
                    }
                    Object id = o instanceof DynamicObject ? ((DynamicObject) o).getPkValue() : o;
                    if (isEmptyId(id)) {
                        continue;
                    }
                    DynamicObject row = new DynamicObject(c.getRowMeta());
                    row.put("fbasedataid", Store.get().ref(f.entity, id));
                    row.put("fbasedataid_id", toLong(id));
                    c.add(row);
                }
                return c;
            case "decimal":
                BigDecimal d = toDecimal(v);
                return d == null ? BigDecimal.ZERO : d;
            case "integer":
                return v == null || "".equals(v) ? 0 : (int) toLong(v);
            case "long":
                return v == null || "".equals(v) ? 0L : toLong(v);
            case "boolean":
                return toBool(v);
            case "date":
                return toDate(v);
            case "text":
            case "combo":
                return v == null ? "" : v instanceof String ? v : str(v);
            default:
                return v;
        }
    }

    public static boolean isEmptyId(Object v) {
        return v == null || "".equals(v) || v instanceof Number && ((Number) v).longValue() == 0L || "0".equals(v);
    }

    public static List<Object> list(Object v) {
        List<Object> out = new ArrayList<>();
        if (v == null) {
            return out;
        }
        if (v instanceof Object[]) {
            out.addAll(Arrays.asList((Object[]) v));
        } else if (v instanceof Collection) {
            out.addAll((Collection<?>) v);
        } else if (v.getClass().isArray()) {
            int n = java.lang.reflect.Array.getLength(v);
            for (int i = 0; i < n; i++) {
                out.add(java.lang.reflect.Array.get(v, i));
            }
        } else {
            out.add(v);
        }
        return out;
    }

    public static String str(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return String.valueOf(v);
    }

    public static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return 0L;
        }
        return new BigDecimal(s).longValue();
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public static boolean toBool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy-MM"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                if (s.length() == p.length()) {
                    return f.parse(s);
                }
            } catch (Exception ignored) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("not a date: " + s);
    }

    public static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return v.toString();
        }
        return v;
    }

    public static boolean eq(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b;
        }
        return cmp(a, b) == 0;
    }

    public static int cmp(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBool(a), toBool(b));
        }
        if (a instanceof Date || b instanceof Date) {
            try {
                return toDate(a).compareTo(toDate(b));
            } catch (Exception e) {
                return a.toString().compareTo(b.toString());
            }
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return toDecimal(a).compareTo(toDecimal(b));
            } catch (Exception e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return a.toString().compareTo(b.toString());
    }

    public static String show(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Date) {
            String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
            return s.endsWith(" 00:00:00") ? s.substring(0, 10) : s;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            if (d.getParent() == null && d.getMeta() != null && d.getMeta().exists && d.containsProperty("fbasedataid")) {
                return show(d.get("fbasedataid"));
            }
            return String.valueOf(d.getPkValue());
        }
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(e.getKey()).append('=').append(show(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof DynamicObjectCollection) {
            StringBuilder sb = new StringBuilder("[");
            for (DynamicObject d : (DynamicObjectCollection) v) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(d.containsProperty("fbasedataid") ? show(d.get("fbasedataid")) : show(d.values()));
            }
            return sb.append(']').toString();
        }
        if (v instanceof Collection || v instanceof Object[]) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : list(v)) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(show(o));
            }
            return sb.append(']').toString();
        }
        return v.toString();
    }
}
