/*
 * Dispatches tasks to three places: the main thread, a single background HandlerThread that runs
 * tasks in posting order, and a cached thread pool shared by the IO and Worker queues. Every task
 * is wrapped so that a throwable reaches the registered handlers instead of escaping the thread.
 * Delayed tasks wait on a separate scheduler and are then dispatched as usual. reset tears down
 * the threads and builds new ones under the same lock that guards dispatch.
 */
package com.kochava.core.task.manager.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.kochava.core.task.internal.TaskQueue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on the UI thread, on the primary thread (in order) or on the thread pool.
 */
public final class TaskManager implements TaskManagerApi, ThreadHandlerApi
{
    /**
     * Copy-on-write, so a failing task can loop over the handlers while others are added from
     * another thread.
     */
    private final List<UncaughtExceptionHandler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Created once and kept across reset, since the main looper is never replaced.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private HandlerThread primaryThread;
    private Handler primaryHandler;
    private ExecutorService threadPool;
    private ScheduledExecutorService timer;

    private TaskManager() {
        start();
    }

    @NonNull
    public static TaskManagerApi build() {
        return new TaskManager();
    }

    private synchronized void start() {
        primaryThread = new HandlerThread("TaskManager.Primary");
        primaryThread.start();
        primaryHandler = new Handler(primaryThread.getLooper());
        threadPool = Executors.newCachedThreadPool();
        timer = Executors.newSingleThreadScheduledExecutor();
    }

    @NonNull
    @Override
    public synchronized Handler getPrimaryHandler() {
        return primaryHandler;
    }

    @NonNull
    @Override
    public synchronized ExecutorService getThreadPool() {
        return threadPool;
    }

    @NonNull
    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public void runOnUiThread(@NonNull final Runnable task) {
        uiHandler.post(guard(task));
    }

    @Override
    public synchronized void runOnQueue(@NonNull final TaskQueue queue, @NonNull final Runnable task) {
        if (queue == TaskQueue.Primary) {
            primaryHandler.post(guard(task));
        } else {
            threadPool.execute(guard(task));
        }
    }

    @Override
    public synchronized void runOnQueueDelayed(@NonNull final TaskQueue queue, @NonNull final Runnable task, final long delayMillis) {
        // A delay of zero or less skips the timer and dispatches at once.
        if (delayMillis <= 0) {
            runOnQueue(queue, task);
        } else {
            // The delay is kept by a timer of its own, in real time.
            timer.schedule(() -> runOnQueue(queue, task), delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void addUncaughtExceptionHandler(@NonNull final UncaughtExceptionHandler handler) {
        handlers.add(handler);
    }

    @Override
    public synchronized void reset() {
        // Pending primary tasks are dropped before the looper quits. shutdownNow interrupts
        // running pool tasks and cancels delayed tasks still waiting on the old timer.
        primaryHandler.removeCallbacksAndMessages(null);
        primaryThread.quit();
        threadPool.shutdownNow();
        timer.shutdownNow();
        handlers.clear();
        start();
    }

    @NonNull
    private Runnable guard(@NonNull final Runnable task) {
        // With no handlers registered, the throwable is caught and goes nowhere.
        return () -> {
            try {
                task.run();
            } catch (Throwable throwable) {
                for (final UncaughtExceptionHandler handler : handlers) {
                    handler.onUncaughtException(Thread.currentThread(), throwable);
                }
            }
        };
    }
}
