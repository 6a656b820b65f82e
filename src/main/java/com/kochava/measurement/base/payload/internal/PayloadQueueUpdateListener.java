package com.kochava.measurement.base.payload.internal;

import androidx.annotation.NonNull;

/**
 * An interface to handle callbacks related to updating queue items.
 */
public interface PayloadQueueUpdateListener
{
	/**
	 * Updates the payload which was provided.
	 *
	 * @param payload The payload to update.
	 * @return The payload that was provided following modifications.
	 */
	@NonNull
	PayloadApi updateQueueItem(@NonNull PayloadApi payload);
}
