package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public interface ConfigResponseSamsungReferrerApi
{
    /**
     * Gets the number of times that the fetch should be retried. Readonly.
     *
     * @return The number of retry attempts.
     */
    int getRetries();
    
    
    /**
     * Gets the time in millis that should be waited between a retry. Readonly.
     *
     * @return The milliseconds that should pass between a retry.
     */
    long getRetryWaitMillis();
    
    
    /**
     * Gets the Samsung referrer time out at the client. Readonly.
     *
     * @return Returns the time out in millis.
     */
    long getTimeoutMillis();
    
    
    /**
     * Indicates whether samsung specific fetch is enabled.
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
