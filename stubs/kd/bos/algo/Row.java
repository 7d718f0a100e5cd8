// Stand-in for the host platform: a row of a data set.
package kd.bos.algo;

import runner.Values;

import java.math.BigDecimal;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String field) {
        int i = meta.getFieldIndex(field);
        if (i < 0) {
            throw new IllegalArgumentException("no field " + field);
        }
        return values[i];
    }

    public String getString(String field) {
        return Values.str(get(field));
    }

    public Long getLong(String field) {
        Object v = get(field);
        return v == null ? null : Values.toLong(v);
    }

    public BigDecimal getBigDecimal(String field) {
        return Values.toDecimal(get(field));
    }
}
