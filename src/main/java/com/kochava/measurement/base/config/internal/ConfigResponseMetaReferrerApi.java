package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public interface ConfigResponseMetaReferrerApi
{
    /**
     * Gets the app id. Readonly.
     *
     * @return Returns the app id.
     */
    @NonNull String getAppId();
    
    
    /**
     * Gets the sources node. Readonly.
     *
     * @return Returns sources.
     */
    @NonNull String[] getSources();
    
    
    /**
     * Indicates whether referrer fetch is enabled.
     *
     * @return Returns true if enabled false otherwise.
     */
    boolean isEnabled();
    
    
    /**
     * Casts this instance into its json representation. Readonly.
     *
     * @return Returns this object represented as a json object.
     */
    @NonNull JsonObjectApi toJson();
}
