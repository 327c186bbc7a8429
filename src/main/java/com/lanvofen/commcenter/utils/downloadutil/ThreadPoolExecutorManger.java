/*
 * Creates one shared instance on first use, holding a fixed pool of three threads for file work;
 * getInstance is synchronized, so concurrent first calls still make only one pool.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolExecutorManger {

    private static final int FILE_THREADS = 3;
    private static ThreadPoolExecutorManger instance;
    private final ExecutorService mFileExecutor = Executors.newFixedThreadPool(FILE_THREADS);

    public static synchronized ThreadPoolExecutorManger getInstance() {
        if (instance == null) {
            instance = new ThreadPoolExecutorManger();
        }
        return instance;
    }

    public ExecutorService getFileExecutor() {
        return mFileExecutor;
    }
}
