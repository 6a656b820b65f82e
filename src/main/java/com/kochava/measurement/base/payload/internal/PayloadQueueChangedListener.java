package com.kochava.measurement.base.payload.internal;

import androidx.annotation.NonNull;

import com.kochava.core.storage.queue.internal.StorageQueueChangedAction;

/**
 * An interface to handle onChanged events from {@link PayloadQueue}.
 */
public interface PayloadQueueChangedListener
{
	/**
	 * Notifies the listener that the queue has experienced a change.
	 *
	 * @param payloadQueue The payload queue which has changed.
	 * @param action       The action that the queue underwent.
	 */
	void onPayloadQueueChanged(@NonNull PayloadQueueApi payloadQueue,
							   @NonNull StorageQueueChangedAction action);
}
