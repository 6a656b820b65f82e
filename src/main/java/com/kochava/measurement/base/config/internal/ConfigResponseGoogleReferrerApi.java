package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Google referrer settings. Retries exclude the first attempt, so the default of 1 means two
 * attempts in all. Times are returned in milliseconds.
 */
public interface ConfigResponseGoogleReferrerApi
{
    @SuppressWarnings("SpellCheckingInspection")
    boolean isEnabled();

    /**
     * Number of retries after the first attempt of the request.
     * <p>
     * Default: 1 retry.
     *
     * @return The number of retries after the first attempt of the request.
     */
    int getRetries();

    /**
     * Number of milliseconds to wait after a retryable failure occurs before then retrying it.
     * <p>
     * Default: 1 second.
     *
     * @return The number of milliseconds to wait after a retryable failure occurs before then
     * retrying it.
     */
    long getRetryWaitMillis();

    /**
     * Maximum number of milliseconds before the request is marked as a failure.
     * <p>
     * Default: 10 seconds.
     *
     * @return The maximum number of milliseconds before the request is marked as a failure.
     */
    long getTimeoutMillis();

    /**
     * Writes the decimal-second values, not the milliseconds returned by the getters.
     */
    @NonNull JsonObjectApi toJson();
}
