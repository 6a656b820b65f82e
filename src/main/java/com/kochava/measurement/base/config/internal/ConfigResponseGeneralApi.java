/*
 * General settings; server time is exposed in milliseconds, and both override getters are declared
 * non-null.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

public interface ConfigResponseGeneralApi
{
    @NonNull String getAppGuidOverride();

    @NonNull String getDeviceIdOverride();

    long getServerTimeMillis();

    boolean isSdkDisabled();

    @NonNull JsonObjectApi toJson();
}
