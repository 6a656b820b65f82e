/*
 * Holds an install attribution outcome: a raw JSON response plus three flags telling whether it
 * was retrieved, whether the install was attributed and whether it was a first install. Every
 * field is final, so an instance never changes once built. The no-argument factory yields an empty
 * raw object with every flag false, which the retrieval job hands back when it skips the request.
 * toJson writes the same four keys that buildWithJson reads, so a serialized value can be rebuilt
 * from its JsonObjectApi form.
 */
package com.kochava.measurement.base.attribution;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import org.json.JSONObject;

public final class InstallAttribution
        implements InstallAttributionApi
{
    private final JsonObjectApi rawJson;
    private final boolean       retrieved;
    private final boolean       attributed;
    private final boolean       firstInstall;

    @NonNull
    public static InstallAttributionApi build()
    {
        return new InstallAttribution();
    }

    /**
     * Default state reached through build(); creating an empty raw object keeps getRaw from having
     * nothing to convert.
     */
    private InstallAttribution()
    {
        this.rawJson = JsonObject.build();
        this.retrieved = false;
        this.attributed = false;
        this.firstInstall = false;
    }

    @NonNull
    @SuppressWarnings("unused")
    public static InstallAttributionApi build(@NonNull final JsonObjectApi rawJson,
                                              final boolean retrieved,
                                              final boolean attributed,
                                              final boolean firstInstall)
    {
        return new InstallAttribution(rawJson, retrieved, attributed, firstInstall);
    }

    @NonNull
    public static InstallAttributionApi buildWithJson(@NonNull final JsonObjectApi objectApi)
    {
        final JsonObjectApi rawJson = objectApi.getJsonObject("raw", true);
        // A missing key reads as false for each flag, so a stored object without them rebuilds as
        // unretrieved, not attributed and not a first install.
        final boolean retrieved = objectApi.getBoolean("retrieved", false);
        final boolean attributed = objectApi.getBoolean("attributed", false);
        final boolean firstInstall = objectApi.getBoolean("firstInstall", false);

        return new InstallAttribution(rawJson, retrieved, attributed, firstInstall);
    }

    private InstallAttribution(@NonNull final JsonObjectApi rawJson,
                               final boolean retrieved,
                               final boolean attributed,
                               final boolean firstInstall)
    {
        this.rawJson = rawJson;
        this.retrieved = retrieved;
        this.attributed = attributed;
        this.firstInstall = firstInstall;
    }

    @NonNull
    @Override
    public JSONObject getRaw()
    {
        return rawJson.toJSONObject();
    }

    @Override
    public boolean isAttributed()
    {
        return attributed;
    }

    @Override
    public boolean isFirstInstall()
    {
        return firstInstall;
    }

    @Override
    public boolean isRetrieved()
    {
        return retrieved;
    }

    @NonNull
    @Override
    public JSONObject toJson()
    {
        // The key names here must match those read in buildWithJson, otherwise a stored value
        // would rebuild with the false defaults.
        final JsonObjectApi json = JsonObject.build();

        json.setJsonObject("raw", rawJson);
        json.setBoolean("retrieved", retrieved);
        json.setBoolean("attributed", attributed);
        json.setBoolean("firstInstall", firstInstall);

        return json.toJSONObject();
    }
}
