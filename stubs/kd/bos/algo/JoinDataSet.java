// Stand-in for the host platform: a join of two data sets.
package kd.bos.algo;

import runner.Values;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final boolean outer;
    private final List<String[]> on = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, boolean outer) {
        this.left = left;
        this.right = right;
        this.outer = outer;
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        RowMeta lm = left.getRowMeta();
        RowMeta rm = right.getRowMeta();
        String[] lf = leftFields == null ? lm.getFieldNames() : leftFields;
        String[] rf = rightFields == null ? rm.getFieldNames() : rightFields;
        String[] names = new String[lf.length + rf.length];
        DataType[] types = new DataType[names.length];
        for (int i = 0; i < lf.length; i++) {
            names[i] = lf[i];
            types[i] = lm.getField(lm.getFieldIndex(lf[i])).getDataType();
        }
        for (int i = 0; i < rf.length; i++) {
            names[lf.length + i] = rf[i];
            types[lf.length + i] = rm.getField(rm.getFieldIndex(rf[i])).getDataType();
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] l : left.rows()) {
            boolean matched = false;
            for (Object[] r : right.rows()) {
                boolean ok = true;
                for (String[] c : on) {
                    ok &= Values.eq(l[lm.getFieldIndex(c[0])], r[rm.getFieldIndex(c[1])]);
                }
                if (ok) {
                    matched = true;
                    out.add(row(l, r, lf, rf, lm, rm));
                }
            }
            if (!matched && outer) {
                out.add(row(l, null, lf, rf, lm, rm));
            }
        }
        return new DataSet(RowMetaFactory.createRowMeta(names, types), out);
    }

    private static Object[] row(Object[] l, Object[] r, String[] lf, String[] rf, RowMeta lm, RowMeta rm) {
        Object[] o = new Object[lf.length + rf.length];
        for (int i = 0; i < lf.length; i++) {
            o[i] = l[lm.getFieldIndex(lf[i])];
        }
        for (int i = 0; i < rf.length; i++) {
            o[lf.length + i] = r == null ? null : r[rm.getFieldIndex(rf[i])];
        }
        return o;
    }
}
