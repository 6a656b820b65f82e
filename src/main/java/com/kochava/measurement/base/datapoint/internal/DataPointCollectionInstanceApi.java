/*
 * Declares setters that feed instance-level values into a data point collection: app, install and
 * instance IDs, SDK details, config token, custom values and deeplink data. Every parameter except
 * the start count is nullable.
 */
package com.kochava.measurement.base.datapoint.internal;

import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.measurement.base.config.internal.ConfigResponseDeeplinksDeferredPrefetchApi;
import com.kochava.measurement.base.install.internal.LastInstallApi;

public interface DataPointCollectionInstanceApi extends DataPointCollectionApi
{
    void setAppGuid( @Nullable String value );

    void setConfigToken( @Nullable String value );

    void setCustomValues( @Nullable JsonObjectApi values );

    void setDeeplinksDeferredPrefetch( @Nullable ConfigResponseDeeplinksDeferredPrefetchApi value );

    void setIdentityLink( @Nullable JsonObjectApi value );

    void setInstallId( @Nullable String value );

    void setInstanceId( @Nullable String value );

    void setLastInstall( @Nullable LastInstallApi value );

    void setModules( @Nullable JsonArrayApi value );

    void setPartnerName( @Nullable String value );

    void setPlatform( @Nullable String platform );

    void setSdkCapabilities( @Nullable String value );

    void setSdkProtocol( @Nullable String value );

    void setSdkVersion( @Nullable String value );

    /**
     * The start count is a primitive long, so unlike the other setters it cannot receive null.
     */
    void setStartCount( long value );

    /**
     * Augmentation is added as one source name and URL pair per call, not set all at once.
     */
    void appendDeeplinksAugmentation( @Nullable String sourceName, @Nullable String urlString );

    void clearDeeplinksAugmentation();
}
