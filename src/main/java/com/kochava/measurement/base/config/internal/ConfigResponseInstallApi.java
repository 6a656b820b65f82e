package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public interface ConfigResponseInstallApi
{
    /**
     * Retrieves the resend id.
     *
     * @return Returns the resend id. Readonly.
     */
    @NonNull String getResendId();
    
    
    /**
     * Indicates whether install updates are enabled.
     *
     * @return Returns true if enabled, false if disabled. Readonly.
     */
    boolean isUpdatesEnabled();
    
    
    /**
     * Casts this instance into its json representation. Readonly.
     *
     * @return Returns this object represented as a json object.
     */
    @NonNull JsonObjectApi toJson();
}
