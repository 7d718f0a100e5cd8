/*
 * Runs Task jobs one at a time, in submission order, on one shared daemon thread.
 */
package kd.taxc.tctsa.common.threadpools;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThreadPoolsService {

    private static Log logger = LogFactory.getLog(ThreadPoolsService.class);

    private static final ThreadPoolsService INSTANCE = new ThreadPoolsService();

    /**
     * A single daemon thread means tasks never overlap and the queue never holds up JVM shutdown.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tctsa-threadpool");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPoolsService getInstance() {
        return INSTANCE;
    }

    public Future<?> submit(Task task) {
        // A RuntimeException is logged and swallowed so the thread keeps serving later tasks, and
        // the returned Future then completes normally.
        return executorService.submit(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                logger.error("ThreadPoolsService,the task " + task.getClass().getName() + " failed:" + e);
            }
        });
    }

    /**
     * Since the one thread takes tasks in order, waiting on an empty task returns only after all
     * earlier tasks finish; interruption becomes IllegalStateException.
     */
    public void awaitIdle() {
        try {
            executorService.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
