/*
 * Persists the session window's state (start time, window count, active count, uptime, whether the
 * pause was sent) and the pause payload under "session." keys. loadProfile reads them all back,
 * and each setter writes its field and pref together.
 */
package com.kochava.measurement.base.profile.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.measurement.base.payload.internal.Payload;
import com.kochava.measurement.base.payload.internal.PayloadApi;

/**
 * The session window: when it started, its counts and uptime, and the session end payload kept
 * while the app is in the background.
 */
public final class ProfileSession
		extends ProfileSubBase
		implements ProfileSessionApi
{
	/**
	 * Null means no pause payload is held.
	 */
	private PayloadApi pausePayload = null;
	private long windowCount = 0L;
	private long windowStartTimeMillis = 0L;
	private int windowStateActiveCount = 0;
	private long windowUptimeMillis = 0L;
	private boolean windowPauseSent = false;

	ProfileSession(final @NonNull StoragePrefsApi storagePrefs) {
		super(storagePrefs);
	}

	@Override
	protected synchronized void loadProfile() {
		// Reading with false returns null when the entry is absent, which keeps pausePayload null
		// instead of an empty payload.
		final JsonObjectApi payload = storagePrefs.getJsonObject("session.pause_payload", false);
		pausePayload = payload != null ? Payload.buildWithJson(payload) : null;
		windowCount = storagePrefs.getLong("session.window_count", 0L);
		windowStartTimeMillis = storagePrefs.getLong("session.window_start_time_millis", 0L);
		// Stored as a long and narrowed to int here. setWindowStateActiveCount only ever writes
		// int values, so the stored number fits.
		windowStateActiveCount = (int) storagePrefs.getLong("session.window_state_active_count", 0L);
		windowUptimeMillis = storagePrefs.getLong("session.window_uptime_millis", 0L);
		windowPauseSent = storagePrefs.getBoolean("session.window_pause_sent", false);
	}

	@Override
	protected synchronized void shutdownProfile(final boolean clearData) {
		// Resets the fields held here to their initial values.
		if (clearData) {
			pausePayload = null;
			windowCount = 0L;
			windowStartTimeMillis = 0L;
			windowStateActiveCount = 0;
			windowUptimeMillis = 0L;
			windowPauseSent = false;
		}
	}

	@Nullable
	@Override
	public synchronized PayloadApi getPausePayload() {
		return pausePayload;
	}

	@Override
	public synchronized long getWindowCount() {
		return windowCount;
	}

	@Override
	public synchronized long getWindowStartTimeMillis() {
		return windowStartTimeMillis;
	}

	@Override
	public synchronized int getWindowStateActiveCount() {
		return windowStateActiveCount;
	}

	@Override
	public synchronized long getWindowUptimeMillis() {
		return windowUptimeMillis;
	}

	@Override
	public synchronized boolean isWindowPauseSent() {
		return windowPauseSent;
	}

	@Override
	public synchronized void setPausePayload(final @Nullable PayloadApi payload) {
		pausePayload = payload;
		// Saved as a JSON string; null writes null, so the next load finds no pause payload.
		storagePrefs.setString("session.pause_payload", payload != null ? payload.toJson().toString() : null);
	}

	@Override
	public synchronized void setWindowCount(final long value) {
		windowCount = value;
		storagePrefs.setLong("session.window_count", value);
	}

	@Override
	public synchronized void setWindowPauseSent(final boolean value) {
		windowPauseSent = value;
		storagePrefs.setBoolean("session.window_pause_sent", value);
	}

	@Override
	public synchronized void setWindowStartTimeMillis(final long value) {
		windowStartTimeMillis = value;
		storagePrefs.setLong("session.window_start_time_millis", value);
	}

	@Override
	public synchronized void setWindowStateActiveCount(final int value) {
		windowStateActiveCount = value;
		// The int is widened to a long for storage, matching how loadProfile reads it.
		storagePrefs.setLong("session.window_state_active_count", value);
	}

	@Override
	public synchronized void setWindowUptimeMillis(final long value) {
		windowUptimeMillis = value;
		storagePrefs.setLong("session.window_uptime_millis", value);
	}
}
