package com.kochava.measurement.base.datapoint.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.measurement.base.payload.internal.PayloadMetadataApi;

import java.util.List;

/**
 * Get the list of data points to be collected during payload transmission.
 */
public interface DataPointCollectionApi
{
	/**
	 * Retrieve the data points to include in the payload.
	 *
	 * @param context The context applied to the application or component.
	 * @param payloadMetadata Metadata of the payload to fill.
	 * @param includeEnvelope Include data points that are filled into the envelope object of the payload.
	 * @param includeData Include data points that are filled into the data object of the payload.
	 * @param onlyRequireSuccessDataPoints Data point keys of which at least one must succeed.
	 * @param mustBeSentDataPoints Data point keys that must succeed.
	 * @param onlyIncludeIfSentDataPoints Data point keys to include only if they have a value.
	 * @param onlyIncludeOnInstallDataPoints Data point keys to include only in an install payload.
	 * @param envelopeJson Target JSON object to attach the envelope data.
	 * @param dataJson Target JSON object to attach the data.
	 */
	void retrieveDataPoints(@NonNull Context context,
							@NonNull PayloadMetadataApi payloadMetadata,
							boolean includeEnvelope,
							boolean includeData,
							@NonNull List<String> onlyRequireSuccessDataPoints,
							@NonNull List<String> mustBeSentDataPoints,
							@NonNull List<String> onlyIncludeIfSentDataPoints,
							@NonNull List<String> onlyIncludeOnInstallDataPoints,
							@NonNull JsonObjectApi envelopeJson,
							@NonNull JsonObjectApi dataJson);
}
