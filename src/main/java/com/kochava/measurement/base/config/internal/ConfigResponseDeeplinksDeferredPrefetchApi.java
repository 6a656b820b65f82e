package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Result of a deferred deeplink match. Only isMatch always has a value; detail and deeplink may be
 * null.
 */
public interface ConfigResponseDeeplinksDeferredPrefetchApi
{
    /**
     * Explicitly defined results for the match request
     *
     * @return Explicitly defined results for the match request
     */
    boolean isMatch();

    /**
     * Details of the match request.
     *
     * @return Explicitly defined details of the match request.
     */
    @Nullable String getDetail();

    /**
     * The JSON-based deeplink object to use in the event of a match.
     *
     * @return The jsonObject that represents the deeplink to use for a match.
     */
    @Nullable JsonObjectApi getDeeplink();

    /**
     * Always includes match, and omits detail and deeplink when they are null.
     */
    @NonNull JsonObjectApi toJson();
}
