package com.kochava.core.util.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A lazy directory of objects, containing ones with different string ids.
 * Any of the public methods are thread safe.
 */
public abstract class InstanceMap<T>
{
    /**
     * This lock is static, so one lock is shared by every InstanceMap. A slow instantiate in one
     * map also blocks creation and removal in all the others.
     */
    static final Object lock = new Object();
    private final ConcurrentHashMap<String, T> instances = new ConcurrentHashMap<>(1);

    /**
     * Gets the instance specified for this id.
     * @param identifier The id.
     * @return The instance.
     */
    @Nullable
    public final T get(@NonNull final String identifier) {
        // Starts by optimally looking up if it already exists in a thread safe manner.
        T instance = instances.get(identifier);
        // A ConcurrentHashMap holds no null values, so null here means absent. instantiate must
        // not return null, or put throws.
        if (instance != null) {
            return instance;
        }
        // If it was not found, then we lock it.
        synchronized (lock) {
            // Then we must re check to make sure it was not created in the time between lock.
            instance = instances.get(identifier);
            if (instance != null) {
                return instance;
            }
            // We instantiate it.
            instance = instantiate(identifier);
            // The instance is stored before the lock is released, so a waiting caller's recheck
            // finds it and instantiate runs once per id.
            instances.put(identifier, instance);
        }
        return instance;
    }

    /**
     * Instantiates the instance. Only one exists per id.
     * This runs while holding the lock.
     */
    @NonNull
    protected abstract T instantiate(@NonNull final String identifier);

    /**
     * Removes the instance for this identifier.
     */
    public final void remove(@NonNull final String identifier) {
        // Removal takes the same lock so it cannot land between the recheck and the put in get.
        synchronized (lock) {
            instances.remove(identifier);
        }
    }

    /**
     * Clears all instances in this.
     */
    public final void reset() {
        synchronized (lock) {
            instances.clear();
        }
    }
}
