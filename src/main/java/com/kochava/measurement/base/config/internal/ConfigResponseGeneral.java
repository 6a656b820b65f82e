/*
 * Holds the general settings of a configuration response: an sdk-disabled flag, a server time in
 * seconds and two override strings. buildWithJson reads "sdk_disabled", "servertime",
 * "app_id_override" and "device_id_override". Each defaults to the value the no-argument build()
 * sets: false, 0.0, empty and empty. toJson writes all four back under the same keys. The server
 * time is stored in seconds and converted to milliseconds only when getServerTimeMillis is called.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

public final class ConfigResponseGeneral
        implements ConfigResponseGeneralApi
{
    private final boolean sdkDisabled;

    private final double serverTimeSeconds;

    /**
     * appGuidOverride is filled from, and written to, the "app_id_override" key; the field name
     * and the JSON name differ.
     */
    private final @NonNull String appGuidOverride;
    private final @NonNull String deviceIdOverride;

    private ConfigResponseGeneral()
    {
        sdkDisabled = false;
        serverTimeSeconds = 0.0;
        appGuidOverride = "";
        deviceIdOverride = "";
    }

    private ConfigResponseGeneral(
            final boolean sdkDisabled,
            final double serverTimeSeconds,
            final @NonNull String appGuidOverride,
            final @NonNull String deviceIdOverride
    )
    {
        this.sdkDisabled = sdkDisabled;
        this.serverTimeSeconds = serverTimeSeconds;
        this.appGuidOverride = appGuidOverride;
        this.deviceIdOverride = deviceIdOverride;
    }

    // region Static Constructors

    public static @NonNull ConfigResponseGeneralApi build()
    {
        return new ConfigResponseGeneral();
    }

    public static @NonNull ConfigResponseGeneralApi buildWithJson(final @NonNull JsonObjectApi json_response)
    {
        final boolean sdkDisabled =
                json_response.getBoolean("sdk_disabled", Boolean.FALSE);
        // A response without "servertime" leaves 0.0, the same value build() sets.
        final double server_time_seconds =
                json_response.getDouble("servertime", 0.0);
        final @NonNull String app_id_override =
                json_response.getString("app_id_override", "");
        final @NonNull String device_id_override =
                json_response.getString("device_id_override", "");

        // Arguments follow the constructor order: flag, time, app override, then device override.
        // Both overrides are Strings, so swapping them would still compile.
        return new ConfigResponseGeneral(sdkDisabled, server_time_seconds, app_id_override, device_id_override);
    }

    // endregion

    @Override
    public @NonNull String getAppGuidOverride()
    {
        return appGuidOverride;
    }

    @Override
    public @NonNull String getDeviceIdOverride()
    {
        return deviceIdOverride;
    }

    // region Getters

    @Override
    public long getServerTimeMillis()
    {
        return TimeUtil.secondsDecimalToMillis(serverTimeSeconds);
    }

    @Override
    public boolean isSdkDisabled()
    {
        return sdkDisabled;
    }

    // endregion

    @Override
    public @NonNull JsonObjectApi toJson()
    {
        final JsonObjectApi json_response = JsonObject.build();

        json_response.setBoolean("sdk_disabled", sdkDisabled);
        json_response.setDouble("servertime", serverTimeSeconds);
        json_response.setString("app_id_override", appGuidOverride);
        json_response.setString("device_id_override", deviceIdOverride);

        return json_response;
    }
}
