package com.sollario.reader_sdk.component.threading;

import android.os.Handler;
import android.os.Looper;

import com.sollario.reader_sdk.ReaderManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the SDK's background work on a small pool of named threads, and UI work on the main
 * looper.
 */
public class PSThreadManager {
    private static final int POOL_SIZE = 4;
    private static PSThreadManager sInstance;

    private final ExecutorService mExecutor;
    private final Handler mUiHandler;

    private PSThreadManager() {
        mExecutor = Executors.newFixedThreadPool(POOL_SIZE, runnable -> {
            Thread thread = new Thread(runnable, "PSThreadManager");
            thread.setDaemon(true);
            return thread;
        });
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized PSThreadManager getInstance() {
        if (sInstance == null) {
            sInstance = new PSThreadManager();
        }
        return sInstance;
    }

    /**
     * Runs the task on a worker thread, named after the task while it runs. A throwable the task
     * lets out is reported.
     */
    public Future<?> submit(final Runnable task, final String name) {
        return mExecutor.submit(() -> {
            final Thread thread = Thread.currentThread();
            final String oldName = thread.getName();
            thread.setName("PS " + name);
            try {
                task.run();
            } catch (Throwable t) {
                ReaderManager.reportError(t);
            } finally {
                thread.setName(oldName);
            }
        });
    }

    public void submitOnUiThread(final Runnable task) {
        mUiHandler.post(task);
    }
}
