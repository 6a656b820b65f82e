/*
 * Keeps the last config response, the times it was sent and received, and a ready flag. Each field
 * is loaded from storage prefs under "config." keys, and every setter writes the field and its
 * pref together. isReceivedThisLaunch compares the received time with this launch's start time,
 * which the constructor supplies.
 */
package com.kochava.measurement.base.profile.internal;

import androidx.annotation.NonNull;

import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.measurement.base.config.internal.ConfigResponse;
import com.kochava.measurement.base.config.internal.ConfigResponseApi;

/**
 * The last config response and when it was requested and received.
 */
public final class ProfileConfig
		extends ProfileSubBase
		implements ProfileConfigApi
{
	private final long startTimeMillis;
	/**
	 * Holds an empty response until loadProfile replaces it with the stored one.
	 */
	private ConfigResponseApi response = ConfigResponse.build();
	private long sentTimeMillis = 0L;
	private long receivedTimeMillis = 0L;
	private boolean ready = false;

	ProfileConfig(final @NonNull StoragePrefsApi storagePrefs, final long startTimeMillis) {
		super(storagePrefs);
		this.startTimeMillis = startTimeMillis;
	}

	@Override
	protected synchronized void loadProfile() {
		response = ConfigResponse.buildWithJson(storagePrefs.getJsonObject("config.response", true));
		sentTimeMillis = storagePrefs.getLong("config.sent_time_millis", 0L);
		receivedTimeMillis = storagePrefs.getLong("config.received_time_millis", 0L);
		ready = storagePrefs.getBoolean("config.ready", false);
	}

	@Override
	protected synchronized void shutdownProfile(final boolean clearData) {
		// Resets only the fields held here, back to their initial values; the setters are what
		// write to prefs.
		if (clearData) {
			response = ConfigResponse.build();
			sentTimeMillis = 0L;
			receivedTimeMillis = 0L;
			ready = false;
		}
	}

	@Override
	public synchronized long getReceivedTimeMillis() {
		return receivedTimeMillis;
	}

	@NonNull
	@Override
	public synchronized ConfigResponseApi getResponse() {
		return response;
	}

	@Override
	public synchronized long getSentTimeMillis() {
		return sentTimeMillis;
	}

	@Override
	public synchronized boolean isReady() {
		return ready;
	}

	@Override
	public synchronized boolean isReceivedThisLaunch() {
		// Example: with a launch start of 1000, a received time of 1500 gives true, while 900
		// (left from an earlier launch) gives false. The unset value 0 gives false whenever the
		// start time is positive.
		return receivedTimeMillis >= startTimeMillis;
	}

	@Override
	public synchronized void setReady(final boolean value) {
		ready = value;
		storagePrefs.setBoolean("config.ready", value);
	}

	@Override
	public synchronized void setReceivedTimeMillis(final long value) {
		receivedTimeMillis = value;
		storagePrefs.setLong("config.received_time_millis", value);
	}

	@Override
	public synchronized void setResponse(final @NonNull ConfigResponseApi value) {
		response = value;
		// Stored as JSON from toJson so that loadProfile can rebuild it with buildWithJson.
		storagePrefs.setJsonObject("config.response", value.toJson());
	}

	@Override
	public synchronized void setSentTimeMillis(final long value) {
		sentTimeMillis = value;
		storagePrefs.setLong("config.sent_time_millis", value);
	}
}
