// Stand-in for the host platform: a transaction; a rollback restores the store as it was when the handle opened.
package kd.bos.db.tx;

import runner.Store;

public class TXHandle implements AutoCloseable {
    private final Object snapshot = Store.get().snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        if (rollback) {
            Store.get().restore(snapshot);
            runner.Host.effect("rollback");
        }
    }
}
