/*
 * Told on a worker thread which queue saved a change, and of what kind.
 */
package com.kochava.core.storage.queue.internal;

import androidx.annotation.NonNull;

public interface StorageQueueChangedListener
{
    void onStorageQueueChanged(@NonNull StorageQueueApi storageQueue, @NonNull StorageQueueChangedAction action);
}
