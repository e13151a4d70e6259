/*
 * Gives shared background and main-thread scheduling through static methods: a scheduled pool of
 * daemon worker threads for execute and the delayed variants, and a handler on the main looper for
 * the postToMain family. The singleton, and with it both the pool and the handler, is created on
 * the first static call through the holder class. Pool threads get numbered names from one counter
 * and log uncaught throwables.
 */
package com.jaltalor.lifecycle;

import android.os.Looper;
import android.util.Log;

import com.StringDecoder;
import com.jaltalor.common.TaskHandler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskRunner {

    private static class Holder {
        private static final TaskRunner instance = new TaskRunner();
    }

    private final TaskHandler mainHandler = new TaskHandler(Looper.getMainLooper());
    private final ScheduledExecutorService executor =
            createExecutor(Runtime.getRuntime().availableProcessors() + 1);

    private TaskRunner() {
    }

    /**
     * Core size is processors + 1, so 4 cores give 5; idle threads, core ones included, end after
     * 60 s and are made again on demand.
     */
    private static ScheduledThreadPoolExecutor createExecutor(int size) {
        final AtomicInteger counter = new AtomicInteger(0);
        ThreadFactory factory = r -> newThread(counter, r);
        // Rejected tasks run on the submitting thread unless the pool is shut down, in which case
        // they are silently discarded.
        ThreadPoolExecutor.CallerRunsPolicy handler = new ThreadPoolExecutor.CallerRunsPolicy();
        ScheduledThreadPoolExecutor pool =
                new ScheduledThreadPoolExecutor(size, factory, handler);
        pool.setKeepAliveTime(60, TimeUnit.SECONDS);
        pool.allowCoreThreadTimeOut(true);
        pool.setMaximumPoolSize(size * 2);
        return pool;
    }

    private static Thread newThread(AtomicInteger counter, Runnable r) {
        Thread thread = new Thread(r, StringDecoder.decode(new byte[]{}, "") + counter.incrementAndGet());
        // Daemon threads never keep the process's JVM alive on their own.
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler(TaskRunner::logUncaught);
        return thread;
    }

    private static void logUncaught(Thread t, Throwable e) {
        Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
    }

    public static TaskRunner getInstance() {
        return Holder.instance;
    }

    public static void execute(Runnable command) {
        getInstance().executor.execute(command);
    }
    public static void executeDelayedSeconds(Runnable command, int delay) {
        getInstance().executor.schedule(command, delay, TimeUnit.SECONDS);
    }

    public static void executeDelayed(Runnable command, long delayMillis) {
        getInstance().executor.schedule(command, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void postToMain(Runnable r) {
        getInstance().mainHandler.post(r);
    }

    /**
     * The long cast does the seconds-to-milliseconds multiply in 64 bits, for example 3 gives
     * 3000, so large delays do not overflow int.
     */
    public static void postToMainSeconds(Runnable r, int delay) {
        getInstance().mainHandler.postDelayed(r, (long) delay * 1000);
    }

    public static void postToMainDelayed(Runnable r, long delayMillis) {
        getInstance().mainHandler.postDelayed(r, delayMillis);
    }

    /**
     * Already queued tasks still run, but the pool is never recreated, so later submissions are
     * rejected and dropped.
     */
    public static void shutdown() {
        getInstance().executor.shutdown();
    }
}
