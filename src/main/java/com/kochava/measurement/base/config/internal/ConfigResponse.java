/*
 * Aggregates twelve section objects of a configuration response, each parsed from, and written
 * back to, its own named child of one JSON object. buildWithJson hands each child of the top-level
 * object to that section's buildWithJson and passes the results to the public constructor. toJson
 * reverses this: it asks every section for its own JSON and nests it under the same key. The
 * no-argument build() instead takes each section's own defaults. All fields are final, and the
 * getters hand out the held section objects.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

public final class ConfigResponse
        implements ConfigResponseApi
{
    /**
     * Every section field is assigned exactly once, in either constructor, and is returned
     * unchanged by its getter.
     */
    private final @NonNull ConfigResponseAttributionApi attribution;
    private final @NonNull ConfigResponseConfigApi config;
    private final @NonNull ConfigResponseDeeplinksApi deeplinks;
    private final @NonNull ConfigResponseGeneralApi general;
    private final @NonNull ConfigResponseHuaweiReferrerApi huaweiReferrer;
    private final @NonNull ConfigResponseInstallApi install;
    private final @NonNull ConfigResponseGoogleReferrerApi googleReferrer;
    private final @NonNull ConfigResponseMetaReferrerApi metaReferrer;
    private final @NonNull ConfigResponseNetworkingApi networking;
    private final @NonNull ConfigResponsePrivacyApi privacy;
    private final @NonNull ConfigResponseSamsungReferrerApi samsungReferrer;
    private final @NonNull ConfigResponseSessionsApi sessions;

    /**
     * Gives every section the values of that section's own no-argument build().
     */
    private ConfigResponse()
    {
        attribution = ConfigResponseAttribution.build();
        config = ConfigResponseConfig.build();
        deeplinks = ConfigResponseDeeplinks.build();
        general = ConfigResponseGeneral.build();
        huaweiReferrer = ConfigResponseHuaweiReferrer.build();
        install = ConfigResponseInstall.build();
        googleReferrer = ConfigResponseGoogleReferrer.build();
        networking = ConfigResponseNetworking.build();
        privacy = ConfigResponsePrivacy.build();
        samsungReferrer = ConfigResponseSamsungReferrer.build();
        sessions = ConfigResponseSessions.build();
        metaReferrer = ConfigResponseMetaReferrer.build();
    }

    /**
     * Parameter order differs from field order: googleReferrer comes after install, and
     * metaReferrer comes last, after sessions. Each parameter has a distinct type, so a misordered
     * call fails to compile rather than silently crossing sections.
     */
    @VisibleForTesting
    public ConfigResponse(
            @NonNull final ConfigResponseAttributionApi attribution,
            @NonNull final ConfigResponseConfigApi config,
            @NonNull final ConfigResponseDeeplinksApi deeplinks,
            @NonNull final ConfigResponseGeneralApi general,
            @NonNull final ConfigResponseHuaweiReferrerApi huaweiReferrer,
            @NonNull final ConfigResponseInstallApi install,
            @NonNull final ConfigResponseGoogleReferrerApi googleReferrer,
            @NonNull final ConfigResponseNetworkingApi networking,
            @NonNull final ConfigResponsePrivacyApi privacy,
            @NonNull final ConfigResponseSamsungReferrerApi samsungReferrer,
            @NonNull final ConfigResponseSessionsApi sessions,
            @NonNull final ConfigResponseMetaReferrerApi metaReferrer)
    {
        this.attribution = attribution;
        this.config = config;
        this.deeplinks = deeplinks;
        this.general = general;
        this.huaweiReferrer = huaweiReferrer;
        this.install = install;
        this.googleReferrer = googleReferrer;
        this.networking = networking;
        this.privacy = privacy;
        this.samsungReferrer = samsungReferrer;
        this.sessions = sessions;
        this.metaReferrer = metaReferrer;
    }

    // region Static Constructors

    public static @NonNull ConfigResponseApi build()
    {
        return new ConfigResponse();
    }

    /**
     * Each section's parser sees only its own child object, looked up by key, so a section never
     * reads another section's keys.
     */
    public static @NonNull ConfigResponseApi buildWithJson(final @NonNull JsonObjectApi json_response)
    {
        // Every lookup here passes true as the second flag. The optional deferred_prefetch lookup
        // in ConfigResponseDeeplinks passes false and then checks for null; here the results go
        // straight into @NonNull parameters.
        final @NonNull ConfigResponseAttributionApi attribution =
                ConfigResponseAttribution.buildWithJson(json_response.getJsonObject("attribution", true));
        final @NonNull ConfigResponseConfigApi config =
                ConfigResponseConfig.buildWithJson(json_response.getJsonObject("config", true));
        final @NonNull ConfigResponseDeeplinksApi deeplinks =
                ConfigResponseDeeplinks.buildWithJson(json_response.getJsonObject("deeplinks", true));
        final @NonNull ConfigResponseGeneralApi general =
                ConfigResponseGeneral.buildWithJson(json_response.getJsonObject("general", true));
        final @NonNull ConfigResponseHuaweiReferrerApi huaweiReferrer =
                ConfigResponseHuaweiReferrer.buildWithJson(json_response.getJsonObject("huawei_referrer", true));
        final @NonNull ConfigResponseInstallApi install =
                ConfigResponseInstall.buildWithJson(json_response.getJsonObject("install", true));
        // The googleReferrer section is read from the "install_referrer" key, not a key named
        // after its field. toJson writes it under the same key, so renaming only one side would
        // break the round trip.
        final @NonNull ConfigResponseGoogleReferrerApi googleReferrer =
                ConfigResponseGoogleReferrer.buildWithJson(json_response.getJsonObject("install_referrer", true));
        final @NonNull ConfigResponseNetworkingApi networking =
                ConfigResponseNetworking.buildWithJson(json_response.getJsonObject("networking", true));
        final @NonNull ConfigResponsePrivacyApi privacy =
                ConfigResponsePrivacy.buildWithJson(json_response.getJsonObject("privacy", true));
        final @NonNull ConfigResponseSamsungReferrerApi samsungReferrer =
                ConfigResponseSamsungReferrer.buildWithJson(json_response.getJsonObject("samsung_referrer", true));
        final @NonNull ConfigResponseSessionsApi sessions =
                ConfigResponseSessions.buildWithJson(json_response.getJsonObject("sessions", true));
        final @NonNull ConfigResponseMetaReferrerApi metaReferrer =
                ConfigResponseMetaReferrer.buildWithJson(json_response.getJsonObject("meta_referrer", true));

        // Arguments follow the constructor's order, which ends with sessions and then
        // metaReferrer, not the field declaration order.
        return new ConfigResponse(
                attribution,
                config,
                deeplinks,
                general,
                huaweiReferrer,
                install,
                googleReferrer,
                networking,
                privacy,
                samsungReferrer,
                sessions,
                metaReferrer);
    }

    // endregion

    // region Getters

    @Override
    public @NonNull ConfigResponseAttributionApi getAttribution()
    {
        // The getters return the stored section objects themselves; nothing is rebuilt per call.
        return attribution;
    }

    @Override
    public @NonNull ConfigResponseConfigApi getConfig()
    {
        return config;
    }

    @Override
    public @NonNull ConfigResponseDeeplinksApi getDeeplinks()
    {
        return deeplinks;
    }

    @Override
    public @NonNull ConfigResponseGeneralApi getGeneral()
    {
        return general;
    }

    @Override
    public @NonNull ConfigResponseGoogleReferrerApi getGoogleReferrer()
    {
        return googleReferrer;
    }

    @Override
    public @NonNull ConfigResponseHuaweiReferrerApi getHuaweiReferrer()
    {
        return huaweiReferrer;
    }

    @Override
    public @NonNull ConfigResponseInstallApi getInstall()
    {
        return install;
    }

    @Override
    public @NonNull ConfigResponseNetworkingApi getNetworking()
    {
        return networking;
    }

    @Override
    public @NonNull ConfigResponseMetaReferrerApi getMetaReferrer()
    {
        return metaReferrer;
    }

    @Override
    public @NonNull ConfigResponsePrivacyApi getPrivacy()
    {
        return privacy;
    }

    @Override
    public @NonNull ConfigResponseSamsungReferrerApi getSamsungReferrer()
    {
        return samsungReferrer;
    }

    @Override
    public @NonNull ConfigResponseSessionsApi getSessions()
    {
        return sessions;
    }

    // endregion

    // region JSON

    @Override
    public @NonNull JsonObjectApi toJson()
    {
        // A new object is built on each call, with keys matching those buildWithJson reads, so
        // passing this output to buildWithJson rebuilds each section from its own serialized form.
        final JsonObjectApi json_response = JsonObject.build();

        json_response.setJsonObject("attribution", attribution.toJson());
        json_response.setJsonObject("config", config.toJson());
        json_response.setJsonObject("deeplinks", deeplinks.toJson());
        json_response.setJsonObject("general", general.toJson());
        json_response.setJsonObject("huawei_referrer", huaweiReferrer.toJson());
        json_response.setJsonObject("install", install.toJson());
        // Written under "install_referrer" to mirror the key buildWithJson reads for the
        // googleReferrer section.
        json_response.setJsonObject("install_referrer", googleReferrer.toJson());
        json_response.setJsonObject("networking", networking.toJson());
        json_response.setJsonObject("privacy", privacy.toJson());
        json_response.setJsonObject("samsung_referrer", samsungReferrer.toJson());
        json_response.setJsonObject("sessions", sessions.toJson());
        json_response.setJsonObject("meta_referrer", metaReferrer.toJson());

        return json_response;
    }

    // endregion
}
