/*
 * Config-section settings: a token string and a staleness period exposed in milliseconds.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

public interface ConfigResponseConfigApi
{
    @NonNull String getConfigToken();

    long getStalenessMillis();

    @NonNull JsonObjectApi toJson();
}
