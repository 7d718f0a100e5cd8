/*
 * Template for a job: run fetches the items from getValue and calls executor on each in list
 * order, ignoring its result; a null list does nothing, and an exception from executor stops the
 * remaining items.
 */
package kd.taxc.tctsa.common.threadpools;

import java.util.List;

public abstract class Task implements Runnable {

    public abstract List<?> getValue();

    public abstract Object executor(Object value);

    @Override
    public void run() {
        List<?> values = getValue();
        if (values == null) {
            return;
        }
        for (Object value : values) {
            executor(value);
        }
    }
}
