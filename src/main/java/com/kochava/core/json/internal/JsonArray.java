/*
 * Wraps an org.json JSONArray and reads its entries leniently. A missing index or a value of the
 * wrong kind gives the caller's default, and conversions go through JsonObject's helpers. Adds can
 * skip duplicates by comparing each entry's JsonElement text with the new value's. toJSONArray
 * returns the wrapped array itself, so changes made through it show in this wrapper.
 */
package com.kochava.core.json.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON array over org.json's JSONArray.
 */
public final class JsonArray implements JsonArrayApi
{
    @NonNull
    private final JSONArray jsonArray;

    private JsonArray(@NonNull final JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    @NonNull
    public static JsonArrayApi build() {
        return new JsonArray(new JSONArray());
    }

    @NonNull
    public static JsonArrayApi buildWithJSONArray(@NonNull final JSONArray jsonArray) {
        return new JsonArray(jsonArray);
    }

    /**
     * Text that is no JSON array gives an empty array with allowDefault, else null.
     */
    @Nullable
    public static JsonArrayApi buildWithString(@Nullable final String json, final boolean allowDefault) {
        try {
            return new JsonArray(new JSONArray(json));
        } catch (JSONException | NullPointerException e) {
            return allowDefault ? build() : null;
        }
    }

    @Override
    public int length() {
        return jsonArray.length();
    }

    @Nullable
    @Override
    public String getString(final int index, @Nullable final String defaultValue) {
        // opt gives null for an index out of range, so a bad index falls to the default just like
        // any null from JsonObject.toText.
        final String value = JsonObject.toText(jsonArray.opt(index));
        return value != null ? value : defaultValue;
    }

    @Nullable
    @Override
    public Double getDouble(final int index, @Nullable final Double defaultValue) {
        final Double value = JsonObject.toDouble(jsonArray.opt(index));
        return value != null ? value : defaultValue;
    }

    @Nullable
    @Override
    public JsonObjectApi getJsonObject(final int index, final boolean allowDefault) {
        final Object value = jsonArray.opt(index);
        // Only a real JSONObject entry is wrapped; a string holding JSON is not parsed here,
        // unlike in JsonElement.asJsonObject.
        if (value instanceof JSONObject) {
            return JsonObject.buildWithJSONObject((JSONObject) value);
        }
        return allowDefault ? JsonObject.build() : null;
    }

    @Override
    public boolean addString(@NonNull final String value, final boolean allowDuplicate) {
        return add(value, allowDuplicate);
    }

    @Override
    public boolean addJsonObject(@NonNull final JsonObjectApi value, final boolean allowDuplicate) {
        return add(value.toJSONObject(), allowDuplicate);
    }

    /**
     * Synchronized so the duplicate scan and the put act as one step against other adds on this
     * wrapper. The scan wraps and renders each entry; e.g. adding the string a to an array that
     * holds it compares the quoted text on both sides and returns false.
     */
    private synchronized boolean add(@NonNull final Object value, final boolean allowDuplicate) {
        if (!allowDuplicate) {
            final String text = JsonElement.fromJsonValue(value).toString();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (JsonElement.fromJsonValue(jsonArray.opt(i)).toString().equals(text)) {
                    return false;
                }
            }
        }
        // put appends at the end; returning true tells the caller the array grew.
        jsonArray.put(value);
        return true;
    }

    @NonNull
    @Override
    public JSONArray toJSONArray() {
        return jsonArray;
    }

    @NonNull
    @Override
    public String toString() {
        return jsonArray.toString();
    }
}
