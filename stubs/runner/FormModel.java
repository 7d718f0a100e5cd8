// Stand-in for the host platform: the data model of an open form; every change is printed and raises propertyChanged.
package runner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.IFormPlugin;

import java.util.HashMap;
import java.util.Map;

public class FormModel implements IDataModel {
    private final FormView view;
    private final Meta meta;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean changed;
    private boolean init;

    public FormModel(FormView view, Meta meta) {
        this.view = view;
        this.meta = meta;
        this.data = new DynamicObject(meta);
    }

    public void load(Object pkId) {
        Map<String, Object> raw = Store.get().row(meta.id, pkId);
        if (raw == null) {
            throw new IllegalStateException("no " + meta.id + " record with id " + pkId);
        }
        data = Store.get().materialize(meta, raw, 1);
        currentRows.clear();
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    /** The object that holds a field: the header, or the entry row (current row when row is -1). */
    private DynamicObject holder(String key, int row) {
        String entry = meta.entryOf(key);
        if (entry == null) {
            return data;
        }
        int r = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        DynamicObjectCollection rows = getEntryEntity(entry);
        return r < 0 || r >= rows.size() ? null : rows.get(r);
    }

    public Object getValue(String key) {
        return getValue(key, -1);
    }

    public Object getValue(String key, int row) {
        DynamicObject h = holder(key, row);
        return h == null ? null : h.get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        DynamicObject h = holder(key, row);
        if (h == null) {
            throw new IllegalArgumentException("no row " + row + " for field " + key);
        }
        Object old = h.get(key);
        String before = Values.show(old);
        h.set(key, value);
        Object now = h.get(key);
        String after = Values.show(now);
        if (before.equals(after)) {
            return;
        }
        changed = true;
        String entry = meta.entryOf(key);
        int r = entry == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
        Host.effect("value " + key + (entry == null ? "" : "[" + r + "]") + " = " + after);
        if (init) {
            return;
        }
        PropertyChangedArgs args = new PropertyChangedArgs(new IDataEntityProperty(key),
                new ChangeData[]{new ChangeData(r, h, old, now)});
        for (IFormPlugin p : view.getPlugins()) {
            view.guard(() -> p.propertyChanged(args));
        }
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        DynamicObject owner = data;
        Meta parentOfEntry = parentMeta(meta, entryKey);
        if (parentOfEntry != null && parentOfEntry != meta) {
            DynamicObjectCollection parentRows = getEntryEntity(parentOfEntry.id);
            int r = getEntryCurrentRowIndex(parentOfEntry.id);
            if (r < 0 || r >= parentRows.size()) {
                return new DynamicObjectCollection(meta.findEntry(entryKey), null);
            }
            owner = parentRows.get(r);
        }
        return owner.getDynamicObjectCollection(entryKey);
    }

    private static Meta parentMeta(Meta m, String entryKey) {
        if (m.entry(entryKey) != null) {
            return m;
        }
        for (Meta e : m.entries.values()) {
            Meta p = parentMeta(e, entryKey);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        Integer r = currentRows.get(entryKey.toLowerCase());
        if (r == null) {
            return getEntryRowCount(entryKey) > 0 ? 0 : -1;
        }
        return r;
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey.toLowerCase(), row);
    }

    public int createNewEntryRow(String entryKey) {
        return insertEntryRow(entryKey, -1);
    }

    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject r = new DynamicObject(meta.findEntry(entryKey));
        r.setParent(data);
        int index = row < 0 || row > rows.size() ? rows.size() : row;
        rows.add(index, r);
        changed = true;
        Host.effect("row added " + entryKey + "[" + index + "]");
        if (init) {
            return index;
        }
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(new IDataEntityProperty(entryKey), new RowDataEntity[]{new RowDataEntity(index, r)});
        for (IFormPlugin p : view.getPlugins()) {
            view.guard(() -> p.afterAddRow(args));
        }
        return index;
    }

    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
            changed = true;
            Host.effect("row deleted " + entryKey + "[" + row + "]");
            if (getEntryCurrentRowIndex(entryKey) >= rows.size()) {
                setEntryCurrentRowIndex(entryKey, rows.size() - 1);
            }
        }
    }

    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (!rows.isEmpty()) {
            rows.clear();
            changed = true;
            Host.effect("rows cleared " + entryKey);
        }
        currentRows.remove(entryKey.toLowerCase());
    }

    /** While a new record is initialised (afterCreateNewData), changes raise no propertyChanged or afterAddRow. */
    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }
}
