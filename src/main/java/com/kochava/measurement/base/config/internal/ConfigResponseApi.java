/*
 * A read-only view of a parsed configuration response: one getter per section, each declared
 * non-null, plus toJson. toJson nests every section's serialized form under its section key in one
 * JSON object.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

public interface ConfigResponseApi
{
    @NonNull ConfigResponseAttributionApi getAttribution();

    @NonNull ConfigResponseConfigApi getConfig();

    @NonNull ConfigResponseDeeplinksApi getDeeplinks();

    @NonNull ConfigResponseGeneralApi getGeneral();

    @NonNull ConfigResponseGoogleReferrerApi getGoogleReferrer();

    @NonNull ConfigResponseHuaweiReferrerApi getHuaweiReferrer();

    @NonNull ConfigResponseInstallApi getInstall();

    @NonNull ConfigResponseMetaReferrerApi getMetaReferrer();

    @NonNull ConfigResponseNetworkingApi getNetworking();

    @NonNull ConfigResponsePrivacyApi getPrivacy();

    @NonNull ConfigResponseSamsungReferrerApi getSamsungReferrer();

    @NonNull ConfigResponseSessionsApi getSessions();

    /**
     * Returns the core library's JsonObjectApi, not an org.json object as the public Config does.
     */
    @NonNull JsonObjectApi toJson();
}
