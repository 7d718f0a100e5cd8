// Stand-in for the host platform: the host's state while a script runs (open forms, the last confirm) and the printed effects.
package runner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class Host {
    static StringBuilder out = new StringBuilder();
    static boolean echo;
    static FormView current;
    static FormView confirmView;
    static ConfirmCallBackListener confirmListener;
    static FormView pendingOpener;
    static FormShowParameter pendingParam;

    public static void effect(String line) {
        out.append(line).append('\n');
        if (echo) {
            System.out.println(line);
        }
    }

    public static void refreshList(IFormView view) {
        ((FormView) view).refreshList();
    }

    public static String json(Object v) {
        v = Values.norm(v);
        if (v == null) {
            return "null";
        }
        if (v instanceof Number || v instanceof Boolean) {
            return Values.str(v);
        }
        if (v instanceof Date) {
            return "\"" + Values.show(v) + "\"";
        }
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof Collection || v instanceof Object[]) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : Values.list(v)) {
                sb.append(sb.length() > 1 ? "," : "").append(json(o instanceof DynamicObject ? Values.show(o) : o));
            }
            return sb.append(']').toString();
        }
        return "\"" + v.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
