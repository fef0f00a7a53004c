/*
 * Runs tasks on one shared four-thread pool; when four are already running, further tasks wait in
 * the queue.
 */
package com.garsavel.laboratory.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadPoolUtil {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);

    public static void post(Runnable runnable) {
        POOL.execute(runnable);
    }
}
