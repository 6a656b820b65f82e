package com.kochava.measurement.base.payload.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Consent snapshot attached to payloads. Use buildForPayload for outgoing data and toJson for
 * storage, because the two use different keys and units.
 */
public interface PayloadConsentApi
{
    /**
     * @return A json object that should be written to a payload.
     * This means, for granted consent, the time is included.
     * For other states, the time is not included.
     * In all cases, the applicable state is included.
     */
    @NonNull
    JsonObjectApi buildForPayload();

    /**
     * @return True if consent is granted, not answered or not applicable, false otherwise.
     */
    boolean isAllowed();

    /**
     * @return True if the consent has a value proper, false otherwise.
     */
    boolean isAnswered();

    /**
     * @return True if the consent has set the applicable attribute, false otherwise.
     */
    boolean isApplicable();

    /**
     * @return The object as a json.
     */
    @NonNull
    JsonObjectApi toJson();
}
