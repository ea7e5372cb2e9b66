/*
 * Runs tasks on one static cached pool that reuses idle threads; the returned Future is discarded.
 */
package com.talbeto.common.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static ExecutorService executorService = Executors.newCachedThreadPool();

    public static void submit(Runnable rb) {
        executorService.submit(rb);
    }

}
