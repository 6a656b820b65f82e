/*
 * Holds one consent flag, which can be set directly, parsed from a JSON object or left at its
 * false default. It is written back out as a standard JSONObject under the same
 * "consentGdprApplies" key, so buildWithJson on the output of toJson restores the same value.
 */
package com.kochava.measurement.base.config;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class Config
        implements ConfigApi
{
    private final boolean consentGdprApplies;

    private Config()
    {
        consentGdprApplies = false;
    }

    private Config(final boolean consentGdprApplies)
    {
        this.consentGdprApplies = consentGdprApplies;
    }

    public static @NonNull ConfigApi build()
    {
        return new Config();
    }

    public static @NonNull ConfigApi build(final boolean consentGdprApplies)
    {
        return new Config(consentGdprApplies);
    }

    public static @NonNull ConfigApi buildWithJson(final @NonNull JsonObjectApi json_config)
    {
        // A missing key falls back to false, the same value as the no-argument build().
        final boolean consent_gdpr_applies = json_config.getBoolean("consentGdprApplies", Boolean.FALSE);

        return new Config(consent_gdpr_applies);
    }

    @Override
    public boolean isConsentGdprApplies()
    {
        return consentGdprApplies;
    }

    @Override
    public @NonNull JSONObject toJson()
    {
        // Unlike the internal response classes, the result is converted to an org.json JSONObject
        // before it is returned.
        final JsonObjectApi json_response = JsonObject.build();

        json_response.setBoolean("consentGdprApplies", consentGdprApplies);

        return json_response.toJSONObject();
    }
}
