package com.kochava.measurement.base.datapoint.internal;

import androidx.annotation.NonNull;

import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Objects that represent unique data points used in payload transmission.
 */
public final class DataPoint
		implements DataPointApi
{
	/**
	 * All fields are final and the list is never exposed, so a data point cannot change after
	 * construction.
	 */
	private final boolean allowBackFill;
	private final boolean allowOverwrite;
	private final boolean mergedValue;
	/**
	 * Holds PayloadType values only; it is filled solely from the constructor's varargs.
	 */
	@NonNull private final List<PayloadType> payloadTypes;
	@NonNull private final String key;
	@NonNull private final DataPointLocation location;
	
	/**
	 * Create a new data point.
	 *
	 * @param key Name of the data point.
	 * @param location Where to find the data point in the payload.
	 * @param allowBackFill If true then the value can be cached between instances and sent later.
	 * @param allowOverwrite If true then the value can be modified after it has already been set.
	 * @param mergedValue If true then the value should be merged rather than replaced.
	 * @param payloadTypes List of payload types that it may be included in.
	 */
	private DataPoint(@NonNull final String key,
					  @NonNull final DataPointLocation location,
					  final boolean allowBackFill,
					  final boolean allowOverwrite,
					  final boolean mergedValue,
					  @NonNull final PayloadType... payloadTypes)
	{
		this.key = key;
		this.location = location;
		this.allowBackFill = allowBackFill;
		this.allowOverwrite = allowOverwrite;
		this.mergedValue = mergedValue;
		// Copies the varargs into a separate list, so later writes to the caller's array are not
		// seen. With no payload types, isInPayload is always false.
		this.payloadTypes = new ArrayList<>(Arrays.asList(payloadTypes));
	}
	
	/**
	 * Create a new data point for the data location.
	 *
	 * @param key Name of the data point.
	 * @param allowBackFill If true then the value can be cached between instances and sent later.
	 * @param allowOverwrite If true then the value can be modified after it has already been set.
	 * @param mergedValue If true then the value should be merged rather than replaced.
	 * @param payloadTypes List of payload types that it may be included in.
	 */
	@NonNull
	public static DataPointApi buildData(@NonNull final String key,
										 final boolean allowBackFill,
										 final boolean allowOverwrite,
										 final boolean mergedValue,
										 @NonNull final PayloadType... payloadTypes)
	{
		// Differs from buildEnvelope only in the location.
		return new DataPoint(key, DataPointLocation.Data, allowBackFill, allowOverwrite, mergedValue, payloadTypes);
	}
	
	/**
	 * Create a new data point for the envelope location.
	 *
	 * @param key Name of the data point.
	 * @param allowBackFill If true then the value can be cached between instances and sent later.
	 * @param allowOverwrite If true then the value can be modified after it has already been set.
	 * @param mergedValue If true then the value should be merged rather than replaced.
	 * @param payloadTypes List of payload types that it may be included in.
	 */
	@NonNull
	public static DataPointApi buildEnvelope(@NonNull final String key,
											 final boolean allowBackFill,
											 final boolean allowOverwrite,
											 final boolean mergedValue,
											 @NonNull final PayloadType... payloadTypes)
	{
		return new DataPoint(key, DataPointLocation.Envelope, allowBackFill, allowOverwrite, mergedValue, payloadTypes);
	}
	
	/**
	 * Get the data point key.
	 *
	 * @return Data point key.
	 */
	@Override
	@NonNull
	public String getKey()
	{
		return key;
	}
	
	/**
	 * Get where to find the data point in the payload.
	 *
	 * @return Data point location.
	 */
	@Override
	@NonNull
	public DataPointLocation getLocation()
	{
		return location;
	}
	
	/**
	 * Get if the value should be cached between instances and sent later.
	 *
	 * @return True to cache the value for later transmission.
	 */
	@Override
	public boolean isAllowBackFill()
	{
		return allowBackFill;
	}
	
	/**
	 * Get if the value can be modified after it has already been set.
	 *
	 * @return True to allow modification of the set value.
	 */
	@Override
	public boolean isAllowOverwrite()
	{
		return allowOverwrite;
	}
	
	/**
	 * Check if this data point is a part of the payload type.
	 *
	 * @return True if it is part of the payload type.
	 */
	@Override
	public boolean isInPayload(@NonNull final PayloadType payloadType)
	{
		// Linear scan; duplicate types in the constructor are harmless.
		return payloadTypes.contains(payloadType);
	}
	
	/**
	 * Get if the data point value should be merged rather than replaced.
	 *
	 * @return True to merge values. False to replace values.
	 */
	@Override
	public boolean isMergedValue()
	{
		return mergedValue;
	}
}
