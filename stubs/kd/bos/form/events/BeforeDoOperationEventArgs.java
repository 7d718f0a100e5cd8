// Stand-in for the host platform: an operation is about to run; the source is the operation.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;
    private ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public BeforeDoOperationEventArgs(Object source, ListSelectedRowCollection selected) {
        super(source);
        this.listSelectedData = selected;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
