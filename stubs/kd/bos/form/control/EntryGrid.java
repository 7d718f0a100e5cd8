// Stand-in for the host platform: an entry grid; it shows the model's entry rows.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEventListener;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public void addCellClickListener(CellClickListener listener) {
        listeners.add(listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        listeners.add(listener);
    }

    public void addSelectRowsListener(SelectRowsEventListener listener) {
        listeners.add(listener);
    }

    public EntryData getEntryData() {
        return new EntryData(getModel().getEntryEntity(key).toArray(new DynamicObject[0]));
    }

    public String getEntryKey() {
        return key;
    }

    public EntryState getEntryState() {
        return new EntryState(getModel().getEntryCurrentRowIndex(key));
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void setSelectRows(int... rows) {
        this.selectRows = rows;
    }
}
