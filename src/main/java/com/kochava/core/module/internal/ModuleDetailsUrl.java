package com.kochava.core.module.internal;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @see ModuleDetailsUrlApi
 */
public final class ModuleDetailsUrl
        implements ModuleDetailsUrlApi
{
    /**
     * Note: If {@link #ids} is set, only {@link #ids} will be used.
     */
    @Nullable private final String singleId;

    /**
     * Note: If set with non blank ids, this takes precedence over {@link #singleId}.
     */
    @Nullable private final List<String> ids;

    /**
     * Note: If {@link #urls} is set, only {@link #urls} will be used.
     */
    @Nullable private final Uri url;

    /**
     * Note: If set with valid urls, this takes precedence over {@link #url}.
     */
    @Nullable private final List<Uri> urls;

    /**
     * Kept exactly as given, so getPrivacyProfile can return a blank name, while toJson leaves it
     * out when blank.
     */
    @Nullable private final String privacyProfile;

    /**
     * Creates a new instance. If {@link #ids} or {@link #urls} is not
     * empty, they will be used and {@link #url} and {@link #singleId} will be ignored.
     *
     * @param singleId The id of this url.
     * @param ids If provided and not empty, only this will be used.
     * @param url The url.
     * @param urls If provided and not empty, only this will be used.
     * @param privacyProfile The name of a privacy profile.
     */
    private ModuleDetailsUrl(
        @Nullable final String singleId,
        @Nullable final List<String> ids,
        @Nullable final Uri url,
        @Nullable final List<Uri> urls,
        @Nullable final String privacyProfile)
    {
        // The lists are stored by reference, not copied, so later changes to a caller's list show
        // up in getIds, getUrls and toJson.
        this.singleId = singleId;
        this.ids = ids;
        this.url = url;
        this.urls = urls;
        this.privacyProfile = privacyProfile;
    }

    /**
     * If {@link #ids} is not empty, providing non blank ids, then this will return those id,
     * stripped of any blanks.
     * @return A filtered list of ids.
     */
    @Nullable
    private List<String> getNonBlankIds()
    {
        // Returns null rather than an empty list so that getIds can fall back to singleId. For
        // example, ["", " "] filters to nothing, null is returned, and singleId is used instead.
        if (ids != null && !ids.isEmpty()) {
            final List<String> list = new ArrayList<>();
            for (final String id : ids) {
                if (TextUtil.isNullOrBlank(id)) {
                    continue;
                }
                list.add(id);
            }
            if (list.isEmpty()) {
                return null;
            } else {
                return list;
            }
        }
        return null;
    }

    /**
     * If {@link #urls} is not empty, providing valid URIs, then this will return those URIs,
     * stripped of any invalid URIs.
     * @return A filtered list.
     */
    @Nullable
    private List<Uri> getValidUrls()
    {
        // Same rule as getNonBlankIds: a list holding only invalid URIs gives null, so getUrls
        // falls back to url.
        if (urls != null && !urls.isEmpty()) {
            final List<Uri> list = new ArrayList<>();
            for (final Uri uri : urls) {
                if (!ObjectUtil.isUriValid(uri)) {
                    continue;
                }
                list.add(uri);
            }
            if (list.isEmpty()) {
                return null;
            } else {
                return list;
            }
        }
        return null;
    }

    /**
     * Takes an individual details url and creates it into an object.
     *
     * @param singleId The id of this url.
     * @param url The url.
     * @param privacyProfile The name of a privacy profile.
     * @return A new instance.
     */
    @NonNull
    public static ModuleDetailsUrlApi build(
        @Nullable final String singleId,
        @Nullable final Uri url,
        @Nullable final String privacyProfile)
    {
        return new ModuleDetailsUrl(singleId, null, url, null, privacyProfile);
    }

    /**
     * Takes in ids and a single url that will be used for all ids.
     *
     * @param ids The ids of this url.
     * @param url The url.
     * @param privacyProfile The name of a privacy profile.
     * @return A new instance.
     */
    @NonNull
    public static ModuleDetailsUrlApi build(
        @Nullable final List<String> ids,
        @Nullable final Uri url,
        @Nullable final String privacyProfile)
    {
        return new ModuleDetailsUrl(null, ids, url, null, privacyProfile);
    }

    /**
     * Takes in a single id and a list of urls that will be used for that id.
     *
     * @param singleId The id of this url.
     * @param urls The urls.
     * @param privacyProfile The name of a privacy profile.
     * @return A new instance.
     */
    @NonNull
    public static ModuleDetailsUrlApi build(
        @Nullable final String singleId,
        @Nullable final List<Uri> urls,
        @Nullable final String privacyProfile)
    {
        return new ModuleDetailsUrl(singleId, null, null, urls, privacyProfile);
    }

    /**
     * Takes in a list of ids and a list of urls that will be used for those ids.
     *
     * @param ids The ids of this url. If provided and not empty, only this will be used.
     * @param urls The urls.
     * @param privacyProfile The name of a privacy profile.
     * @return A new instance.
     */
    @NonNull
    public static ModuleDetailsUrlApi build(
        @Nullable final List<String> ids,
        @Nullable final List<Uri> urls,
        @Nullable final String privacyProfile)
    {
        return new ModuleDetailsUrl(null, ids, null, urls, privacyProfile);
    }

    /**
     * Reads both the single and the list forms. The precedence between them is applied later by
     * getIds and getUrls, not here. A missing key leaves its field null.
     */
    @NonNull
    public static ModuleDetailsUrlApi buildWithJson(
        @NonNull final JsonObjectApi json)
    {
        final String singleId = json.getString("id", null);
        final JsonArrayApi idsArray = json.getJsonArray("ids", false);
        final List<String> ids = idsArray != null ? ObjectUtil.jsonArrayToStringList(idsArray) : null;
        final Uri url = ObjectUtil.optUri(json.getString("url", null));
        final JsonArrayApi urlsArray = json.getJsonArray("urls", false);
        final List<Uri> urls = urlsArray != null ? ObjectUtil.jsonArrayToUriList(urlsArray) : null;
        final String privacyProfile = json.getString("privacy_profile", null);
        return new ModuleDetailsUrl(singleId, ids, url, urls, privacyProfile);
    }

    /**
     * Entries that are not JSON objects are skipped. Entries that are objects but invalid are
     * kept, so callers still need isValid.
     */
    @NonNull
    public static List<ModuleDetailsUrlApi> jsonArrayToList(
        @NonNull final JsonArrayApi json)
    {
        final List<ModuleDetailsUrlApi> list = new ArrayList<>();
        for (int i = 0; i < json.length(); ++i) {
            final JsonObjectApi idObject = json.getJsonObject(i, false);
            if (idObject != null) {
                list.add(ModuleDetailsUrl.buildWithJson(idObject));
            }
        }
        return list;
    }

    /**
     * Null items are skipped.
     */
    @NonNull
    public static JsonArrayApi listToJsonArray(
        @NonNull final List<ModuleDetailsUrlApi> list)
    {
        final JsonArrayApi json = JsonArray.build();
        for (final ModuleDetailsUrlApi item : list) {
            if (item != null) {
                json.addJsonObject(item.toJson(), true);
            }
        }
        return json;
    }

    // Public API

    @Override
    @NonNull
    public List<String> getIds() {
        // If there is a list with content, then that will be used exclusively and singleId ignored.
        final List<String> idsList = getNonBlankIds();
        if (idsList != null) {
            return idsList;
        }
        // Otherwise we will take singleId if it has a valid id.
        if (!TextUtil.isNullOrBlank(singleId)) {
            // The singleton and empty lists are immutable, so callers should not expect to be able
            // to edit the returned list.
            return Collections.singletonList(singleId);
        }
        // Nothing to return.
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public String getPrivacyProfile() {
        return privacyProfile;
    }

    @Override
    @NonNull
    public List<Uri> getUrls() {
        // If there is a list with content, then that will be used exclusively and url ignored.
        final List<Uri> urlList = getValidUrls();
        if (urlList != null) {
            return urlList;
        }
        // Otherwise we will take url if it is valid.
        if (ObjectUtil.isUriValid(url)) {
            return Collections.singletonList(url);
        }
        // Nothing to return.
        return Collections.emptyList();
    }

    @Override
    public boolean isValid() {
        // Checks the lists after filtering and precedence. For example, ids ["install"] with urls
        // holding only invalid URIs and a null url gives an empty getUrls, so this returns false.
        return !getIds().isEmpty() && !getUrls().isEmpty();
    }

    @Override
    @NonNull
    public JsonObjectApi toJson() {
        // Writes the raw fields, not the filtered views. ids may keep blank entries and urls may
        // keep invalid ones, and singleId or url is still written when a list overrides it. Only a
        // blank singleId or an invalid url is dropped, and getIds and getUrls would ignore those
        // anyway.
        final JsonObjectApi json = JsonObject.build();
        if (!TextUtil.isNullOrBlank(singleId)) {
            json.setString("id", singleId);
        }
        if (ids != null && !ids.isEmpty()) {
            json.setJsonArray("ids", ObjectUtil.stringListToJsonArray(ids));
        }
        if (ObjectUtil.isUriValid(url)) {
            json.setString("url", url.toString());
        }
        if (urls != null && !urls.isEmpty()) {
            json.setJsonArray("urls", ObjectUtil.uriListToJsonArray(urls));
        }
        if (!TextUtil.isNullOrBlank(privacyProfile)) {
            json.setString("privacy_profile", privacyProfile);
        }
        return json;
    }
}
