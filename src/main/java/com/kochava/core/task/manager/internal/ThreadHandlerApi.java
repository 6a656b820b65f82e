package com.kochava.core.task.manager.internal;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;

/**
 * Supplies the handlers and the thread pool that tasks run on. Each getter is declared non-null.
 */
public interface ThreadHandlerApi
{
    /**
     * The primary handler.
     * @return The handler.
     */
    @NonNull
    Handler getPrimaryHandler();

    /**
     * The thread pool.
     * @return The executor.
     */
    @NonNull
    ExecutorService getThreadPool();

    /**
     * The handler to use for the android main UI.
     * @return The handler.
     */
    @NonNull
    Handler getUiHandler();
}
