package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public interface ConfigResponseSessionsApi
{
    /**
     * Returns the minimum session time, in millis.
     */
    long getMinimumMillis();
    
    
    /**
     * Returns the session window, in millis.
     */
    long getWindowMillis();
    
    
    /**
     * Returns true if session functionality is enabled.
     */
    boolean isEnabled();
    
    
    /**
     * Casts this instance into its json representation. Readonly.
     *
     * @return Returns this object represented as a json object.
     */
    @NonNull JsonObjectApi toJson();
}
