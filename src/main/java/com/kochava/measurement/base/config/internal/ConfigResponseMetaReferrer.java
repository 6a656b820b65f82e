/*
 * Holds the settings for fetching referrer data from a list of source apps: an enabled flag, the
 * source names and an app id. Instances are immutable once built, either from defaults or from a
 * JSON object. toJson writes the same three keys that buildWithJson reads, with the sources stored
 * as a JSON array of strings.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public final class ConfigResponseMetaReferrer
        implements ConfigResponseMetaReferrerApi
{
    private final boolean enabled;
    
    @NonNull private final String[] sources;
    
    @NonNull private final String appId;
    
    /**
     * Shared default source list, used both by the no-argument constructor and when the JSON
     * lookup yields no sources array; every instance built that way holds this same array object.
     */
    @NonNull
    private static final String[] defaultSources = new String[]{
            "facebook",
            "instagram",
            "facebooklite",
    };
    
    private ConfigResponseMetaReferrer()
    {
        enabled = true;
        sources = defaultSources;
        appId = "";
    }
    
    @NonNull
    public static ConfigResponseMetaReferrerApi build()
    {
        return new ConfigResponseMetaReferrer();
    }
    
    @NonNull
    public static ConfigResponseMetaReferrerApi buildWithJson(
            @NonNull final JsonObjectApi data)
    {
        // The null check below relies on this lookup being able to return null, and only then are
        // the default sources used; a sources array that is present but empty is converted as it
        // is rather than replaced.
        final JsonArrayApi sourcesJsonArray =
                data.getJsonArray("sources", false);
        
        return new ConfigResponseMetaReferrer(
                data.getBoolean("enabled", true),
                sourcesJsonArray != null ?
                        ObjectUtil.jsonArrayToStringArray(sourcesJsonArray) :
                        defaultSources,
                data.getString("app_id", ""));
    }
    
    @NonNull
    @Override
    public String getAppId()
    {
        return appId;
    }
    
    @NonNull
    @Override
    public String[] getSources()
    {
        return sources;
    }
    
    @Override
    public boolean isEnabled()
    {
        return enabled;
    }
    
    @NonNull
    @Override
    public JsonObjectApi toJson()
    {
        final JsonObjectApi data = JsonObject.build();
        data.setBoolean("enabled", enabled);
        data.setJsonArray(
                "sources",
                ObjectUtil.stringArrayToJsonArray(sources));
        data.setString("app_id", appId);
        return data;
    }
    
    private ConfigResponseMetaReferrer(
            final boolean enabled,
            @NonNull final String[] sources,
            @NonNull final String appId)
    {
        this.enabled = enabled;
        this.sources = sources;
        this.appId = appId;
    }
}
