/*
 * Holds the outcome of a deferred deeplink match: a match flag, an optional detail string and an
 * optional deeplink JSON object. buildWithJson reads "match" with a false default, and leaves
 * detail and deeplink null when their keys are missing. toJson always writes match, but writes the
 * other two only when they are non-null, so nulls survive a round trip.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

public final class ConfigResponseDeeplinksDeferredPrefetch
        implements ConfigResponseDeeplinksDeferredPrefetchApi
{
    private final boolean match;

    private final @Nullable String detail;

    private final @Nullable JsonObjectApi deeplink;

    private ConfigResponseDeeplinksDeferredPrefetch()
    {
        match = false;
        detail = null;
        // The no-argument form uses an empty JSON object for deeplink, not null, so its toJson
        // output carries an empty "deeplink" child. buildWithJson on a response without that key
        // yields null instead.
        deeplink = JsonObject.build();
    }

    private ConfigResponseDeeplinksDeferredPrefetch(
            final boolean match,
            @Nullable final String detail,
            @Nullable final JsonObjectApi deeplink)
    {
        this.match = match;
        this.detail = detail;
        this.deeplink = deeplink;
    }

    // region Static Constructors

    public static @NonNull ConfigResponseDeeplinksDeferredPrefetchApi build()
    {
        return new ConfigResponseDeeplinksDeferredPrefetch();
    }

    /**
     * Lets callers build a result directly, with either optional part left null.
     */
    public static @NonNull ConfigResponseDeeplinksDeferredPrefetchApi build(
            final boolean match,
            @Nullable final String detail,
            @Nullable final JsonObjectApi deeplink)
    {
        return new ConfigResponseDeeplinksDeferredPrefetch(match, detail, deeplink);
    }

    public static @NonNull ConfigResponseDeeplinksDeferredPrefetchApi buildWithJson(final @NonNull JsonObjectApi json_response)
    {
        final boolean match =
                json_response.getBoolean("match", Boolean.FALSE);

        // A null fallback keeps a missing detail apart from one sent as an empty string.
        final String detail =
                json_response.getString("detail", null);

        final JsonObjectApi deeplink;
        // The child is kept as the JsonObjectApi the lookup returned; it is not converted into a
        // typed object.
        final JsonObjectApi jsonDeeplink =
                json_response.getJsonObject("deeplink", false);

        if (jsonDeeplink != null) {

            deeplink = jsonDeeplink;

        } else {

            deeplink = null;
        }

        return new ConfigResponseDeeplinksDeferredPrefetch(match, detail, deeplink);
    }

    // endregion

    @Override
    public @Nullable JsonObjectApi getDeeplink()
    {
        return deeplink;
    }

    @Override
    public @Nullable String getDetail()
    {
        return detail;
    }

    @Override
    public boolean isMatch()
    {
        return match;
    }

    @Override
    public @NonNull JsonObjectApi toJson()
    {
        final JsonObjectApi json_config = JsonObject.build();

        json_config.setBoolean("match", match);

        if (detail != null) {

            json_config.setString("detail", detail);
        }

        if (deeplink != null) {

            json_config.setJsonObject("deeplink", deeplink);
        }

        return json_config;
    }
}
