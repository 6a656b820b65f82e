/*
 * Defines each payload kind the SDK sends as a fixed enum constant holding three values: a lookup
 * key, the action written into the payload, and a default endpoint parsed once when the enum class
 * loads. Code that receives a key string maps it back to a constant through fromKeyNullable, and
 * senders read the action and URL through the PayloadTypeApi getters.
 */
package com.kochava.measurement.base.payload.internal;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.measurement.base.BuildConfig;

/**
 * The payloads the SDK sends. Keys are the ids of the SDK's URL entries; the action names the
 * payload in its envelope.
 */
public enum PayloadType implements PayloadTypeApi
{
    Config("config", "init", BuildConfig.URL_CONFIG),
    Install("install", "install", BuildConfig.URL_INSTALL),
    Update("update", "update", BuildConfig.URL_UPDATE),
    GetAttribution("get_attribution", "get_attribution", BuildConfig.URL_GET_ATTRIBUTION),
    IdentityLink("identityLink", "identityLink", BuildConfig.URL_IDENTITY_LINK),
    /**
     * SessionBegin and SessionEnd share the action "session", so the action does not tell them
     * apart; only the key does.
     */
    SessionBegin("session_begin", "session", BuildConfig.URL_SESSION_BEGIN),
    SessionEnd("session_end", "session", BuildConfig.URL_SESSION_END),
    Event("event", "event", BuildConfig.URL_EVENT),
    Click("click", "click", BuildConfig.URL_CLICK),
    Smartlink("smartlink", "smartlink", BuildConfig.URL_SMARTLINK);

    @NonNull
    private final String key;
    @NonNull
    private final String action;
    @NonNull
    private final Uri defaultUrl;

    PayloadType(@NonNull final String keyArg, @NonNull final String actionArg, @NonNull final String defaultUrlArg)
    {
        key = keyArg;
        action = actionArg;
        // Parsed here rather than in getDefaultUrl, so every caller gets the same Uri instance for
        // the life of the class.
        defaultUrl = Uri.parse(defaultUrlArg);
    }

    @Nullable
    public static PayloadType fromKeyNullable(@Nullable final String keyArg)
    {
        for (final PayloadType item : values()) {
            if (item.key.equals(keyArg)) {
                return item;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public String getAction()
    {
        return action;
    }

    @NonNull
    @Override
    public Uri getDefaultUrl()
    {
        return defaultUrl;
    }

    @NonNull
    @Override
    public String getKey()
    {
        return key;
    }
}
