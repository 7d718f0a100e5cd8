// Stand-in for the host platform: deletes records from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import runner.Store;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        return Store.get().delete(entityName, filters);
    }
}
