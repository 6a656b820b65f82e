/*
 * Holds settings for a referrer fetch with retries: an enabled flag, a retry count, a wait between
 * retries and a timeout. The wait and timeout are kept in seconds as received and turned into
 * milliseconds by TimeUtil only when read, while toJson writes the raw seconds back under the keys
 * buildWithJson reads.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public final class ConfigResponseSamsungReferrer
        implements ConfigResponseSamsungReferrerApi
{
    private final boolean enabled;
    
    private final int retries;
    
    private final double retryWaitSeconds;
    
    private final double timeoutSeconds;
    
    /**
     * Defaults are enabled, one retry, a one-second retry wait and a ten-second timeout;
     * buildWithJson uses these same values as its fallbacks, key by key.
     */
    private ConfigResponseSamsungReferrer()
    {
        enabled = true;
        retries = 1;
        retryWaitSeconds = 1.0;
        timeoutSeconds = 10.0;
    }
    
    @NonNull
    public static ConfigResponseSamsungReferrerApi build()
    {
        return new ConfigResponseSamsungReferrer();
    }
    
    @NonNull
    public static ConfigResponseSamsungReferrerApi buildWithJson(
            @NonNull final JsonObjectApi data)
    {
        // The retry count is read as an int and stored unchecked, so a zero or negative count is
        // kept as given and returned by getRetries.
        return new ConfigResponseSamsungReferrer(
                data.getBoolean("enabled", true),
                data.getInt("retries", 1),
                data.getDouble("retry_wait", 1.0),
                data.getDouble("timeout", 10.0)
        );
    }
    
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
    
    @NonNull
    @Override
    public JsonObjectApi toJson()
    {
        final JsonObjectApi data = JsonObject.build();
        data.setBoolean("enabled", enabled);
        data.setInt("retries", retries);
        // Writes the seconds field, not the millisecond getter value, so the JSON rebuilds through
        // buildWithJson without a unit change.
        data.setDouble("retry_wait", retryWaitSeconds);
        data.setDouble("timeout", timeoutSeconds);
        return data;
    }
    
    private ConfigResponseSamsungReferrer(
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
}
