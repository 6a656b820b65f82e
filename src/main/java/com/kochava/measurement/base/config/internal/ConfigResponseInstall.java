/*
 * Holds two install settings, a resend id and an updates flag, as an immutable value that is
 * either built with defaults or read from a JSON object. toJson writes the same two keys that
 * buildWithJson reads, so the values can be stored and rebuilt.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public final class ConfigResponseInstall
        implements ConfigResponseInstallApi
{
    @NonNull
    private final String resendId;
    
    private final boolean updatesEnabled;
    
    private ConfigResponseInstall()
    {
        resendId = "";
        updatesEnabled = true;
    }
    
    @NonNull
    public static ConfigResponseInstallApi build()
    {
        return new ConfigResponseInstall();
    }
    
    @NonNull
    public static ConfigResponseInstallApi buildWithJson(
            @NonNull final JsonObjectApi data)
    {
        // The fallback values passed here match those set by the no-argument constructor, an empty
        // resend id and updates enabled, so both construction paths start from the same defaults.
        return new ConfigResponseInstall(
                data.getString("resend_id", ""),
                data.getBoolean("updates_enabled", true));
    }
    
    @NonNull
    @Override
    public String getResendId()
    {
        return resendId;
    }
    
    @Override
    public boolean isUpdatesEnabled()
    {
        return updatesEnabled;
    }
    
    @NonNull
    @Override
    public JsonObjectApi toJson()
    {
        final JsonObjectApi data = JsonObject.build();
        data.setString("resend_id", resendId);
        data.setBoolean("updates_enabled", updatesEnabled);
        return data;
    }
    
    private ConfigResponseInstall(
            @NonNull final String resendId,
            final boolean updatesEnabled)
    {
        this.resendId = resendId;
        this.updatesEnabled = updatesEnabled;
    }
}
