/*
 * Read-only view of an install attribution result, exposing the raw response, its flags and a JSON
 * form.
 */
package com.kochava.measurement.base.attribution;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface InstallAttributionApi
{
    @NonNull
    JSONObject getRaw();

    boolean isAttributed();

    boolean isFirstInstall();

    @SuppressWarnings("unused")
    boolean isRetrieved();

    @NonNull
    JSONObject toJson();
}
