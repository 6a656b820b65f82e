package com.kochava.measurement.base.datapoint.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.measurement.base.payload.internal.PayloadConsentApi;
import com.kochava.measurement.base.payload.internal.PayloadMetadataApi;
import com.kochava.measurement.base.payload.internal.PayloadType;

/**
 * Core object which builds and maintains all datapoints.
 */
public interface DataPointManagerFillApi
{
    /**
     * Appends a SdkTimingAction to the calculated state string
     */
    void appendSdkTimingAction(@NonNull final SdkTimingAction sdkTimingAction);

    /**
     * Takes the passed in payloads and fills them with available datapoints.
     */
    void fillPayload(@NonNull final Context context,
                     @NonNull final PayloadMetadataApi payloadMetadata,
                     final boolean applyDenyLists,
                     @NonNull final JsonObjectApi payload,
                     @NonNull final JsonObjectApi identityLink);

    /**
     * Gets the payload consent token
     */
    @Nullable
    PayloadConsentApi getPayloadConsent();

    /**
     * Returns the SdkTiming value string
     */
    @NonNull
    String getSdkTiming();

    /**
     * Indicates if consent is enabled for this device
     */
    boolean isConsentEnabled();

    /**
     * Checks if an event string is available to record.
     */
    boolean isEventNameAllowed(@NonNull final String eventName);

    /**
     * Gets whether or not data gather operations are allowed.
     */
    boolean isGatherAllowed();

    /**
     * Gets whether or not the identity link key is allowed to be saved
     */
    boolean isIdentityLinkAllowed(@NonNull final String identityLinkKey);

    /**
     * Gets if a datapoint is allowed for the given payload type.
     */
    boolean isKeyAllowed(@NonNull PayloadType payloadType,
                         @NonNull final String key);

    /**
     * Gets if a payload should be disabled from running based on deny lists
     */
    boolean isPayloadAllowed(@NonNull PayloadType payloadType);
}
