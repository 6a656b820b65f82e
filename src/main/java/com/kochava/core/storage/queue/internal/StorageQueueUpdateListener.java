package com.kochava.core.storage.queue.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface StorageQueueUpdateListener
{
    /**
     * The item's new text, or null to drop it.
     */
    @Nullable
    String updateItem(@NonNull String item);
}
