/*
 * Kind of change a queue reports; removeAll sends Remove and updateAll sends Update.
 */
package com.kochava.core.storage.queue.internal;

public enum StorageQueueChangedAction
{
    Add,
    Remove,
    Update,
}
