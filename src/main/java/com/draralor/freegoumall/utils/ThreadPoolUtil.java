/*
 * Wraps one shared fixed-size ExecutorService. getInstance creates it on first call, and execute
 * hands Runnables to it.
 */
package com.draralor.freegoumall.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: ThreadPoolUtil
 * @Description: 全局线程池（单例）
 */
public class ThreadPoolUtil {

    /**
     * At most five tasks run at once; further tasks wait in the pool's unbounded queue.
     */
    private static final int POOL_SIZE = 5;
    private static ThreadPoolUtil instance;
    private ExecutorService executorService;

    private ThreadPoolUtil() {
        executorService = Executors.newFixedThreadPool(POOL_SIZE);
    }

    /**
     * synchronized so that two threads calling at once cannot build two pools.
     */
    public static synchronized ThreadPoolUtil getInstance() {
        if (instance == null) {
            instance = new ThreadPoolUtil();
        }
        return instance;
    }

    /**
     * 在线程池中执行任务
     */
    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
