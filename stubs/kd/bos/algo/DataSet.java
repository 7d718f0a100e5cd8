// Stand-in for the host platform: an in-memory data set.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final RowMeta meta;
    private final List<Object[]> rows;

    public DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public static DataSet of(List<String[]> select, List<DynamicObject> objects) {
        String[] names = new String[select.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = select.get(i)[1];
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject d : objects) {
            Object[] r = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                r[i] = d.get(names[i]);
            }
            rows.add(r);
        }
        return new DataSet(RowMetaFactory.createRowMeta(names, null), rows);
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public List<Object[]> rows() {
        return rows;
    }

    /**
     * This iterator can be run any number of times over the same rows, whereas the platform's
     * DataSet is used up by one pass and needs copy() for a second read.
     */
    public Iterator<Row> iterator() {
        Iterator<Object[]> it = rows.iterator();
        return new Iterator<Row>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Row next() {
                return new Row(meta, it.next());
            }
        };
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public DataSet copy() {
        return new DataSet(meta, new ArrayList<>(rows));
    }

    public DataSet select(String... fields) {
        List<String> names = new ArrayList<>();
        for (String f : fields) {
            for (String p : f.split(",")) {
                names.add(p.trim());
            }
        }
        int[] idx = new int[names.size()];
        String[] outNames = new String[names.size()];
        DataType[] types = new DataType[names.size()];
        for (int i = 0; i < idx.length; i++) {
            String[] p = names.get(i).split("(?i) as ");
            idx[i] = meta.getFieldIndex(p[0].trim());
            if (idx[i] < 0) {
                throw new IllegalArgumentException("no field " + p[0]);
            }
            outNames[i] = p.length > 1 ? p[1].trim() : p[0].trim();
            types[i] = meta.getField(idx[i]).getDataType();
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            Object[] n = new Object[idx.length];
            for (int i = 0; i < idx.length; i++) {
                n[i] = r[idx[i]];
            }
            out.add(n);
        }
        return new DataSet(RowMetaFactory.createRowMeta(outNames, types), out);
    }

    public DataSet distinct() {
        Set<List<Object>> seen = new LinkedHashSet<>();
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            List<Object> key = new ArrayList<>();
            for (Object o : r) {
                key.add(o == null ? null : runner.Values.str(o));
            }
            if (seen.add(key)) {
                out.add(r);
            }
        }
        return new DataSet(meta, out);
    }

    public DataSet filter(String expression) {
        QFilter f = QFilter.parse(expression);
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            Row row = new Row(meta, r);
            if (f.match(p -> meta.getFieldIndex(p) < 0 ? null : row.get(p))) {
                out.add(r);
            }
        }
        return new DataSet(meta, out);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right, true);
    }

    /**
     * The body is empty here; on the platform, close releases the data set's resources.
     */
    public void close() {
    }
}
