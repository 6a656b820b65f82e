package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.measurement.base.privacy.profile.internal.PrivacyProfileApi;

import java.util.List;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public interface ConfigResponsePrivacyApi
{
    /**
     * Returns the list of allowed custom ids. Readonly.
     */
    @NonNull List<String> getAllowCustomIds();
    
    
    /**
     * Returns the allow event names. Readonly.
     */
    @NonNull List<String> getAllowEventNames();
    
    
    /**
     * Returns all deny datapoints. Readonly.
     */
    @NonNull List<String> getDenyDatapoints();
    
    
    /**
     * Returns deny event names. Readonly.
     */
    @NonNull List<String> getDenyEventNames();
    
    
    /**
     * Gets the deny identity links. Readonly.
     *
     * @return Returns the deny identity links.
     */
    @NonNull List<String> getDenyIdentityLinks();
    
    
    /**
     * Gets the intelligent consent. Readonly.
     *
     * @return Returns the intelligent consent.
     */
    @NonNull
    ConfigResponsePrivacyIntelligentConsentApi getIntelligentConsent();
    
    
    /**
     * Gets the profiles. Readonly.
     *
     * @return Returns the profiles.
     */
    @NonNull List<PrivacyProfileApi> getProfiles();
    
    
    /**
     * Gets whether allow event names is enabled.
     *
     * @return Returns true if enabled.
     */
    boolean isAllowEventNamesEnabled();
    
    
    /**
     * Casts this instance into its json representation. Readonly.
     *
     * @return Returns this object represented as a json object.
     */
    @NonNull JsonObjectApi toJson();
}
