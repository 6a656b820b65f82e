/*
 * Holds the deferred deeplink settings of a configuration response: an allow flag, minimum and
 * maximum timeouts kept in seconds, and an optional deferred-prefetch result. buildWithJson reads
 * each scalar with the same default the no-argument build() uses, and converts the
 * "deferred_prefetch" child only when it is present. toJson always writes the scalars but writes
 * the child only when it is non-null, so an absent prefetch stays absent across a round trip.
 * Timeouts become milliseconds only when their getters are called.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

public final class ConfigResponseDeeplinks
        implements ConfigResponseDeeplinksApi
{
    private final boolean allowDeferred;
    private final double timeoutMinimumSeconds;
    private final double timeoutMaximumSeconds;
    /**
     * Nullable despite having no annotation: both build() and a response without
     * "deferred_prefetch" leave it null.
     */
    private final ConfigResponseDeeplinksDeferredPrefetchApi deferredPrefetch;

    private ConfigResponseDeeplinks()
    {
        allowDeferred = true;
        timeoutMinimumSeconds = 0.25;
        timeoutMaximumSeconds = 30.0;
        deferredPrefetch = null;
    }

    private ConfigResponseDeeplinks(
            final boolean allowDeferred,
            final double timeoutMinimumSeconds,
            final double timeoutMaximumSeconds,
            final ConfigResponseDeeplinksDeferredPrefetchApi deferredPrefetch)
    {
        this.allowDeferred = allowDeferred;
        this.timeoutMinimumSeconds = timeoutMinimumSeconds;
        this.timeoutMaximumSeconds = timeoutMaximumSeconds;
        this.deferredPrefetch = deferredPrefetch;
    }

    // region Static Constructors

    public static @NonNull ConfigResponseDeeplinksApi build()
    {
        return new ConfigResponseDeeplinks();
    }

    public static @NonNull ConfigResponseDeeplinksApi buildWithJson(final @NonNull JsonObjectApi json_response)
    {
        final boolean allowDeferred =
                json_response.getBoolean("allow_deferred", Boolean.TRUE);
        // The defaults of 0.25 and 30.0 seconds match the no-argument constructor, so an empty
        // object parses to the same settings as build().
        final double timeoutMinimumSeconds =
                json_response.getDouble("timeout_minimum", 0.25);
        final double timeoutMaximumSeconds =
                json_response.getDouble("timeout_maximum", 30.0);

        // Unlike the other lookups in this response, this one passes false, and its result is
        // checked for null before any conversion.
        final JsonObjectApi jsonDeferredPrefetch =
                json_response.getJsonObject("deferred_prefetch", false);
        final ConfigResponseDeeplinksDeferredPrefetchApi deferredPrefetch;

        // If the retrieved response has a non null deferred prefetch
        // convert it into a native implementation
        if (jsonDeferredPrefetch != null) {

            deferredPrefetch = ConfigResponseDeeplinksDeferredPrefetch.buildWithJson(jsonDeferredPrefetch);

        } else {

            deferredPrefetch = null;

        }

        return new ConfigResponseDeeplinks(allowDeferred, timeoutMinimumSeconds, timeoutMaximumSeconds, deferredPrefetch);
    }

    // endregion

    @Override
    public @Nullable ConfigResponseDeeplinksDeferredPrefetchApi getDeferredPrefetch()
    {
        return deferredPrefetch;
    }

    @Override
    public long getTimeoutMaximumMillis()
    {
        return TimeUtil.secondsDecimalToMillis(timeoutMaximumSeconds);
    }

    @Override
    public long getTimeoutMinimumMillis()
    {
        return TimeUtil.secondsDecimalToMillis(timeoutMinimumSeconds);
    }

    @Override
    public boolean isAllowDeferred()
    {
        return allowDeferred;
    }

    @Override
    public @NonNull JsonObjectApi toJson()
    {
        final JsonObjectApi json_response = JsonObject.build();

        json_response.setBoolean("allow_deferred", allowDeferred);
        json_response.setDouble("timeout_minimum", timeoutMinimumSeconds);
        json_response.setDouble("timeout_maximum", timeoutMaximumSeconds);

        // Skipping the key when the prefetch is null means buildWithJson on this output restores
        // null, not a parsed prefetch object.
        if (deferredPrefetch != null) {

            json_response.setJsonObject("deferred_prefetch", deferredPrefetch.toJson());
        }

        return json_response;
    }
}
