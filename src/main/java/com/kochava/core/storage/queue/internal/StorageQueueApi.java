package com.kochava.core.storage.queue.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface StorageQueueApi
{
    /**
     * Adds at the end; false when the queue is at its maximum length.
     */
    boolean add(@NonNull String item);

    /**
     * The oldest item, or null when empty.
     */
    @Nullable
    String get();

    /**
     * Drops the oldest item.
     */
    void remove();

    void removeAll();

    /**
     * Replaces the oldest item.
     */
    void update(@NonNull String item);

    void updateAll(@NonNull StorageQueueUpdateListener listener);

    int length();

    boolean isMaxLength();

    long getLastAddTimeMillis();

    long getLastRemoveTimeMillis();

    long getLastUpdateTimeMillis();

    void addQueueChangedListener(@NonNull StorageQueueChangedListener listener);

    void removeQueueChangedListener(@NonNull StorageQueueChangedListener listener);

    /**
     * With clearData, the stored items are deleted.
     */
    void shutdown(boolean clearData);
}
