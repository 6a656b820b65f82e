package com.kochava.measurement.base.privacy.profile.internal;

/**
 * An interface to handle onChange events from {@link PrivacyProfileManager}.
 */
public interface PrivacyProfileManagerChangedListener
{
	/**
	 * Notifies the listener that the manager's deny list values have changed.
	 */
	void onPrivacyProfileManagerValueChanged();
}
