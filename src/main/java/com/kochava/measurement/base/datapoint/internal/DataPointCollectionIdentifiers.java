/*
 * Store modules and the public API push identifiers in through the setters, and retrieveDataPoints
 * writes the current state into a payload's data object. Every public method is synchronized on
 * this instance, and the private helpers are called only from those methods. As a result, a
 * retrieval never sees an update that is only half applied. Advertising ids and referrers are kept
 * as JSON objects already keyed by their payload names, so retrieval only has to join them.
 */
package com.kochava.measurement.base.datapoint.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.measurement.base.payload.internal.PayloadMetadataApi;
import com.kochava.measurement.base.store.google.referrer.internal.GoogleReferrerApi;
import com.kochava.measurement.base.store.huawei.referrer.internal.HuaweiReferrerApi;
import com.kochava.measurement.base.store.meta.referrer.internal.MetaReferrerApi;
import com.kochava.measurement.base.store.samsung.referrer.internal.SamsungReferrerApi;

import java.util.List;

/**
 * The device's identifiers: custom ones (those that config allows), limit ad tracking, and, when
 * gathering is allowed, the advertising ids and store referrers that the store modules set.
 */
final class DataPointCollectionIdentifiers implements DataPointCollectionIdentifiersApi
{
    /**
     * Holds every custom id as set. Filtering against the allow list happens at retrieval, so a
     * change to the list takes effect on the next payload.
     */
    @Nullable private JsonObjectApi customDeviceIdentifiers;
    /**
     * Null means the app never set it, and then no app_limit_tracking key is written.
     */
    @Nullable private Boolean appLimitAdTracking;
    @NonNull private final JsonObjectApi advertisingIds = JsonObject.build();
    @NonNull private final JsonObjectApi referrers = JsonObject.build();
    /**
     * The flag from the most recent advertising-id setter call that passed a non-null flag. The
     * latest such call wins across all providers.
     */
    private boolean deviceLimitAdTracking = false;

    @Override
    public synchronized void retrieveDataPoints(@NonNull final Context context, @NonNull final PayloadMetadataApi payloadMetadata,
                                                final boolean applyDenyLists, final boolean gatherAllowed,
                                                @NonNull final List<String> customIdAllowList, @NonNull final List<String> datapointDenyList,
                                                @NonNull final List<String> privacyProfileDatapointDenyList,
                                                @NonNull final List<String> identityLinkDenyList,
                                                @NonNull final JsonObjectApi envelopeJson, @NonNull final JsonObjectApi dataJson)
    {
        if (customDeviceIdentifiers != null) {
            final JsonObjectApi allowed = JsonObject.build();
            for (final String name : customDeviceIdentifiers.keys()) {
                // With deny lists off, every custom id passes; with them on, only names in
                // customIdAllowList pass. Example: ids {a, b}, allow list [a] and applyDenyLists
                // true give custom_id {a}.
                if (!applyDenyLists || customIdAllowList.contains(name)) {
                    allowed.setJsonElement(name, customDeviceIdentifiers.getJsonElement(name, true));
                }
            }
            // When nothing passes, custom_id is left out entirely rather than written empty.
            if (allowed.length() > 0) {
                dataJson.setJsonObject("custom_id", allowed);
            }
        }
        if (appLimitAdTracking != null) {
            dataJson.setBoolean("app_limit_tracking", appLimitAdTracking);
        }
        // Always written; it stays false until a provider reports a flag.
        dataJson.setBoolean("device_limit_tracking", deviceLimitAdTracking);
        // Ids and referrers are still stored when gathering is not allowed; they are only kept out
        // of this payload.
        if (gatherAllowed) {
            dataJson.join(advertisingIds);
            dataJson.join(referrers);
        }
    }

    @Override
    public synchronized boolean isDeviceLimitAdTracking()
    {
        return deviceLimitAdTracking;
    }

    @Override
    public synchronized void setCustomDeviceIdentifiers(@Nullable final JsonObjectApi value)
    {
        customDeviceIdentifiers = value;
    }

    @Override
    public synchronized void setAppLimitAdTracking(@Nullable final Boolean value)
    {
        appLimitAdTracking = value;
    }

    private void setAdvertisingId(@NonNull final String key, @Nullable final String value, @Nullable final Boolean isLimitAdTracking)
    {
        // A null id removes its key, so later payloads drop that provider's id. A null flag leaves
        // the shared device flag unchanged.
        if (value == null) {
            advertisingIds.remove(key);
        } else {
            advertisingIds.setString(key, value);
        }
        if (isLimitAdTracking != null) {
            deviceLimitAdTracking = isLimitAdTracking;
        }
    }

    @Override
    public synchronized void setAmazonAdvertisingId(@Nullable final String value, @Nullable final Boolean isLimitAdTracking)
    {
        setAdvertisingId("fire_adid", value, isLimitAdTracking);
    }

    @Override
    public synchronized void setGoogleAdvertisingId(@Nullable final String value, @Nullable final Boolean isLimitAdTracking)
    {
        setAdvertisingId("adid", value, isLimitAdTracking);
    }

    @Override
    public synchronized void setGoogleAppSetId(@Nullable final String appSetId, @Nullable final Integer scope)
    {
        // The scope argument is not stored. A null flag is passed, so the device flag is
        // untouched.
        setAdvertisingId("asid", appSetId, null);
    }

    @Override
    public synchronized void setHuaweiAdvertisingId(@Nullable final String value, @Nullable final Boolean isLimitAdTracking)
    {
        setAdvertisingId("oaid", value, isLimitAdTracking);
    }

    @Override
    public synchronized void setSamsungCloudAdvertisingId(@Nullable final String value, @Nullable final Boolean isLimitAdTracking)
    {
        setAdvertisingId("samsung_cloud_adid", value, isLimitAdTracking);
    }

    @Override
    public synchronized void setMetaAttributionId(@Nullable final String value)
    {
        // A null flag is passed, so setting this id never changes the device flag.
        setAdvertisingId("fb_attribution_id", value, null);
    }

    private void setReferrer(@NonNull final String key, @Nullable final JsonObjectApi value)
    {
        if (value == null) {
            referrers.remove(key);
        } else {
            referrers.setJsonObject(key, value);
        }
    }

    @Override
    public synchronized void setGoogleReferrer(@Nullable final GoogleReferrerApi value)
    {
        // A referrer that is not valid is treated like null and removes any earlier one. The same
        // rule holds for the other three stores below.
        setReferrer("install_referrer", value != null && value.isValid() ? value.buildForPayload() : null);
    }

    @Override
    public synchronized void setHuaweiReferrer(@Nullable final HuaweiReferrerApi value)
    {
        setReferrer("huawei_referrer", value != null && value.isValid() ? value.buildForPayload() : null);
    }

    @Override
    public synchronized void setMetaReferrer(@Nullable final MetaReferrerApi value)
    {
        setReferrer("meta_referrer", value != null && value.isValid() ? value.buildForPayload() : null);
    }

    @Override
    public synchronized void setSamsungReferrer(@Nullable final SamsungReferrerApi value)
    {
        setReferrer("samsung_referrer", value != null && value.isValid() ? value.buildForPayload() : null);
    }
}
