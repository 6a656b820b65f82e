package com.kochava.measurement.base.deeplinks;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Deeplink result. An empty destination string is what an empty result carries.
 */
public
interface DeeplinkApi
{
    /**
     * Retrieves the destination string
     */
    @NonNull
    String getDestination();

    /**
     * Gets the raw json retrieved from the server.
     */
    @NonNull
    JSONObject getRaw();

    /**
     * Gets the deeplink data as json format.
     */
    @NonNull
    JSONObject toJson();
}
