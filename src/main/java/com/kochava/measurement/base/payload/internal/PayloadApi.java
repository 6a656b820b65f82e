/*
 * Defines a measurement payload that carries an envelope, typed data, creation timing and an
 * optional URL, can be checked and filled from a data point fill source, and can be serialized to
 * JSON or transmitted.
 */
package com.kochava.measurement.base.payload.internal;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.network.internal.NetworkResponseApi;
import com.kochava.measurement.base.datapoint.internal.DataPointManagerFillApi;

public interface PayloadApi
{
	@NonNull JsonObjectApi getEnvelope();
	@NonNull PayloadType getPayloadType();
	long getCreationStartTimeMillis();
	long getCreationStartCount();
	long getCreationTimeMillis();
	@NonNull JsonObjectApi getData();
	@Nullable Uri getUrl();
	boolean isAllowed( @NonNull Context context, @NonNull DataPointManagerFillApi fillApi );
	void fill( @NonNull Context context, @NonNull DataPointManagerFillApi fillApi );
	@NonNull JsonObjectApi toJson();
	/**
	 * The result is nullable, so callers must handle a missing response; a fallback URI is
	 * required because getUrl may return null.
	 */
	@Nullable NetworkResponseApi transmit( @NonNull Context context, @NonNull Uri fallbackNetworkUri, int retryCount, @NonNull long[] retryDelaysMillis );
	int getLifetimeAttemptCount();
}
