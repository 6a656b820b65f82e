/*
 * Internal form of a stored attribution response, holding the raw data, install id, retrieval time
 * and flags; getResult gives the public InstallAttributionApi view.
 */
package com.kochava.measurement.base.attribution.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.measurement.base.attribution.InstallAttributionApi;

public interface InstallAttributionResponseApi
{
    @Nullable
    String getInstallId();

    @NonNull
    JsonObjectApi getRaw();

    @NonNull
    InstallAttributionApi getResult();

    long getRetrievedTimeMillis();

    boolean isAttributed();

    boolean isFirstInstall();

    boolean isRetrieved();

    @NonNull
    JsonObjectApi toJson();
}
