package com.kochava.measurement.base;

/**
 * The current sdk information.
 */
public final class BuildConfig
{
    // Public SDK info
    public static final String SDK_NAME = "Android.Measurement";
    public static final String SDK_VERSION = "6.0.0";
    public static final String SDK_VERSION_DECLARATION = "!SDK-VERSION-STRING!:com.kochava.measurement:Base:release:6.0.0";
    public static final String SDK_MODULE_NAME = "Base";
    public static final String LIBRARY_PACKAGE_NAME = "com.kochava.measurement.base";
    public static final int PROFILE_QUEUE_MAX_COUNT = 100;
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";

    // Private Data

    public static final String PROFILE_NAME = "com.kochava.measurement.base.profile";
    public static final String PROFILE_SESSION_QUEUE_NAME = "com.kochava.measurement.base.profile.session_queue";
    public static final String PROFILE_EVENTS_QUEUE_NAME = "com.kochava.measurement.base.profile.events_queue";
    public static final String PROFILE_IDENTITYLINK_QUEUE_NAME = "com.kochava.measurement.base.profile.identitylink_queue";
    public static final String PROFILE_UPDATES_QUEUE_NAME = "com.kochava.measurement.base.profile.updates_queue";
    public static final String PROFILE_CLICKS_QUEUE_NAME = "com.kochava.measurement.base.profile.clicks_queue";
    public static final long SDK_BUILD_TIME_MILLIS = 1765473017439L;
    public static final String SDK_PROTOCOL = "20";
    public static final String SDK_COMPANY = "KVA";
    public static final String SDK_URLS = "[{\"id\":\"config\",\"urls\":[\"https://config.sdk.kochava.com/track/kvinit\",\"https://config.sdk.kochava.kvaedit.site/track/kvinit\",\"https://config.sdk.kochava.dewrain.life/track/kvinit\"]},{\"ids\":[\"install\",\"update\",\"identityLink\",\"session_begin\",\"session_end\",\"event\"],\"urls\":[\"https://measurement.sdk.kochava.com/track/json\",\"https://measurement.sdk.kochava.kvaedit.site/track/json\",\"https://measurement.sdk.kochava.dewrain.life/track/json\"]},{\"id\":\"get_attribution\",\"urls\":[\"https://measurement.sdk.kochava.com/track/kvquery\",\"https://measurement.sdk.kochava.kvaedit.site/track/kvquery\",\"https://measurement.sdk.kochava.dewrain.life/track/kvquery\"]},{\"id\":\"click\",\"urls\":[\"https://measurement.sdk.kochava.com/v1/cpi/click\",\"https://measurement.sdk.kochava.kvaedit.site/v1/cpi/click\",\"https://measurement.sdk.kochava.dewrain.life/v1/cpi/click\"]}]";
    public static final String SDK_DEPENDENCIES = "[]";
    public static final String SDK_CAPABILITIES = "[3,4,5,6,7,8,9,10,13,14,15,17,18,19,22,26]";
    public static final String SDK_PERMISSIONS = "[{\"name\":\"AccessNetworkState\",\"path\":\"android.permission.ACCESS_NETWORK_STATE\"}]";

    // Sdk URLs

    public static final String URL_CONFIG = "https://config.sdk.kochava.com/track/kvinit";
    public static final String URL_INSTALL = "https://measurement.sdk.kochava.com/track/json";
    public static final String URL_UPDATE = "https://measurement.sdk.kochava.com/track/json";
    public static final String URL_GET_ATTRIBUTION = "https://measurement.sdk.kochava.com/track/kvquery";
    public static final String URL_IDENTITY_LINK = "https://measurement.sdk.kochava.com/track/json";
    public static final String URL_SESSION_BEGIN = "https://measurement.sdk.kochava.com/track/json";
    public static final String URL_SESSION_END = "https://measurement.sdk.kochava.com/track/json";
    public static final String URL_EVENT = "https://measurement.sdk.kochava.com/track/json";
    public static final String URL_CLICK = "https://measurement.sdk.kochava.com/v1/cpi/click";
    public static final String URL_SMARTLINK = "https://smart.link/v1/links-sdk";
}
