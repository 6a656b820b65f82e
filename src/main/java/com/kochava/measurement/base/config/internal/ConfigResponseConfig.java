/*
 * Holds the config-section settings: a staleness period in seconds and a token string. The
 * staleness is read from "staleness" with a default of 14400.0, and the token from "init_token"
 * with an empty-string default. The staleness is stored as given and turned into milliseconds on
 * each getStalenessMillis call. toJson writes both values back under the keys they were read from.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

public final class ConfigResponseConfig
        implements ConfigResponseConfigApi
{
    /**
     * Seconds before the config is considered stale.
     * <p>
     * Default: 14400 seconds (4 hours)
     */
    private final double stalenessSeconds;

    /**
     * Named configToken here, but read from and written to the "init_token" key.
     */
    private final @NonNull String configToken;

    private ConfigResponseConfig()
    {
        stalenessSeconds = 14400.0;
        configToken = "";
    }

    private ConfigResponseConfig(
            final double stalenessSeconds,
            final @NonNull String configToken)
    {
        this.stalenessSeconds = stalenessSeconds;
        this.configToken = configToken;
    }

    // region Static Constructors

    public static @NonNull ConfigResponseConfigApi build()
    {
        return new ConfigResponseConfig();
    }

    public static @NonNull ConfigResponseConfigApi buildWithJson(final @NonNull JsonObjectApi json_response)
    {
        final double stalenessSeconds =
                json_response.getDouble("staleness", 14400.0);
        // An absent token gives the same empty string that build() sets.
        final @NonNull String configToken =
                json_response.getString("init_token", "");

        return new ConfigResponseConfig(stalenessSeconds, configToken);
    }

    // endregion

    @Override
    public @NonNull String getConfigToken()
    {
        return configToken;
    }

    @Override
    public long getStalenessMillis()
    {
        // Nothing caches the converted value; each call converts stalenessSeconds afresh through
        // TimeUtil.
        return TimeUtil.secondsDecimalToMillis(stalenessSeconds);
    }

    @Override
    public @NonNull JsonObjectApi toJson()
    {
        final JsonObjectApi json_config = JsonObject.build();

        json_config.setDouble("staleness", stalenessSeconds);
        json_config.setString("init_token", configToken);

        return json_config;
    }
}
