/*
 * Holds the attribution settings of a configuration response: an enabled flag and a wait in
 * seconds. They are parsed from the "enabled" and "wait" keys, with defaults of true and 3.0. The
 * wait is kept in seconds and converted to milliseconds only when it is read. toJson writes the
 * raw seconds back under the same keys, so the object round-trips through buildWithJson.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

public final class ConfigResponseAttribution
        implements ConfigResponseAttributionApi
{
    private final boolean enabled;

    /**
     * Seconds to wait. Defaults to 3 seconds.
     */
    private final double waitSeconds;

    private ConfigResponseAttribution()
    {
        enabled = true;
        waitSeconds = 3.0;
    }

    private ConfigResponseAttribution(
            final boolean enabled,
            final double waitSeconds)
    {
        this.enabled = enabled;
        this.waitSeconds = waitSeconds;
    }

    // region Static Constructors

    public static @NonNull ConfigResponseAttributionApi build()
    {
        return new ConfigResponseAttribution();
    }

    public static @NonNull ConfigResponseAttributionApi buildWithJson(final @NonNull JsonObjectApi json_response)
    {
        final boolean enabled =
                json_response.getBoolean("enabled", Boolean.TRUE);
        // A missing "wait" key gives 3.0, the value the no-argument constructor sets, so an empty
        // JSON object and build() yield the same settings.
        final double wait_seconds =
                json_response.getDouble("wait", 3.0);

        return new ConfigResponseAttribution(enabled, wait_seconds);
    }

    // endregion

    @Override
    public long getWaitMillis()
    {
        return TimeUtil.secondsDecimalToMillis(waitSeconds);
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

        json_response.setBoolean("enabled", enabled);
        json_response.setDouble("wait", waitSeconds);

        return json_response;
    }
}
