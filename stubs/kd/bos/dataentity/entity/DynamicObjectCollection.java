// Stand-in for the host platform: a list of data entities (query rows, entry rows).
package kd.bos.dataentity.entity;

import runner.Meta;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private Meta rowMeta;
    private DynamicObject parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Meta rowMeta, DynamicObject parent) {
        this.rowMeta = rowMeta;
        this.parent = parent;
    }

    public Meta getRowMeta() {
        return rowMeta;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowMeta);
        add(row);
        return row;
    }
}
