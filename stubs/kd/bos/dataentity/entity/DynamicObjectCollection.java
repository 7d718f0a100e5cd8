// Stand-in for the host platform: a list of data entities (query rows, entry rows).
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityType;
import runner.Meta;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private Meta rowMeta;
    private DynamicObject parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(IDataEntityType type, Object parent) {
        this.parent = parent instanceof DynamicObject ? (DynamicObject) parent : null;
    }

    public DynamicObjectCollection(IDataEntityType type, Object parent, Collection<DynamicObject> rows) {
        this(type, parent);
        addAll(rows);
    }

    public DynamicObjectCollection(Meta rowMeta, DynamicObject parent) {
        this.rowMeta = rowMeta;
        this.parent = parent;
    }

    public Meta getRowMeta() {
        return rowMeta;
    }

    public DynamicObject getParent() {
        return parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowMeta);
        add(row);
        return row;
    }

    public int getRowCount() {
        return size();
    }
}
