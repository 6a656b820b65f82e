package com.kochava.measurement.base.privacy.profile.internal;

import androidx.annotation.NonNull;

import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.List;

/**
 * Private API for managing profiles.
 */
public interface PrivacyProfileManagerApi
{
	/**
	 * Adds a listener for values changed.
	 */
	void addChangedListener(@NonNull PrivacyProfileManagerChangedListener listener);

	/**
	 * @return The deny list of datapoint keys to match against datapoint keys.
	 */
	@NonNull
	List<String> getDatapointDenyList();

	/**
	 * @return The deny list of {@link PayloadType} keys to match against payload types.
	 */
	@NonNull
	List<PayloadType> getPayloadDenyList();

	/**
	 * Returns true if the specific profile has been enabled by name.
	 */
	boolean isProfileEnabled(final String name);

	/**
	 * @return A flag indicating the profile has sleep enabled.
	 */
	boolean isSleep();

	/**
	 * Registers profiles.
	 *
	 * @param privacyProfiles The privacy profiles.
	 */
	void registerConfigProfiles(@NonNull List<PrivacyProfileApi> privacyProfiles);

	/**
	 * Registers a profile for user control.
	 *
	 * @param privacyProfile The privacy profiles.
	 */
	void registerUserProfile(@NonNull PrivacyProfileApi privacyProfile);

	/**
	 * Removes a listener for values changed.
	 */
	void removeChangedListener(@NonNull PrivacyProfileManagerChangedListener listener);

	/**
	 * Set a configured profile to enabled or disable by name.
	 */
	void setProfileEnabled(final String name, final boolean enabled);

	/**
	 * Shuts down the class removing all resources
	 */
	void shutdown();
}
