// Stand-in for the host platform: a query filter evaluated by the in-memory store.
package kd.bos.orm.query;

import runner.Values;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

public class QFilter implements Serializable {
    public static final String AND = "AND";
    public static final String OR = "OR";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property == null ? null : property.trim();
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public static class QFilterNest implements Serializable {
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }

        public String toString() {
            return op + " " + filter;
        }
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new QFilterNest(AND, other));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new QFilterNest(OR, other));
        }
        return this;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> out = new ArrayList<>();
        for (QFilterNest n : nests) {
            out.add(n);
            if (recursive) {
                out.addAll(n.filter.getNests(true));
            }
        }
        return out;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Evaluates the filter; the getter gives a property's value, or a Collection of values when the path fans out. */
    public boolean match(Function<String, Object> getter) {
        // The platform turns a QFilter into SQL for the database to run, but this stub checks it
        // in memory. It folds the nests in order with no precedence, so a.and(b).or(c) gives (a
        // and b) or c.
        boolean result = matchSelf(getter);
        for (QFilterNest n : nests) {
            result = AND.equals(n.op) ? result && n.filter.match(getter) : result || n.filter.match(getter);
        }
        return result;
    }

    private boolean matchSelf(Function<String, Object> getter) {
        if (property == null || property.isEmpty()) {
            return true;
        }
        Object actual = property.matches("-?\\d+") ? Long.valueOf(property) : getter.apply(property);
        if (actual instanceof Collection && !(actual instanceof kd.bos.dataentity.entity.DynamicObjectCollection)) {
            Collection<?> many = (Collection<?>) actual;
            boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "is null".equals(cp);
            if (many.isEmpty()) {
                return test(null);
            }
            for (Object one : many) {
                boolean t = test(one);
                if (negative && !t) {
                    return false;
                }
                if (!negative && t) {
                    return true;
                }
            }
            return negative;
        }
        return test(actual);
    }

    private boolean test(Object actual) {
        Object v = Values.norm(value);
        switch (cp) {
            case "=":
                if (value instanceof Collection || value instanceof Object[]) {
                    return in(actual);
                }
                return Values.eq(actual, v);
            case "!=":
            case "<>":
                return actual != null && !Values.eq(actual, v);
            case ">":
                return actual != null && v != null && Values.cmp(actual, v) > 0;
            case ">=":
                return actual != null && v != null && Values.cmp(actual, v) >= 0;
            case "<":
                return actual != null && v != null && Values.cmp(actual, v) < 0;
            case "<=":
                return actual != null && v != null && Values.cmp(actual, v) <= 0;
            case "in":
                return in(actual);
            case "not in":
                return actual != null && !in(actual);
            case "like":
                if (actual == null || v == null) {
                    return false;
                }
                String regex = Pattern.quote(v.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return Pattern.compile(regex, Pattern.DOTALL).matcher(Values.str(actual)).matches();
            case "is null":
                return actual == null || "".equals(actual) || Values.isEmptyId(actual) && actual instanceof Number;
            case "is not null":
                return !(actual == null || "".equals(actual));
            default:
                throw new IllegalArgumentException("unsupported compare " + cp);
        }
    }

    private boolean in(Object actual) {
        for (Object o : Values.list(value)) {
            if (Values.eq(actual, o)) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (!cp.startsWith("is ")) {
            sb.append(' ');
            if ("in".equals(cp) || "not in".equals(cp) || value instanceof Collection || value instanceof Object[]) {
                sb.append('(');
                int i = 0;
                for (Object o : Values.list(value)) {
                    sb.append(i++ == 0 ? "" : ",").append(literal(o));
                }
                sb.append(')');
            } else {
                sb.append(literal(value));
            }
        }
        String self = sb.toString();
        if (nests.isEmpty()) {
            return self;
        }
        StringBuilder all = new StringBuilder("(").append(self).append(')');
        for (QFilterNest n : nests) {
            all.insert(0, '(').append(' ').append(n.op).append(" (").append(n.filter).append("))");
        }
        return all.toString();
    }

    private static String literal(Object o) {
        o = Values.norm(o);
        if (o == null) {
            return "null";
        }
        if (o instanceof Number || o instanceof Boolean) {
            return Values.str(o);
        }
        if (o instanceof java.util.Date) {
            return "'" + Values.show(o) + "'";
        }
        return "'" + o.toString().replace("'", "''") + "'";
    }

    /** Parses the text that toString() gives back into a filter (used by DataSet.filter). */
    public static QFilter parse(String text) {
        return new Parser(text).expr();
    }

    private static class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        QFilter expr() {
            QFilter left = term();
            while (true) {
                skip();
                if (s.startsWith("AND", i)) {
                    i += 3;
                    left = new QFilter(null, "=", null).and(left).and(term());
                } else if (s.startsWith("OR", i)) {
                    i += 2;
                    left = new QFilter(null, "=", null).and(left).or(term());
                } else {
                    return left;
                }
            }
        }

        QFilter term() {
            skip();
            if (s.charAt(i) == '(') {
                i++;
                QFilter f = expr();
                skip();
                i++;
                return f;
            }
            int start = i;
            while (i < s.length() && s.charAt(i) != ' ') {
                i++;
            }
            String prop = s.substring(start, i);
            skip();
            String op;
            if (s.startsWith("not in", i)) {
                op = "not in";
            } else if (s.startsWith("is not null", i)) {
                op = "is not null";
            } else if (s.startsWith("is null", i)) {
                op = "is null";
            } else {
                int st = i;
                while (i < s.length() && s.charAt(i) != ' ') {
                    i++;
                }
                op = s.substring(st, i);
                i = st;
            }
            i += op.length();
            if (op.startsWith("is ")) {
                return new QFilter(prop, op, null);
            }
            skip();
            if (s.charAt(i) == '(') {
                i++;
                List<Object> vals = new ArrayList<>();
                while (s.charAt(i) != ')') {
                    vals.add(value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                    }
                }
                i++;
                return new QFilter(prop, op, vals);
            }
            return new QFilter(prop, op, value());
        }

        Object value() {
            skip();
            if (s.charAt(i) == '\'') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (true) {
                    char c = s.charAt(i++);
                    if (c == '\'') {
                        if (i < s.length() && s.charAt(i) == '\'') {
                            sb.append('\'');
                            i++;
                            continue;
                        }
                        return sb.toString();
                    }
                    sb.append(c);
                }
            }
            int st = i;
            while (i < s.length() && ",) ".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String t = s.substring(st, i);
            if ("null".equals(t)) {
                return null;
            }
            if ("true".equals(t) || "false".equals(t)) {
                return Boolean.valueOf(t);
            }
            return t.contains(".") ? new java.math.BigDecimal(t) : (Object) Long.valueOf(t);
        }

        void skip() {
            while (i < s.length() && s.charAt(i) == ' ') {
                i++;
            }
        }
    }
}
