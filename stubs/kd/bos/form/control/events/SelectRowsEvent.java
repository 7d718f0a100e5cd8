// Stand-in for the host platform: the selected rows of an entry changed.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

public class SelectRowsEvent extends EventObject {
    private final List<Integer> newRows;
    private final List<Integer> oldRows;

    public SelectRowsEvent(Object source, List<Integer> oldRows, List<Integer> newRows) {
        super(source);
        this.oldRows = oldRows;
        this.newRows = newRows;
    }

    public List<Integer> getNewRows() {
        return newRows;
    }
}
