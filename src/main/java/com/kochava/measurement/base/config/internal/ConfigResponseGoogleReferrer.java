package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

/**
 * Google install referrer request settings, read from the response's "install_referrer" key. Times
 * are kept in decimal seconds and converted to milliseconds only when read.
 */
public final class ConfigResponseGoogleReferrer
        implements ConfigResponseGoogleReferrerApi
{
    @SuppressWarnings("SpellCheckingInspection")
    private final boolean enabled;
    /**
     * Number of retries after the first attempt of the request.
     * <p>
     * Default: 1 retry.
     */
    private final int retries;
    /**
     * Number of seconds [as decimal value down to whole millisecond] to wait after a
     * retryable failure occurs before then retrying it.
     * <p>
     * Default: 1 second.
     */
    private final double retryWaitSeconds;
    /**
     * Maximum number of seconds [as decimal value down to whole millisecond] before the request
     * is marked as a failure.
     * <p>
     * Default: 10 seconds.
     */
    private final double timeoutSeconds;

    /**
     * These must match the buildWithJson fallbacks: enabled, 1 retry, a 1.0 second wait, and a
     * 10.0 second timeout.
     */
    private ConfigResponseGoogleReferrer()
    {
        enabled = true;
        retries = 1;
        retryWaitSeconds = 1.0;
        timeoutSeconds = 10.0;
    }

    private ConfigResponseGoogleReferrer(
            final boolean enabled,
            final int retries,
            final double retryWaitSeconds,
            final double timeoutSeconds)
    {
        this.enabled = enabled;
        this.retries = retries;
        this.retryWaitSeconds = retryWaitSeconds;
        this.timeoutSeconds = timeoutSeconds;
    }

    // region Static Constructors

    public static @NonNull ConfigResponseGoogleReferrerApi build()
    {
        return new ConfigResponseGoogleReferrer();
    }

    public static @NonNull ConfigResponseGoogleReferrerApi buildWithJson(
            final @NonNull JsonObjectApi json_response)
    {
        @SuppressWarnings("SpellCheckingInspection")
        final boolean enabled =
                json_response.getBoolean("enabled", Boolean.TRUE);
        // The count excludes the first attempt, so the default of 1 allows two attempts in all.
        final int retries =
                json_response.getInt("retries", 1);
        // The local name differs, but the value is the field retryWaitSeconds, stored under
        // "retry_wait".
        final double retrySeconds =
                json_response.getDouble("retry_wait", 1.0);
        final double timeoutSeconds =
                json_response.getDouble("timeout", 10.0);

        return new ConfigResponseGoogleReferrer(enabled, retries, retrySeconds, timeoutSeconds);
    }

    // endregion

    @Override
    public int getRetries()
    {
        return retries;
    }

    @Override
    public long getRetryWaitMillis()
    {
        // For example, the default of 1.0 second gives 1000 ms.
        return TimeUtil.secondsDecimalToMillis(retryWaitSeconds);
    }

    @Override
    public long getTimeoutMillis()
    {
        // For example, the default of 10.0 seconds gives 10,000 ms.
        return TimeUtil.secondsDecimalToMillis(timeoutSeconds);
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public @NonNull JsonObjectApi toJson()
    {
        final JsonObjectApi json_response = JsonObject.build();

        // Writes seconds, not the millisecond getter values, under the same keys buildWithJson
        // reads.
        json_response.setBoolean("enabled", enabled);
        json_response.setInt("retries", retries);
        json_response.setDouble("retry_wait", retryWaitSeconds);
        json_response.setDouble("timeout", timeoutSeconds);

        return json_response;
    }
}
