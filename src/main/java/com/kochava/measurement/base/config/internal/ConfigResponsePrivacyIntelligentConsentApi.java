package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public interface ConfigResponsePrivacyIntelligentConsentApi
{
    /**
     * Indicates whether gdpr applies.
     *
     * @return Returns true if gdpr applies.
     */
    boolean isGdprApplies();
    
    
    /**
     * Indicates whether gdpr is enabled.
     *
     * @return Returns true if gdpr is enabled.
     */
    boolean isGdprEnabled();
    
    
    /**
     * Casts this instance into its json representation. Readonly.
     *
     * @return Returns this object represented as a json object.
     */
    @NonNull JsonObjectApi toJson();
}
