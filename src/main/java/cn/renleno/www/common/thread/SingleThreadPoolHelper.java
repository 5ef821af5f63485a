/*
 * Builds executors that run submitted tasks one at a time, in submission order, on a single worker
 * thread, with at most 100 tasks waiting.
 */
package cn.renleno.www.common.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SingleThreadPoolHelper {

    public static ExecutorService generateExecutor() {
        int nThreads = 1;
        int maxPoolSize = 1;
        int keepAliveTime = 1;
        TimeUnit unit = TimeUnit.SECONDS;
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(100);
        // Once the worker is busy and 100 tasks are queued, each further submission is dropped
        // silently, with no exception to the caller.
        RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.DiscardPolicy();
        return new ThreadPoolExecutor(nThreads, maxPoolSize, keepAliveTime, unit, blockingQueue, rejectedExecutionHandler);
    }
}
