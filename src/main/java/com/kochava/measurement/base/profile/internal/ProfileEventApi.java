package com.kochava.measurement.base.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Subclass that stores event configuration values for the profile.
 */
@SuppressWarnings("unused")
public interface ProfileEventApi
		extends ProfileSubApi
{
	/**
	 * Gets any configurable default parameters for the event.
	 *
	 * @return The configurable default parameters for the event.
	 */
	@AnyThread
	@NonNull
	JsonObjectApi getDefaultParameters();

	/**
	 * Sets any configurable default parameters for the event.
	 *
	 * @param value The configurable default parameters for the event.
	 */
	@AnyThread
	void setDefaultParameters(final @NonNull JsonObjectApi value);
}
