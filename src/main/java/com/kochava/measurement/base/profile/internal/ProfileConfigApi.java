package com.kochava.measurement.base.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.measurement.base.config.internal.ConfigResponseApi;

/**
 * Subclass that stores configuration values for the profile.
 */
@SuppressWarnings("unused")
public interface ProfileConfigApi
		extends ProfileSubApi
{
	/**
	 * Retrieves the time recorded for when the config response completed a round-trip, without error or whether
	 * the config response has actually been successfully processed.
	 *
	 * @return The time recorded for when the config response completed a round-trip.
	 */
	@AnyThread
	long getReceivedTimeMillis();

	/**
	 * Retrieves the actual config response.
	 *
	 * @return The actual config response.
	 */
	@AnyThread
	@NonNull
	ConfigResponseApi getResponse();

	/**
	 * Retrieves the time recorded for when the config request was sent.
	 *
	 * @return The time recorded for when the config request was sent.
	 */
	@AnyThread
	long getSentTimeMillis();

	/**
	 * A config that is ready to use, without an error.
	 *
	 * @return True if ready, false otherwise.
	 */
	@AnyThread
	boolean isReady();

	/**
	 * Retrieves if a config was successfully received this launch, regardless of whether that config
	 * is still valid. This means the SDK likely received at least one ready response this launch.
	 * See {@link #isReady()} for how to check if the most recent config processed is actually ready.
	 *
	 * @return True if the config was received this launch.
	 */
	@AnyThread
	boolean isReceivedThisLaunch();

	/**
	 * Sets if a config is ready to use, without an error.
	 *
	 * @param value True if ready, false otherwise.
	 */
	@WorkerThread
	void setReady(final boolean value);

	/**
	 * Sets the time recorded for when the config response completed a round-trip, without error or whether the config
	 * response has actually been successfully processed.
	 *
	 * @param value The time recorded for when the config response completed a round-trip.
	 */
	@WorkerThread
	void setReceivedTimeMillis(final long value);

	/**
	 * Sets the config response received this load.
	 *
	 * @param value The config response received this load.
	 */
	@WorkerThread
	void setResponse(final @NonNull ConfigResponseApi value);

	/**
	 * Sets the time recorded for when the config request was sent.
	 *
	 * @param value The time recorded for when the config request was sent.
	 */
	@WorkerThread
	void setSentTimeMillis(final long value);
}
