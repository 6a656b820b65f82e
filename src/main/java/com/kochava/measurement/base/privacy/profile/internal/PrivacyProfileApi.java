package com.kochava.measurement.base.privacy.profile.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.List;

/**
 * Wraps deny lists for a Privacy Profile.
 */
public interface PrivacyProfileApi
{
	/**
	 * @return The deny list of datapoint keys to match against datapoint keys.
	 */
	@NonNull
	List<String> getDatapointDenyList();

	/**
	 * @return The name of the profile.
	 */
	@NonNull
	String getName();

	/**
	 * @return The deny list of {@link PayloadType} keys to match against payload types.
	 */
	@NonNull
	List<PayloadType> getPayloadDenyList();

	/**
	 * @return A flag indicating the profile has sleep enabled.
	 */
	boolean isSleep();

	/**
	 * @return A flag indicating that configured properties are sufficient to call this complete.
	 */
	boolean isValid();

	/**
	 * @return The JSON version of the privacy profile.
	 */
	@NonNull
	JsonObjectApi toJson();
}
