package com.kochava.core.task.manager.internal;

import androidx.annotation.NonNull;

import com.kochava.core.task.internal.TaskQueue;

public interface TaskManagerApi
{
    void runOnUiThread(@NonNull Runnable task);

    void runOnQueue(@NonNull TaskQueue queue, @NonNull Runnable task);

    /**
     * Runs the task on the queue after the delay.
     */
    void runOnQueueDelayed(@NonNull TaskQueue queue, @NonNull Runnable task, long delayMillis);

    /**
     * Told of every exception that a task throws.
     */
    void addUncaughtExceptionHandler(@NonNull UncaughtExceptionHandler handler);

    /**
     * Drops the pending tasks and the handlers, and starts new threads.
     */
    void reset();
}
