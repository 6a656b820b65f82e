/*
 * Keeps the user's consent state and the time it was set, loaded from storage prefs under
 * "privacy." keys and written through by each setter.
 */
package com.kochava.measurement.base.profile.internal;

import androidx.annotation.NonNull;

import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.measurement.base.privacy.consent.internal.ConsentState;

/**
 * The user's consent answer and when it was given.
 */
public final class ProfilePrivacy
		extends ProfileSubBase
		implements ProfilePrivacyApi
{
	private ConsentState consentState = ConsentState.NOT_ANSWERED;
	private long consentStateTimeMillis = 0L;

	ProfilePrivacy(final @NonNull StoragePrefsApi storagePrefs, final long startTimeMillis) {
		super(storagePrefs);
	}

	@Override
	protected synchronized void loadProfile() {
		// A missing entry yields the default, which matches no ConsentState key, so fromKey falls
		// back to NOT_ANSWERED; any unrecognized stored value loads the same way.
		consentState = ConsentState.fromKey(storagePrefs.getString("privacy.consent_state", ""));
		consentStateTimeMillis = storagePrefs.getLong("privacy.consent_state_time_millis", 0L);
	}

	@Override
	protected synchronized void shutdownProfile(final boolean clearData) {
		// Resets only the fields held here.
		if (clearData) {
			consentState = ConsentState.NOT_ANSWERED;
			consentStateTimeMillis = 0L;
		}
	}

	@NonNull
	@Override
	public synchronized ConsentState getConsentState() {
		return consentState;
	}

	@Override
	public synchronized long getConsentStateTimeMillis() {
		return consentStateTimeMillis;
	}

	@Override
	public synchronized void setConsentState(final @NonNull ConsentState value) {
		consentState = value;
		// Stores the enum's key, not its name, because that is what fromKey matches on load. The
		// time is not updated here; setConsentStateTimeMillis sets it separately.
		storagePrefs.setString("privacy.consent_state", value.key);
	}

	@Override
	public synchronized void setConsentStateTimeMillis(final long value) {
		consentStateTimeMillis = value;
		storagePrefs.setLong("privacy.consent_state_time_millis", value);
	}
}
