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
	 * @param applyDenyLists Whether the deny lists apply to this payload.
	 * @param gatherAllowed Whether data points that need consent may be gathered.
	 * @param customIdAllowList Custom device identifier names that config allows to send.
	 * @param datapointDenyList Data point keys that config denies.
	 * @param privacyProfileDatapointDenyList Data point keys that the enabled privacy profiles deny.
	 * @param identityLinkDenyList Identity link names that config denies.
	 * @param envelopeJson Target JSON object to attach the envelope data.
	 * @param dataJson Target JSON object to attach the data.
	 */
	void retrieveDataPoints(@NonNull Context context,
							@NonNull PayloadMetadataApi payloadMetadata,
							boolean applyDenyLists,
							boolean gatherAllowed,
							@NonNull List<String> customIdAllowList,
							@NonNull List<String> datapointDenyList,
							@NonNull List<String> privacyProfileDatapointDenyList,
							@NonNull List<String> identityLinkDenyList,
							@NonNull JsonObjectApi envelopeJson,
							@NonNull JsonObjectApi dataJson);
}
