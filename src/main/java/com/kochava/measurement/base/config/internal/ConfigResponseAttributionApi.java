/*
 * Attribution settings; the wait is exposed in milliseconds, not raw seconds.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

public interface ConfigResponseAttributionApi
{
    long getWaitMillis();

    boolean isEnabled();

    @NonNull JsonObjectApi toJson();
}
