package com.kochava.measurement.base.payload.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Persistent FIFO of payloads. get does not dequeue: the oldest item stays until remove is called.
 * Each method is atomic alone, but a get followed by remove is not. Callers that send then remove
 * must not share the queue with other removers. Changes to a payload read with get persist only
 * through update.
 */
public interface PayloadQueueApi
{
    /**
     * Adds an item to the queue.
     *
     * @param payloadArg The new item to add.
     * @return True if successful, false otherwise.
     */
    boolean add(@NonNull final PayloadApi payloadArg);

    /**
     * Adds a queue changed listener.
     *
     * @param listenerArg Listens for changes to the queue. Duplicates are prevented.
     */
    void addQueueChangedListener(@NonNull final PayloadQueueChangedListener listenerArg);

    /**
     * Returns the oldest item and does not modify the queue.
     *
     * @return An instance of {@link PayloadApi} or null if there is no payload.
     */
    @Nullable
    PayloadApi get();

    /**
     * Gets the timestamp of the last add.
     *
     * @return Milliseconds since epoch of last add.
     */
    long getLastAddTimeMillis();

    /**
     * Gets the timestamp of the last remove.
     *
     * @return Milliseconds since epoch of last remove.
     */
    long getLastRemoveTimeMillis();

    /**
     * Gets the timestamp of the last update.
     *
     * @return Milliseconds since epoch of last update.
     */
    long getLastUpdateTimeMillis();

    /**
     * Returns if the queue is at max length and should stop accepting new items.
     *
     * @return True if at max length, false otherwise.
     */
    boolean isMaxLength();

    /**
     * @return The total number of items in the queue.
     */
    int length();

    /**
     * Removes the oldest item.
     */
    void remove();

    /**
     * Removes all items in the queue.
     */
    void removeAll();

    /**
     * Removes a queue changed listener.
     *
     * @param listenerArg The instance to remove.
     */
    void removeQueueChangedListener(@NonNull final PayloadQueueChangedListener listenerArg);

    /**
     * Shuts down the queue.
     *
     * @param immediateCompleteTasksArg Passed on to the underlying storage queue shutdown.
     */
    void shutdown(final boolean immediateCompleteTasksArg);

    /**
     * Updates an item in the queue.
     *
     * @param payloadArg The payload to replace the payload with.
     */
    void update(@NonNull final PayloadApi payloadArg);

    /**
     * Updates all payloads within the queue.
     */
    void updateAll(@NonNull final PayloadQueueUpdateListener updateListenerArg);
}
