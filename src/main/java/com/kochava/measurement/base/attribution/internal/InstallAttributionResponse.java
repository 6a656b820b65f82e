/*
 * Holds the service's raw answer with the install id it was fetched for, the time it was fetched,
 * and whether it was fetched at all. There are three factories: not yet fetched, freshly received
 * and stamped with the current wall-clock time, and restored from the JSON that toJson writes. The
 * attributed and first-install flags are not stored. They are read from the raw answer on each
 * call, and getResult bundles them with that answer.
 */
package com.kochava.measurement.base.attribution.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.attribution.InstallAttribution;
import com.kochava.measurement.base.attribution.InstallAttributionApi;

/**
 * The attribution service's answer for an install, as received. The install is attributed when
 * the answer holds a non-empty "attribution" object, and a first install when "first_install" is
 * true.
 */
public final class InstallAttributionResponse implements InstallAttributionResponseApi
{
    @NonNull private final JsonObjectApi raw;
    @Nullable private final String installId;
    private final long retrievedTimeMillis;
    private final boolean retrieved;

    private InstallAttributionResponse(@NonNull final JsonObjectApi raw, @Nullable final String installId,
                                       final long retrievedTimeMillis, final boolean retrieved)
    {
        this.raw = raw;
        this.installId = installId;
        this.retrievedTimeMillis = retrievedTimeMillis;
        this.retrieved = retrieved;
    }

    @NonNull
    public static InstallAttributionResponseApi buildNotReady()
    {
        // Empty raw object, no install id, time 0 and retrieved false. Since the raw object is
        // empty, isAttributed and isFirstInstall both read false.
        return new InstallAttributionResponse(JsonObject.build(), null, 0L, false);
    }

    @NonNull
    public static InstallAttributionResponseApi buildWithRawResponse(@NonNull final JsonObjectApi raw, @Nullable final String installId)
    {
        // The time is the moment this object is built, not when the service answered.
        return new InstallAttributionResponse(raw, installId, TimeUtil.currentTimeMillis(), true);
    }

    @NonNull
    public static InstallAttributionResponseApi buildWithJson(@NonNull final JsonObjectApi json)
    {
        // Reads back the keys that toJson writes. A missing scalar key falls to its default: no
        // install id, time 0, not retrieved.
        return new InstallAttributionResponse(json.getJsonObject("raw", true), json.getString("install_id", null),
                json.getLong("retrieved_time_millis", 0L), json.getBoolean("retrieved", false));
    }

    @Nullable
    @Override
    public String getInstallId()
    {
        return installId;
    }

    @NonNull
    @Override
    public JsonObjectApi getRaw()
    {
        return raw;
    }

    @NonNull
    @Override
    public InstallAttributionApi getResult()
    {
        return InstallAttribution.build(raw, retrieved, isAttributed(), isFirstInstall());
    }

    @Override
    public long getRetrievedTimeMillis()
    {
        return retrievedTimeMillis;
    }

    @Override
    public boolean isAttributed()
    {
        // An "attribution" object with no entries counts as not attributed.
        return raw.getJsonObject("attribution", true).length() > 0;
    }

    @Override
    public boolean isFirstInstall()
    {
        return raw.getBoolean("first_install", false);
    }

    @Override
    public boolean isRetrieved()
    {
        return retrieved;
    }

    @NonNull
    @Override
    public JsonObjectApi toJson()
    {
        final JsonObjectApi json = JsonObject.build();
        json.setJsonObject("raw", raw);
        // The install id key is left out when it is null, and buildWithJson reads its absence back
        // as null.
        if (installId != null) {
            json.setString("install_id", installId);
        }
        json.setLong("retrieved_time_millis", retrievedTimeMillis);
        json.setBoolean("retrieved", retrieved);
        return json;
    }
}
