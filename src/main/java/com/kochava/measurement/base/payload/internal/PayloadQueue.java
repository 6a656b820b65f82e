/*
 * Persists payloads as JSON strings in a storage queue with a maximum item count, and parses them
 * back into payloads on read. It relays change notifications by registering itself on the storage
 * queue only while it has listeners, then forwarding each change to a snapshot of them. Queue
 * operations are synchronized and delegate directly to the storage queue, with conversion to and
 * from strings at the boundary.
 */
package com.kochava.measurement.base.payload.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.storage.queue.internal.StorageQueue;
import com.kochava.core.storage.queue.internal.StorageQueueApi;
import com.kochava.core.storage.queue.internal.StorageQueueChangedAction;
import com.kochava.core.storage.queue.internal.StorageQueueChangedListener;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.core.util.internal.ObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PayloadQueue
        implements PayloadQueueApi, StorageQueueChangedListener
{
    /**
     * True while this object is registered on storageQueue; it keeps that registration to one at a
     * time.
     */
    private boolean listening = false;

    /**
     * Synchronized because onStorageQueueChanged copies it without holding this object's lock.
     */
    @NonNull
    private final List<PayloadQueueChangedListener> listeners = Collections.synchronizedList(new ArrayList<>());

    @NonNull
    private final StorageQueueApi storageQueue;

    private PayloadQueue(@NonNull final Context contextArg,
                         @NonNull final TaskManagerApi taskManagerArg,
                         @NonNull final String prefsNameArg,
                         final int maxQueueCountArg)
    {
        storageQueue = StorageQueue.buildWithMaxLength(contextArg, taskManagerArg, prefsNameArg, maxQueueCountArg);
    }

    @NonNull
    public static PayloadQueueApi buildWithMaxLength(@NonNull final Context contextArg,
                                                     @NonNull final TaskManagerApi taskManagerArg,
                                                     @NonNull final String prefsNameArg,
                                                     final int maxQueueCountArg)
    {
        return new PayloadQueue(contextArg, taskManagerArg, prefsNameArg, maxQueueCountArg);
    }

    @Override
    public synchronized boolean add(@NonNull final PayloadApi payloadArg)
    {
        // The payload is stored as its JSON string, and the storage queue's result is returned
        // unchanged.
        return storageQueue.add(payloadArg.toJson().toString());
    }

    @Override
    public synchronized void addQueueChangedListener(@NonNull final PayloadQueueChangedListener listenerArg)
    {
        // Removing before adding prevents duplicates and moves a re-added listener to the end of
        // the notification order.
        listeners.remove(listenerArg);
        listeners.add(listenerArg);

        if (!listening) {
            // If we were not listening, start listening unconditionally.
            storageQueue.addQueueChangedListener(this);
            listening = true;
        }
    }

    @Nullable
    @Override
    public synchronized PayloadApi get()
    {
        final String data = storageQueue.get();
        // An empty queue gives null. Otherwise the oldest stored string is parsed, and the item
        // stays in the queue.
        if (data == null) {
            return null;
        }

        return Payload.buildWithJson(JsonObject.buildWithString(data));
    }

    @Override
    public synchronized long getLastAddTimeMillis()
    {
        return storageQueue.getLastAddTimeMillis();
    }

    @Override
    public synchronized long getLastRemoveTimeMillis()
    {
        return storageQueue.getLastRemoveTimeMillis();
    }

    @Override
    public synchronized long getLastUpdateTimeMillis()
    {
        return storageQueue.getLastUpdateTimeMillis();
    }

    @Override
    public synchronized boolean isMaxLength()
    {
        return storageQueue.isMaxLength();
    }

    @Override
    public synchronized int length()
    {
        return storageQueue.length();
    }

    @Override
    public void onStorageQueueChanged(@NonNull final StorageQueueApi storageQueueArg,
                                      @NonNull final StorageQueueChangedAction actionArg)
    {
        // Copy the list to notify safely without locking while cycling.
        final List<PayloadQueueChangedListener> listenersClone =
                ObjectUtil.synchronizedListCopy(listeners);

        // Listeners receive this wrapper rather than the storage queue, with the action passed
        // through unchanged.
        if (!listenersClone.isEmpty()) {
            for (final PayloadQueueChangedListener item : listenersClone) {
                item.onPayloadQueueChanged(this, actionArg);
            }
        }
    }

    @Override
    public synchronized void remove()
    {
        storageQueue.remove();
    }

    @Override
    public synchronized void removeAll()
    {
        storageQueue.removeAll();
    }

    @Override
    public synchronized void removeQueueChangedListener(@NonNull final PayloadQueueChangedListener listenerArg)
    {
        listeners.remove(listenerArg);

        // Unregisters from the storage queue only once the last listener has gone, so a later add
        // registers it again.
        if (listeners.isEmpty() && listening) {
            // If we no longer have listeners and we are listening, stop listening.
            storageQueue.removeQueueChangedListener(this);
            listening = false;
        }
    }

    @Override
    public synchronized void shutdown(final boolean immediateArg)
    {
        // Only the storage queue is shut down; the listener list and registration stay as they
        // are.
        storageQueue.shutdown(immediateArg);
    }

    @Override
    public synchronized void update(@NonNull final PayloadApi payloadArg)
    {
        // Replacement is done with the payload's JSON string, and the storage queue decides which
        // stored item it replaces.
        storageQueue.update(payloadArg.toJson().toString());
    }

    @Override
    public synchronized void updateAll(@NonNull final PayloadQueueUpdateListener updateListenerArg)
    {
        storageQueue.updateAll(itemArg -> {
            // Each stored string is parsed into a payload for the listener. A returned payload is
            // serialized back, and a null return is passed on to the storage queue as null.
            @Nullable final PayloadApi updatedItem = updateListenerArg.updateQueueItem(Payload.buildWithJson(JsonObject.buildWithString(itemArg)));
            if (updatedItem != null) {
                return updatedItem.toJson().toString();
            }

            return null;
        });
    }
}
