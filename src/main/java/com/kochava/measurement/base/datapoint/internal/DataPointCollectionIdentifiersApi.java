/*
 * Declares the identifier side of a data point collection. Its setters take advertising IDs, the
 * app set ID, store referrers and custom identifiers from several app stores. One query reports
 * the device's limit-ad-tracking state. Every setter parameter is nullable, so a caller can pass
 * null when a source provides nothing.
 */
package com.kochava.measurement.base.datapoint.internal;

import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.measurement.base.store.google.referrer.internal.GoogleReferrerApi;
import com.kochava.measurement.base.store.huawei.referrer.internal.HuaweiReferrerApi;
import com.kochava.measurement.base.store.meta.referrer.internal.MetaReferrerApi;
import com.kochava.measurement.base.store.samsung.referrer.internal.SamsungReferrerApi;

public interface DataPointCollectionIdentifiersApi extends DataPointCollectionApi
{
    boolean isDeviceLimitAdTracking();

    void setCustomDeviceIdentifiers( @Nullable JsonObjectApi value );

    void setAppLimitAdTracking( @Nullable Boolean value );

    void setGoogleReferrer( @Nullable GoogleReferrerApi value );

    /**
     * Each advertising ID setter takes the ID with its own limit-ad-tracking flag as a boxed
     * Boolean, so the flag can be null separately from the ID.
     */
    void setAmazonAdvertisingId( @Nullable String value, @Nullable Boolean isLimitAdTracking );

    void setGoogleAdvertisingId( @Nullable String value, @Nullable Boolean isLimitAdTracking );

    void setGoogleAppSetId( @Nullable String appSetId, @Nullable Integer scope );

    void setHuaweiAdvertisingId( @Nullable String value, @Nullable Boolean isLimitAdTracking );

    void setHuaweiReferrer( @Nullable HuaweiReferrerApi value );

    void setMetaAttributionId( @Nullable String value );

    void setMetaReferrer( @Nullable MetaReferrerApi value );

    void setSamsungCloudAdvertisingId( @Nullable String value, @Nullable Boolean isLimitAdTracking );

    void setSamsungReferrer( @Nullable SamsungReferrerApi value );
}
