/*
 * Base for stored state that subclasses read in loadProfile on the IO queue. A one-shot latch lets
 * accessors block in waitUntilLoaded until that read ends. Subclasses supply the loading and
 * shutdown steps, while load and shutdown stay final here.
 */
package com.kochava.core.profile.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManagerApi;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stored state that loads in the background; its accessors wait until it has loaded.
 */
public abstract class Profile implements ProfileApi
{
    @NonNull
    protected final Context context;
    @NonNull
    protected final TaskManagerApi taskManager;
    /**
     * Starts at one and is released only once; later load calls run loadProfile again, but waiters
     * are no longer held.
     */
    private final CountDownLatch loaded = new CountDownLatch(1);

    protected Profile(@NonNull final Context context, @NonNull final TaskManagerApi taskManager) {
        this.context = context;
        this.taskManager = taskManager;
    }

    protected abstract void loadProfile();

    protected abstract void shutdownProfile(boolean clearData);

    @Override
    public final void load(@NonNull final ProfileLoadedListener listener) {
        taskManager.runOnQueue(TaskQueue.IO, () -> {
            loadProfile();
            // Released before the listener runs, so the listener can call accessors without
            // waiting. If loadProfile throws, the latch stays closed and each waitUntilLoaded
            // times out.
            loaded.countDown();
            listener.onProfileLoaded();
        });
    }

    @Override
    public final void shutdown(final boolean clearData) {
        shutdownProfile(clearData);
    }

    /**
     * Waits for the load to finish; throws ProfileLoadException if it takes longer.
     */
    protected final void waitUntilLoaded(final long timeoutMillis) {
        try {
            if (loaded.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                return;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new ProfileLoadException("the profile did not load within " + timeoutMillis + " ms");
    }
}
