/*
 * Keeps a first-in first-out list of strings in memory and mirrors it to a SharedPreferences file
 * after every change, along with the wall-clock time of the last add, remove and update. The list
 * is loaded once in the constructor. Every change runs under the instance lock, writes
 * synchronously with commit, and then queues one notification per listener on the worker pool. A
 * positive maximum length makes add refuse new items once the list is full.
 */
package com.kochava.core.storage.queue.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A first-in first-out queue of strings, kept in the app's shared preferences of the given name.
 * Listeners are told of changes on the task manager's worker threads.
 */
public final class StorageQueue implements StorageQueueApi
{
    /**
     * Holds the JSON array text of all items, oldest first.
     */
    private static final String KEY_ITEMS = "items";
    private static final String KEY_LAST_ADD = "last_add_time_millis";
    private static final String KEY_LAST_REMOVE = "last_remove_time_millis";
    private static final String KEY_LAST_UPDATE = "last_update_time_millis";

    @NonNull private final SharedPreferences preferences;
    @NonNull private final TaskManagerApi taskManager;
    /**
     * Zero or negative means no limit, as isMaxLength shows.
     */
    private final int maxLength;
    @NonNull private final LinkedList<String> items = new LinkedList<>();
    /**
     * Guarded by its own lock rather than the instance lock, so registering a listener never waits
     * on a save.
     */
    @NonNull private final List<StorageQueueChangedListener> listeners = new ArrayList<>();

    private StorageQueue(@NonNull final Context context, @NonNull final TaskManagerApi taskManager,
        @NonNull final String name, final int maxLength)
    {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.taskManager = taskManager;
        this.maxLength = maxLength;
        // Entries of the stored array that cannot be read as strings are dropped while loading.
        items.addAll(ObjectUtil.jsonArrayToStringList(JsonArray.buildWithString(preferences.getString(KEY_ITEMS, null), true)));
    }

    @NonNull
    public static StorageQueueApi buildWithMaxLength(@NonNull final Context context, @NonNull final TaskManagerApi taskManager,
        @NonNull final String name, final int maxLength)
    {
        return new StorageQueue(context, taskManager, name, maxLength);
    }

    @Override
    public synchronized boolean add(@NonNull final String item) {
        // Example: with maxLength 3 and three items, add returns false and nothing is saved or
        // reported.
        if (isMaxLength()) {
            return false;
        }
        items.addLast(item);
        save(KEY_LAST_ADD, StorageQueueChangedAction.Add);
        return true;
    }

    @Nullable
    @Override
    public synchronized String get() {
        return items.peekFirst();
    }

    @Override
    public synchronized void remove() {
        // Removing from an empty queue saves nothing and notifies no one.
        if (items.pollFirst() != null) {
            save(KEY_LAST_REMOVE, StorageQueueChangedAction.Remove);
        }
    }

    @Override
    public synchronized void removeAll() {
        if (!items.isEmpty()) {
            items.clear();
            save(KEY_LAST_REMOVE, StorageQueueChangedAction.Remove);
        }
    }

    @Override
    public synchronized void update(@NonNull final String item) {
        if (!items.isEmpty()) {
            items.set(0, item);
            save(KEY_LAST_UPDATE, StorageQueueChangedAction.Update);
        }
    }

    @Override
    public synchronized void updateAll(@NonNull final StorageQueueUpdateListener listener) {
        final List<String> updated = new ArrayList<>();
        // Example: items a, b, c with a listener that returns null for b and upper case otherwise
        // leave A, C. Saving and notifying happen even when nothing changed.
        for (final String item : items) {
            final String result = listener.updateItem(item);
            if (result != null) {
                updated.add(result);
            }
        }
        items.clear();
        items.addAll(updated);
        save(KEY_LAST_UPDATE, StorageQueueChangedAction.Update);
    }

    @Override
    public synchronized int length() {
        return items.size();
    }

    @Override
    public synchronized boolean isMaxLength() {
        return maxLength > 0 && items.size() >= maxLength;
    }

    @Override
    public long getLastAddTimeMillis() {
        // Read from storage without the instance lock; 0 until a change of that kind has been
        // saved.
        return preferences.getLong(KEY_LAST_ADD, 0);
    }

    @Override
    public long getLastRemoveTimeMillis() {
        return preferences.getLong(KEY_LAST_REMOVE, 0);
    }

    @Override
    public long getLastUpdateTimeMillis() {
        return preferences.getLong(KEY_LAST_UPDATE, 0);
    }

    @Override
    public void addQueueChangedListener(@NonNull final StorageQueueChangedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeQueueChangedListener(@NonNull final StorageQueueChangedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public synchronized void shutdown(final boolean clearData) {
        // Listeners are dropped even without clearData, so later changes notify no one.
        synchronized (listeners) {
            listeners.clear();
        }
        if (clearData) {
            items.clear();
            // Clears the whole file, including the three time keys, so the time getters read 0
            // afterwards.
            preferences.edit().clear().commit();
        }
    }

    private void save(@NonNull final String timeKey, @NonNull final StorageQueueChangedAction action) {
        final JsonArrayApi json = ObjectUtil.stringListToJsonArray(items);
        // commit writes before returning, so the stored text matches the in-memory list by the
        // time the lock is released.
        preferences.edit().putString(KEY_ITEMS, json.toString()).putLong(timeKey, TimeUtil.currentTimeMillis()).commit();
        // Iterates a copy taken under the listeners lock, so listeners added or removed meanwhile
        // do not disturb the loop; each listener gets its own worker task.
        for (final StorageQueueChangedListener listener : ObjectUtil.synchronizedListCopy(listeners)) {
            taskManager.runOnQueue(TaskQueue.Worker, () -> listener.onStorageQueueChanged(this, action));
        }
    }
}
