package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Deferred deeplink settings. Timeouts are in milliseconds converted from seconds. The prefetch is
 * the only nullable member.
 */
public interface ConfigResponseDeeplinksApi
{
    /**
     * The explicitly defined expected result of a DDL request.
     * Can be null if the server returns null.
     *
     * @return The explicitly defined expected result of a DDL request.
     */
    @Nullable ConfigResponseDeeplinksDeferredPrefetchApi getDeferredPrefetch();

    /**
     * Maximum time allowed for a DDL request.
     * Defaults to 30 seconds.
     *
     * @return The maximum time allowed for a DDL request.
     */
    long getTimeoutMaximumMillis();

    /**
     * Minimum time required for a DDL request.
     * Defaults to 250 milliseconds.
     *
     * @return The minimum time required for a DDL request.
     */
    long getTimeoutMinimumMillis();

    /**
     * If we will request DDL.
     * Defaults to true.
     *
     * @return If we will request DDL.
     */
    boolean isAllowDeferred();

    /**
     * Writes the keys ConfigResponseDeeplinks.buildWithJson reads, and omits the prefetch when it
     * is null.
     */
    @NonNull JsonObjectApi toJson();
}
