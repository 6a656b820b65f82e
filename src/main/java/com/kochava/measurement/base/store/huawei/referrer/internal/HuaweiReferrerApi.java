package com.kochava.measurement.base.store.huawei.referrer.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Gathered only means an attempt was made. Callers should also check isSupported and isValid
 * before relying on the referrer data or its payload object.
 */
@SuppressWarnings({"unused", "BooleanMethodIsAlwaysInverted"})
public interface HuaweiReferrerApi
{
    /**
     * Returns an object to be used for publishing to the payload.
     *
     * @return The object.
     */
    @NonNull
    JsonObjectApi buildForPayload();


    /**
     * Returns when the data was gathered.
     *
     * @return The gather time in milliseconds.
     */
    long getGatherTimeMillis();


    /**
     * Returns true if gathering has been attempted.
     *
     * @return True if gathered. Check isSupported and isValid to better judge if success.
     */
    boolean isGathered();


    /**
     * Returns true if gathering the referrer is supported.
     *
     * @return {@code true} if supported, {@code false} otherwise.
     */
    boolean isSupported();

    /**
     * Returns true if the referrer data is valid.
     *
     * @return True if the data is valid.
     */
    boolean isValid();


    /**
     * Returns the object representation.
     *
     * @return The object.
     */
    @NonNull
    JsonObjectApi toJson();
}
