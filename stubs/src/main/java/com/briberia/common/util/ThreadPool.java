// Replacement for the common thread pool: runs tasks on named daemon pool threads
package com.briberia.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThreadPool {

    private static final Log log = LogFactory.getLog(ThreadPool.class);

    private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    /**
     * Returns at once; the task runs on a pool thread that carries threadName while it runs.
     */
    public static void start(final Runnable task, final String threadName) {
        pool.execute(() -> {
            Thread t = Thread.currentThread();
            String old = t.getName();
            t.setName(threadName);
            try {
                task.run();
            } catch (RuntimeException e) {
                log.error("Task '" + threadName + "' failed", e);
            } finally {
                t.setName(old);
            }
        });
    }
}
