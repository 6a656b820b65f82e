package com.kochava.measurement.base.payload.internal;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * An interface representing the properties of a payload type.
 */
public interface PayloadTypeApi
{
	/**
	 * The action for the payload.
	 *
	 * @return The action for the payload.
	 */
	@NonNull
	String getAction();

	/**
	 * The default url for the payload.
	 *
	 * @return The URL for the payload.
	 */
	@NonNull
	Uri getDefaultUrl();

	/**
	 * The key for the payload.
	 *
	 * @return The key for the payload.
	 */
	@NonNull
	String getKey();
}
