package com.kochava.measurement.base.config;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Read-only view of the config. Besides the GDPR flag, it only offers that flag's JSON form.
 */
public interface ConfigApi
{
    /**
     * Whether GDPR consent applies to the user/device.
     *
     * @return true if GDPR applies, false otherwise.
     */
    boolean isConsentGdprApplies();

    /**
     * Outputs this object as a JSON object.
     *
     * @return The JSON representation.
     */
    @NonNull JSONObject toJson();
}
