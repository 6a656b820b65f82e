package com.kochava.measurement.base.datapoint.internal;

import androidx.annotation.NonNull;

import com.kochava.measurement.base.payload.internal.PayloadType;

/**
 * Objects that represent unique data points used in payload transmission.
 */
public interface DataPointApi
{
	/**
	 * Get the data point key.
	 *
	 * @return Data point key.
	 */
	@NonNull String getKey();
	
	/**
	 * Get where to find the data point in the payload.
	 *
	 * @return Data point location.
	 */
	@NonNull DataPointLocation getLocation();
	
	/**
	 * Get if the value should be cached between instances and sent later.
	 *
	 * @return True to cache the value for later transmission.
	 */
	boolean isAllowBackFill();
	
	/**
	 * Get if the value can be modified after it has already been set.
	 *
	 * @return True to allow modification of the set value.
	 */
	boolean isAllowOverwrite();
	
	/**
	 * Check if this data point is a part of the payload type.
	 *
	 * @return True if it is part of the payload type.
	 */
	boolean isInPayload(@NonNull PayloadType payloadType);
	
	/**
	 * Get if the data point value should be merged rather than replaced.
	 *
	 * @return True to merge values. False to replace values.
	 */
	boolean isMergedValue();
}
