/*
 * Holds session tracking settings: an enabled flag, a minimum session length and a session window.
 * Both durations are stored in seconds, 30 and 600 by default, and converted to milliseconds by
 * TimeUtil each time a getter is called, while toJson writes the seconds back under the keys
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
public final class ConfigResponseSessions
        implements ConfigResponseSessionsApi
{
    private final boolean enabled;
    
    private final double minimumSeconds;
    
    private final double windowSeconds;
    
    private ConfigResponseSessions()
    {
        enabled = true;
        minimumSeconds = 30.0;
        windowSeconds = 600.0;
    }
    
    @NonNull
    public static ConfigResponseSessionsApi build()
    {
        return new ConfigResponseSessions();
    }
    
    @NonNull
    public static ConfigResponseSessionsApi buildWithJson(
            @NonNull final JsonObjectApi data)
    {
        // The fallback values match the no-argument constructor, so build() and buildWithJson
        // share the same defaults of enabled, 30 seconds and 600 seconds.
        return new ConfigResponseSessions(
                data.getBoolean("enabled", true),
                data.getDouble("minimum", 30.0),
                data.getDouble("window", 600.0));
    }
    
    @Override
    public long getMinimumMillis()
    {
        return TimeUtil.secondsDecimalToMillis(minimumSeconds);
    }
    
    @Override
    public long getWindowMillis()
    {
        return TimeUtil.secondsDecimalToMillis(windowSeconds);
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
        // Stores the raw seconds rather than the getMinimumMillis value, so rebuilding from this
        // JSON keeps the same units.
        data.setDouble("minimum", minimumSeconds);
        data.setDouble("window", windowSeconds);
        return data;
    }
    
    private ConfigResponseSessions(
            final boolean enabled,
            final double minimumSeconds,
            final double windowSeconds)
    {
        this.enabled = enabled;
        this.minimumSeconds = minimumSeconds;
        this.windowSeconds = windowSeconds;
    }
}
