/*
 * Keeps the event default parameters as a JSON object in memory and mirrors them to the shared
 * preferences under "event.default_parameters". Loading reads the stored value, and the setter
 * updates both the memory copy and storage. Every method is synchronized on the instance.
 */
package com.kochava.measurement.base.profile.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.storage.prefs.internal.StoragePrefsApi;

/**
 * Subclass that stores event configuration values for the profile.
 */
@SuppressWarnings("WeakerAccess")
public final class ProfileEvent
		extends ProfileSubBase
		implements ProfileEventApi
{
	private JsonObjectApi defaultParameters = JsonObject.build();

	/**
	 * Constructor
	 *
	 * @param storagePrefs The preferences storage interface.
	 */
	ProfileEvent(final @NonNull StoragePrefsApi storagePrefs) {
		super(storagePrefs);
	}

	@NonNull
	@Override
	public synchronized JsonObjectApi getDefaultParameters() {
		return defaultParameters;
	}

	@Override
	protected synchronized void loadProfile() {
		defaultParameters = storagePrefs.getJsonObject("event.default_parameters", true);
	}

	@Override
	public synchronized void setDefaultParameters(final @NonNull JsonObjectApi value) {
		// The memory copy is replaced before the store is written, so getDefaultParameters returns
		// the new value immediately.
		defaultParameters = value;
		storagePrefs.setJsonObject("event.default_parameters", value);
	}

	@Override
	protected synchronized void shutdownProfile(final boolean clearData) {
		// Only the memory copy is reset here. The stored value is left to the shared preferences
		// store, which Profile shuts down after this sub-profile.
		if (clearData) {
			defaultParameters = JsonObject.build();
		}
	}
}
