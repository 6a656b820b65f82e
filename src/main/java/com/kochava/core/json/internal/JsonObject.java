package com.kochava.core.json.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON object over org.json's JSONObject. Getters convert between strings, numbers and
 * booleans where the text allows it, and give the default for anything else.
 */
public final class JsonObject implements JsonObjectApi
{
    @NonNull
    private final JSONObject jsonObject;

    /**
     * Keeps the given JSONObject itself, not a copy, so every wrapper over the same instance sees
     * the same changes.
     */
    private JsonObject(@NonNull final JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @NonNull
    public static JsonObjectApi build() {
        return new JsonObject(new JSONObject());
    }

    @NonNull
    public static JsonObjectApi buildWithJSONObject(@NonNull final JSONObject jsonObject) {
        return new JsonObject(jsonObject);
    }

    /**
     * Text that is no JSON object gives an empty object.
     */
    @NonNull
    public static JsonObjectApi buildWithString(@Nullable final String json) {
        final JsonObjectApi result = buildWithString(json, true);
        return result != null ? result : build();
    }

    /**
     * Text that is no JSON object gives an empty object with allowDefault, else null.
     */
    @Nullable
    public static JsonObjectApi buildWithString(@Nullable final String json, final boolean allowDefault) {
        try {
            // Text that is not a JSON object, such as "[1,2]" or "", throws JSONException and
            // lands in the catch.
            return new JsonObject(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            return allowDefault ? build() : null;
        }
    }

    @Nullable
    static String toText(@Nullable final Object value) {
        // Only strings, numbers and booleans have a text form: 3 gives "3" and true gives "true".
        // Nested objects, arrays and JSONObject.NULL give null, so the getter's default applies.
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return null;
    }

    @Nullable
    static Boolean toBoolean(@Nullable final Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Matching ignores case, so "TRUE" gives true and "False" gives false. The number 1
        // becomes "1", matches neither and gives null.
        if ("true".equalsIgnoreCase(toText(value))) {
            return true;
        }
        if ("false".equalsIgnoreCase(toText(value))) {
            return false;
        }
        return null;
    }

    @Nullable
    static Double toDouble(@Nullable final Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Strings are parsed as decimal text, so "2.5" gives 2.5 and "abc" gives null; booleans
        // are not treated as numbers and also give null.
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getString(@NonNull final String key, @Nullable final String defaultValue) {
        final String value = toText(jsonObject.opt(key));
        return value != null ? value : defaultValue;
    }

    @Nullable
    @Override
    public Boolean getBoolean(@NonNull final String key, @Nullable final Boolean defaultValue) {
        final Boolean value = toBoolean(jsonObject.opt(key));
        return value != null ? value : defaultValue;
    }

    @Nullable
    @Override
    public Double getDouble(@NonNull final String key, @Nullable final Double defaultValue) {
        final Double value = toDouble(jsonObject.opt(key));
        return value != null ? value : defaultValue;
    }

    @Override
    public int getInt(@NonNull final String key, final int defaultValue) {
        // Goes through double and truncates toward zero: 7.9 and "7.9" both give 7, and -7.9 gives
        // -7.
        final Double value = toDouble(jsonObject.opt(key));
        return value != null ? value.intValue() : defaultValue;
    }

    @Nullable
    @Override
    public Long getLong(@NonNull final String key, @Nullable final Long defaultValue) {
        final Object value = jsonObject.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        final Double number = toDouble(value);
        return number != null ? Long.valueOf(number.longValue()) : defaultValue;
    }

    @Nullable
    @Override
    public JsonObjectApi getJsonObject(@NonNull final String key, final boolean allowDefault) {
        final Object value = jsonObject.opt(key);
        // The wrapper shares the nested JSONObject, so setters on the result edit this object's
        // child in place; any non-object value, and a missing key, counts as absent.
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        return allowDefault ? build() : null;
    }

    @Nullable
    @Override
    public JsonArrayApi getJsonArray(@NonNull final String key, final boolean allowDefault) {
        final Object value = jsonObject.opt(key);
        if (value instanceof JSONArray) {
            return JsonArray.buildWithJSONArray((JSONArray) value);
        }
        return allowDefault ? JsonArray.build() : null;
    }

    @Nullable
    @Override
    public JsonElementApi getJsonElement(@NonNull final String key, final boolean allowDefault) {
        final Object value = jsonObject.opt(key);
        // opt gives null only for a missing key; a JSON null arrives as JSONObject.NULL and is
        // still wrapped.
        if (value != null) {
            return JsonElement.fromJsonValue(value);
        }
        return allowDefault ? JsonElement.fromJsonValue(null) : null;
    }

    @Override
    public boolean setString(@NonNull final String key, @NonNull final String value) {
        return put(key, value);
    }

    @Override
    public boolean setBoolean(@NonNull final String key, final boolean value) {
        return put(key, value);
    }

    @Override
    public boolean setDouble(@NonNull final String key, final double value) {
        return put(key, value);
    }

    @Override
    public boolean setInt(@NonNull final String key, final int value) {
        return put(key, value);
    }

    @Override
    public boolean setLong(@NonNull final String key, final long value) {
        return put(key, value);
    }

    @Override
    public boolean setJsonObject(@NonNull final String key, @NonNull final JsonObjectApi value) {
        // For a JsonObject, toJSONObject hands over its own instance, so later writes to value
        // also show up under key here.
        return put(key, value.toJSONObject());
    }

    @Override
    public boolean setJsonArray(@NonNull final String key, @NonNull final JsonArrayApi value) {
        return put(key, value.toJSONArray());
    }

    @Override
    public boolean setJsonElement(@NonNull final String key, @NonNull final JsonElementApi value) {
        return put(key, value.toJsonValue());
    }

    private boolean put(@NonNull final String key, @NonNull final Object value) {
        try {
            // org.json rejects NaN and infinite doubles with JSONException, so setDouble("x",
            // Double.NaN) returns false.
            jsonObject.put(key, value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public boolean remove(@NonNull final String key) {
        // JSONObject.remove returns the removed value, so false means the key was not there.
        return jsonObject.remove(key) != null;
    }

    @Override
    public boolean has(@NonNull final String key) {
        return jsonObject.has(key);
    }

    @Override
    public boolean contains(@NonNull final String key, @NonNull final Object value) {
        final Object current = jsonObject.opt(key);
        // A missing key is never contained. A raw value is wrapped by JsonElement.fromJsonValue so
        // that both sides compare as elements, while a JsonElementApi argument is compared as
        // given.
        return current != null && JsonElement.fromJsonValue(current).equals(
            value instanceof JsonElementApi ? value : JsonElement.fromJsonValue(value));
    }

    @NonNull
    @Override
    public List<String> keys() {
        // A snapshot: keys put or removed afterwards do not change the returned list.
        final List<String> keys = new ArrayList<>();
        for (final Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    @Override
    public int length() {
        return jsonObject.length();
    }

    @NonNull
    @Override
    public JsonObjectApi copy() {
        // Serialising and reparsing gives new instances at every depth, unlike join or
        // setJsonObject, which share nested values.
        return buildWithString(toString());
    }

    @Override
    public void join(@NonNull final JsonObjectApi other) {
        final JSONObject source = other.toJSONObject();
        for (final Iterator<String> it = source.keys(); it.hasNext(); ) {
            final String key = it.next();
            // Each top-level value is put as is, so nested objects and arrays end up shared with
            // other; a put that fails is skipped without notice.
            put(key, source.opt(key));
        }
    }

    @NonNull
    @Override
    public JSONObject toJSONObject() {
        return jsonObject;
    }

    @NonNull
    @Override
    public String toString() {
        return jsonObject.toString();
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        // Equality is by JSON text, so it depends on the order in which toString writes keys;
        // hashCode uses the same text, which keeps the two consistent.
        return other instanceof JsonObjectApi && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
