/*
 * Reads the package name, app version, OS release, device model, default locale and default time
 * zone fresh on every call. Writes them straight into the payload's data object. It keeps no state
 * and ignores the deny lists, allow list and gather flag it is given. The same keys are therefore
 * written for every payload type.
 */
package com.kochava.measurement.base.datapoint.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.measurement.base.payload.internal.PayloadMetadataApi;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app and device as they are now: package, app and OS versions, device model, language and
 * time zone. JobUpdateInstall watches these for changes.
 */
final class DataPointCollectionState implements DataPointCollectionApi
{
    @Override
    public void retrieveDataPoints(@NonNull final Context context, @NonNull final PayloadMetadataApi payloadMetadata,
                                   final boolean applyDenyLists, final boolean gatherAllowed,
                                   @NonNull final List<String> customIdAllowList, @NonNull final List<String> datapointDenyList,
                                   @NonNull final List<String> privacyProfileDatapointDenyList,
                                   @NonNull final List<String> identityLinkDenyList,
                                   @NonNull final JsonObjectApi envelopeJson, @NonNull final JsonObjectApi dataJson)
    {
        dataJson.setString("package", context.getPackageName());
        try {
            // Flags of 0 ask for no extra package details; only versionName is used.
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName leaves app_version out, the same as a failed lookup.
            if (info.versionName != null) {
                dataJson.setString("app_version", info.versionName);
            }
        } catch (Exception e) {
            // Without package info the app version is left out.
        }
        dataJson.setString("os_version", "Android " + Build.VERSION.RELEASE);
        dataJson.setString("device", Build.MODEL);
        // The language is written as a BCP 47 tag such as en-US.
        dataJson.setString("language", Locale.getDefault().toLanguageTag());
        dataJson.setString("timezone", TimeZone.getDefault().getID());
    }
}
