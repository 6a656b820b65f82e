/*
 * Holds privacy rules from a config response: privacy profiles, allowed custom ids, denied
 * datapoints, denied and allowed event names, denied identity links, a flag for the allowed event
 * name list and a nested intelligent consent block. buildWithJson parses each list from a JSON
 * array and the nested object through ConfigResponsePrivacyIntelligentConsent, and toJson writes
 * the same keys back so the object can be stored and rebuilt. Lists are kept as arrays, and each
 * list getter hands out a fresh ArrayList copy, so callers can change what they receive without
 * touching the stored rules.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.measurement.base.privacy.profile.internal.PrivacyProfile;
import com.kochava.measurement.base.privacy.profile.internal.PrivacyProfileApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public final class ConfigResponsePrivacy
        implements ConfigResponsePrivacyApi
{
    /**
     * Profiles parsed from JSON objects; parseProfiles only adds non-null entries, and
     * profilesToJsonArray skips nulls again when writing.
     */
    @NonNull private final PrivacyProfileApi[] profiles;
    
    @NonNull private final String[] allowCustomIds;
    
    @NonNull private final String[] denyDatapoints;
    
    @NonNull private final String[] denyEventNames;
    
    @NonNull private final String[] allowEventNames;
    
    /**
     * Defaults to false both here and in buildWithJson and is stored apart from allowEventNames,
     * so a non-empty allow list is kept even while this flag is off.
     */
    private final boolean allowEventNamesEnabled;
    
    @NonNull private final String[] denyIdentityLinks;
    
    @NonNull
    private final ConfigResponsePrivacyIntelligentConsentApi intelligentConsent;
    
    /**
     * Every list starts empty and the consent block takes its own defaults, so a built instance
     * holds no rules and has the flag off.
     */
    private ConfigResponsePrivacy()
    {
        profiles = new PrivacyProfileApi[0];
        allowCustomIds = new String[0];
        denyDatapoints = new String[0];
        denyEventNames = new String[0];
        allowEventNames = new String[0];
        allowEventNamesEnabled = false;
        denyIdentityLinks = new String[0];
        intelligentConsent = ConfigResponsePrivacyIntelligentConsent.build();
    }
    
    @NonNull
    public static ConfigResponsePrivacyApi build()
    {
        return new ConfigResponsePrivacy();
    }
    
    @NonNull
    public static ConfigResponsePrivacyApi buildWithJson(
            @NonNull final JsonObjectApi data)
    {
        // Arguments go by position to a constructor with five String[] parameters, so swapping two
        // of these lines would silently move one list into another field; keep this order in step
        // with the constructor signature and with toJson.
        return new ConfigResponsePrivacy(
                parseProfiles(data.getJsonArray("profiles", true)),
                ObjectUtil.jsonArrayToStringArray(
                        data.getJsonArray("allow_custom_ids", true)),
                ObjectUtil.jsonArrayToStringArray(
                        data.getJsonArray("deny_datapoints", true)),
                ObjectUtil.jsonArrayToStringArray(
                        data.getJsonArray("deny_event_names", true)),
                ObjectUtil.jsonArrayToStringArray(
                        data.getJsonArray("allow_event_names", true)),
                data.getBoolean("allow_event_names_enabled", false),
                ObjectUtil.jsonArrayToStringArray(
                        data.getJsonArray("deny_identity_links", true)),
                ConfigResponsePrivacyIntelligentConsent.buildWithJson(
                        data.getJsonObject("intelligent_consent", true))
        );
    }
    
    @NonNull
    @Override
    public List<String> getAllowCustomIds()
    {
        // Copying into a new ArrayList gives a list the caller may grow or shrink; Arrays.asList
        // alone would be fixed-size and would write through to the stored array.
        return new ArrayList<>(Arrays.asList(allowCustomIds));
    }
    
    @NonNull
    @Override
    public List<String> getAllowEventNames()
    {
        return new ArrayList<>(Arrays.asList(allowEventNames));
    }
    
    @NonNull
    @Override
    public List<String> getDenyDatapoints()
    {
        return new ArrayList<>(Arrays.asList(denyDatapoints));
    }
    
    @NonNull
    @Override
    public List<String> getDenyEventNames()
    {
        return new ArrayList<>(Arrays.asList(denyEventNames));
    }
    
    @NonNull
    @Override
    public List<String> getDenyIdentityLinks()
    {
        return new ArrayList<>(Arrays.asList(denyIdentityLinks));
    }
    
    @NonNull
    @Override
    public ConfigResponsePrivacyIntelligentConsentApi getIntelligentConsent()
    {
        return intelligentConsent;
    }
    
    @NonNull
    @Override
    public List<PrivacyProfileApi> getProfiles()
    {
        return new ArrayList<>(Arrays.asList(profiles));
    }
    
    @Override
    public boolean isAllowEventNamesEnabled()
    {
        return allowEventNamesEnabled;
    }
    
    @NonNull
    @Override
    public JsonObjectApi toJson()
    {
        final JsonObjectApi data = JsonObject.build();
        data.setJsonArray("profiles", profilesToJsonArray(profiles));
        data.setJsonArray(
                "allow_custom_ids",
                ObjectUtil.stringArrayToJsonArray(allowCustomIds));
        data.setJsonArray(
                "deny_datapoints",
                ObjectUtil.stringArrayToJsonArray(denyDatapoints));
        data.setJsonArray(
                "deny_event_names",
                ObjectUtil.stringArrayToJsonArray(denyEventNames));
        data.setJsonArray(
                "allow_event_names",
                ObjectUtil.stringArrayToJsonArray(allowEventNames));
        data.setBoolean("allow_event_names_enabled", allowEventNamesEnabled);
        data.setJsonArray(
                "deny_identity_links",
                ObjectUtil.stringArrayToJsonArray(denyIdentityLinks));
        data.setJsonObject(
                "intelligent_consent",
                intelligentConsent.toJson());
        return data;
    }
    
    @NonNull
    private static JsonArrayApi profilesToJsonArray(
            @NonNull final PrivacyProfileApi[] arrayObject)
    {
        final JsonArrayApi data = JsonArray.build();
        for (final PrivacyProfileApi profile : arrayObject) {
            if (profile != null) {
                // Each profile is serialized through its own toJson and added as one element; a
                // null slot is left out, so the written array can be shorter than the stored one.
                data.addJsonObject(profile.toJson(), true);
            }
        }
        return data;
    }
    
    private ConfigResponsePrivacy(
            @NonNull final PrivacyProfileApi[] profiles,
            @NonNull final String[] allowCustomIds,
            @NonNull final String[] denyDatapoints,
            @NonNull final String[] denyEventNames,
            @NonNull final String[] allowEventNames,
            final boolean allowEventNamesEnabled,
            @NonNull final String[] denyIdentityLinks,
            @NonNull final ConfigResponsePrivacyIntelligentConsentApi intelligentConsent)
    {
        this.profiles = profiles;
        this.allowCustomIds = allowCustomIds;
        this.denyDatapoints = denyDatapoints;
        this.denyEventNames = denyEventNames;
        this.allowEventNames = allowEventNames;
        this.allowEventNamesEnabled = allowEventNamesEnabled;
        this.denyIdentityLinks = denyIdentityLinks;
        this.intelligentConsent = intelligentConsent;
    }
    
    @NonNull
    private static PrivacyProfileApi[] parseProfiles(
            @NonNull final JsonArrayApi arrayObject)
    {
        final List<PrivacyProfileApi> out = new ArrayList<>();
        
        for (int i = 0; i < arrayObject.length(); ++i) {
            // Entries that are not JSON objects come back as null and are skipped, so [{...}, 5,
            // {...}] yields two profiles in their original order.
            final JsonObjectApi data = arrayObject.getJsonObject(i, false);
            if (data != null) {
                out.add(PrivacyProfile.buildWithJson(data));
            }
        }
        
        // Passing a zero-length array lets toArray allocate one of the right size and type; input
        // with no objects gives an empty array rather than null.
        return out.toArray(new PrivacyProfileApi[0]);
    }
}
