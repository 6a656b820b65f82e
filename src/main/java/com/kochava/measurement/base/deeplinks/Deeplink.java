package com.kochava.measurement.base.deeplinks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import org.json.JSONObject;

/**
 * Object to describe a Deeplink
 */
public final class Deeplink
        implements DeeplinkApi
{
    //<editor-fold desc="Public Static Methods">

    /**
     * Builds a Deeplink object from raw json and a default destination url.
     */
    @NonNull
    public static DeeplinkApi build(@Nullable final JsonObjectApi rawData,
                                    @NonNull final String defaultDestinationUrl)
    {
        // With null data the destination is always the default URL.
        if (rawData != null)
        {
            return new Deeplink(rawData, defaultDestinationUrl);
        }

        return new Deeplink(JsonObject.build(), defaultDestinationUrl);
    }

    /**
     * Builds an empty deeplink object, a deeplink check complete without result.
     */
    @NonNull
    public static DeeplinkApi buildEmpty()
    {
        return new Deeplink();
    }

    /**
     * Builds a deeplink object from its json form.
     */
    @NonNull
    public static DeeplinkApi buildWithJson(@NonNull final JsonObjectApi topLevelData)
    {
        // A "destination" inside raw overrides this top-level value, since it becomes only the
        // default.
        final String destinationUrl = topLevelData.getString("destination", "");

        final JsonObjectApi rawData = topLevelData.getJsonObject("raw", true);
        return new Deeplink(rawData, destinationUrl);
    }
    //</editor-fold>

    //<editor-fold desc="Data Points">

    @NonNull
    private final String destination;

    @NonNull
    private final JsonObjectApi raw;
    //</editor-fold>

    //<editor-fold desc="Constructors">

    /**
     * Empty constructor for an empty deeplink result.
     */
    private Deeplink()
    {
        // An empty result still carries a "destination" field, set to the empty string.
        destination = "";
        raw = JsonObject.build();
        raw.setString("destination", destination);
    }

    /**
     * Constructor to build from raw json data from the server
     */
    private Deeplink(@NonNull final JsonObjectApi json,
                     @NonNull final String defaultDestinationUrl)
    {
        // The server value wins over the default. It is then written back into the raw JSON so raw
        // and getDestination agree. The passed object is modified and kept.
        destination = json.getString("destination", defaultDestinationUrl);
        json.setString("destination", destination);
        raw = json;
    }
    //</editor-fold>

    //<editor-fold desc="Interface Methods">

    /**
     * Retrieves the destination string
     */
    @NonNull
    @Override
    public String getDestination()
    {
        return destination;
    }

    /**
     * Gets the raw json retrieved from the server.
     */
    @NonNull
    @Override
    public JSONObject getRaw()
    {
        //Internal object, must be copied as new return
        return raw.copy().toJSONObject();
    }

    /**
     * Gets the deeplink data as json format.
     */
    @NonNull
    @Override
    public JSONObject toJson()
    {
        // Same shape that buildWithJson reads: "destination" plus "raw".
        final JsonObjectApi topLevelData = JsonObject.build();
        topLevelData.setString("destination", destination);
        topLevelData.setJsonObject("raw", raw);

        return topLevelData.toJSONObject();
    }
    //</editor-fold>
}
