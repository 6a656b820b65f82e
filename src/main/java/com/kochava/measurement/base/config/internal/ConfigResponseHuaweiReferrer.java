/*
 * Holds the request settings of the "huawei_referrer" section of a configuration response: an
 * enabled flag, a retry count, a retry wait and a timeout, the last two in seconds. buildWithJson
 * reads "enabled", "retries", "retry_wait" and "timeout" with defaults of true, 1, 1.0 and 10.0,
 * which equal the no-argument build(). toJson writes the raw values back under the same keys. The
 * getters convert seconds to milliseconds on every call; converted values are never stored.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

public final class ConfigResponseHuaweiReferrer
        implements ConfigResponseHuaweiReferrerApi
{
    /**
     * Read from "enabled" with a true default, like the attribution flag.
     */
    private final boolean enabled;
    /**
     * Number of retries after the first attempt of the request.
     * <p>
     * Default: 1 retry.
     */
    private final int retries;
    /**
     * Number of seconds to wait after a retryable failure occurs before then retrying it.
     * <p>
     * Default: 1 second.
     */
    private final double retryWaitSeconds;
    /**
     * Maximum number of seconds before the request is marked as a failure.
     * <p>
     * Default: 10 seconds.
     */
    private final double timeoutSeconds;

    private ConfigResponseHuaweiReferrer()
    {
        enabled = true;
        retries = 1;
        retryWaitSeconds = 1.0;
        timeoutSeconds = 10.0;
    }

    private ConfigResponseHuaweiReferrer(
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

    public static @NonNull ConfigResponseHuaweiReferrerApi build()
    {
        return new ConfigResponseHuaweiReferrer();
    }

    public static @NonNull ConfigResponseHuaweiReferrerApi buildWithJson(
            final @NonNull JsonObjectApi json_response)
    {
        final boolean enabled =
                json_response.getBoolean("enabled", Boolean.TRUE);
        // Retries count the attempts after the first, so the default of 1 allows two attempts in
        // total.
        final int retries =
                json_response.getInt("retries", 1);
        // The local is named retrySeconds, but it comes from the "retry_wait" key and fills
        // retryWaitSeconds.
        final double retrySeconds =
                json_response.getDouble("retry_wait", 1.0);
        final double timeoutSeconds =
                json_response.getDouble("timeout", 10.0);

        return new ConfigResponseHuaweiReferrer(enabled, retries, retrySeconds, timeoutSeconds);
    }

    // endregion

    // region Getters

    @Override
    public int getRetries()
    {
        return retries;
    }

    @Override
    public long getRetryWaitMillis()
    {
        return TimeUtil.secondsDecimalToMillis(retryWaitSeconds);
    }

    @Override
    public long getTimeoutMillis()
    {
        return TimeUtil.secondsDecimalToMillis(timeoutSeconds);
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    // endregion

    // region JSON

    @Override
    public @NonNull JsonObjectApi toJson()
    {
        final JsonObjectApi json_response = JsonObject.build();

        json_response.setBoolean("enabled", enabled);
        // retries is written as an int through setInt, while the two durations are written as
        // seconds doubles, matching the getInt and getDouble reads in buildWithJson.
        json_response.setInt("retries", retries);
        json_response.setDouble("retry_wait", retryWaitSeconds);
        json_response.setDouble("timeout", timeoutSeconds);

        return json_response;
    }

    // endregion
}
