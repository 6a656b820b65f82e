/*
 * Holds two GDPR flags from the intelligent consent part of a privacy config, whether the feature
 * is enabled and whether GDPR applies. It is an immutable value built from defaults or from JSON,
 * and toJson writes it back under the same two keys that buildWithJson reads.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public final class ConfigResponsePrivacyIntelligentConsent
        implements ConfigResponsePrivacyIntelligentConsentApi
{
    private final boolean gdprEnabled;
    
    private final boolean gdprApplies;
    
    /**
     * Both flags default to false, and buildWithJson passes the same false fallbacks, so both
     * construction paths share these defaults.
     */
    private ConfigResponsePrivacyIntelligentConsent()
    {
        gdprEnabled = false;
        gdprApplies = false;
    }
    
    @NonNull
    public static ConfigResponsePrivacyIntelligentConsentApi build()
    {
        return new ConfigResponsePrivacyIntelligentConsent();
    }
    
    @NonNull public static
    ConfigResponsePrivacyIntelligentConsentApi buildWithJson(
            @NonNull final JsonObjectApi data)
    {
        return new ConfigResponsePrivacyIntelligentConsent(
                data.getBoolean("gdpr_enabled", false),
                data.getBoolean("gdpr_applies", false));
    }
    
    @Override
    public boolean isGdprApplies()
    {
        return gdprApplies;
    }
    
    @Override
    public boolean isGdprEnabled()
    {
        return gdprEnabled;
    }
    
    @NonNull
    @Override
    public JsonObjectApi toJson()
    {
        final JsonObjectApi data = JsonObject.build();
        data.setBoolean("gdpr_enabled", gdprEnabled);
        data.setBoolean("gdpr_applies", gdprApplies);
        return data;
    }
    
    private ConfigResponsePrivacyIntelligentConsent(
            final boolean gdprEnabled,
            final boolean gdprApplies)
    {
        this.gdprEnabled = gdprEnabled;
        this.gdprApplies = gdprApplies;
    }
}
