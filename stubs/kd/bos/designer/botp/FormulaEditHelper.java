// Stand-in for the host platform: edits a formula field at its cursor, which the page cache keeps.
package kd.bos.designer.botp;

import kd.bos.form.IFormView;

public class FormulaEditHelper {
    private static final String CURSOR = "formulaedit_cursor_";

    public static void setCursorIndex(IFormView view, String fieldKey, int index) {
        view.getPageCache().put(CURSOR + fieldKey, String.valueOf(index));
    }

    public static void insertExpression(IFormView view, String ctlKey, String fieldKey, String text) {
        String formula = formula(view, fieldKey);
        int at = cursor(view, fieldKey, formula);
        view.getModel().setValue(fieldKey, formula.substring(0, at) + text + formula.substring(at));
        setCursorIndex(view, fieldKey, at + text.length());
    }

    public static void backSpaceExpression(IFormView view, String ctlKey, String fieldKey) {
        String formula = formula(view, fieldKey);
        int at = cursor(view, fieldKey, formula);
        if (at > 0) {
            view.getModel().setValue(fieldKey, formula.substring(0, at - 1) + formula.substring(at));
            setCursorIndex(view, fieldKey, at - 1);
        }
    }

    private static String formula(IFormView view, String fieldKey) {
        Object value = view.getModel().getValue(fieldKey);
        return value == null ? "" : value.toString();
    }

    private static int cursor(IFormView view, String fieldKey, String formula) {
        String cursor = view.getPageCache().get(CURSOR + fieldKey);
        return cursor == null ? formula.length() : Math.min(Integer.parseInt(cursor), formula.length());
    }
}
