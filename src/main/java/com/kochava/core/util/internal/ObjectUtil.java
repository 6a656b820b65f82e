/*
 * Static conversions between loose values and typed ones: text to Uri, booleans from text, JSON
 * objects from maps, bundles and text, and JSON arrays to and from string and Uri lists. Each opt
 * method returns a default instead of throwing when the input does not fit. The list helpers build
 * new collections and skip entries that do not convert.
 */
package com.kochava.core.util.internal;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ObjectUtil
{
    private ObjectUtil() {
    }

    /**
     * Returns second, even if it is null, whenever first is null.
     */
    @Nullable
    public static <T> T getFirstNotNull(@Nullable final T first, @Nullable final T second) {
        return first != null ? first : second;
    }

    /**
     * A URI with a scheme and something after it.
     */
    public static boolean isUriValid(@Nullable final Uri uri) {
        // No host or path is required; only the scheme and the scheme-specific part go through
        // TextUtil.isNullOrBlank.
        return uri != null && !TextUtil.isNullOrBlank(uri.getScheme()) && !TextUtil.isNullOrBlank(uri.getSchemeSpecificPart());
    }

    @Nullable
    public static Uri optUri(@Nullable final String text) {
        return optUri(text, null);
    }

    @Nullable
    public static Uri optUri(@Nullable final String text, @Nullable final Uri defaultValue) {
        // Text that TextUtil.isNullOrBlank rejects never reaches Uri.parse, and parsed text is
        // kept only if isUriValid accepts it.
        if (TextUtil.isNullOrBlank(text)) {
            return defaultValue;
        }
        final Uri uri = Uri.parse(text);
        return isUriValid(uri) ? uri : defaultValue;
    }

    @Nullable
    public static Boolean optBoolean(@Nullable final Object value) {
        return optBoolean(value, null);
    }

    /**
     * A boolean, or the text "true" or "false" in any case.
     */
    @Nullable
    public static Boolean optBoolean(@Nullable final Object value, @Nullable final Boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // The text is trimmed first, so " TRUE " gives true; other text, such as "yes" or "1",
            // gives the default.
            final String text = ((String) value).trim();
            if (text.equalsIgnoreCase("true")) {
                return true;
            }
            if (text.equalsIgnoreCase("false")) {
                return false;
            }
        }
        return defaultValue;
    }

    @Nullable
    public static JsonObjectApi optJsonObject(@Nullable final String json) {
        // Unlike the Object overload, this one never asks the parser for a default object.
        return JsonObject.buildWithString(json, false);
    }

    /**
     * A JSON object from a JsonObjectApi, JSONObject, Map, Bundle or JSON text; for anything else
     * an empty object with allowDefault, else null.
     */
    @Nullable
    public static JsonObjectApi optJsonObject(@Nullable final Object value, final boolean allowDefault) {
        // The checks run in this order, and an existing JsonObjectApi is returned as is rather
        // than copied.
        if (value instanceof JsonObjectApi) {
            return (JsonObjectApi) value;
        }
        if (value instanceof JSONObject) {
            return JsonObject.buildWithJSONObject((JSONObject) value);
        }
        if (value instanceof String) {
            return JsonObject.buildWithString((String) value, allowDefault);
        }
        if (value instanceof Map) {
            final JSONObject json = new JSONObject();
            // Keys become text through String.valueOf, so a null key turns into "null", and two
            // keys with the same text leave only one entry.
            for (final Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putWrapped(json, String.valueOf(entry.getKey()), entry.getValue());
            }
            return JsonObject.buildWithJSONObject(json);
        }
        if (value instanceof Bundle) {
            final Bundle bundle = (Bundle) value;
            final JSONObject json = new JSONObject();
            for (final String key : bundle.keySet()) {
                putWrapped(json, key, bundle.get(key));
            }
            return JsonObject.buildWithJSONObject(json);
        }
        return allowDefault ? JsonObject.build() : null;
    }

    private static void putWrapped(@NonNull final JSONObject json, @NonNull final String key, @Nullable final Object value) {
        try {
            // Bundles recurse through optJsonObject with allowDefault true, which cannot return
            // null for a Bundle. Other values go through JSONObject.wrap, which gives null for
            // types it cannot represent, and putting null removes the key.
            json.put(key, value instanceof Bundle ? optJsonObject(value, true).toJSONObject() : JSONObject.wrap(value));
        } catch (Exception e) {
            // A value that JSON cannot hold is left out.
        }
    }

    /**
     * The array's strings (numbers and booleans as text); other entries are left out.
     */
    @NonNull
    public static String[] jsonArrayToStringArray(@NonNull final JsonArrayApi array) {
        return jsonArrayToStringList(array).toArray(new String[0]);
    }

    @NonNull
    public static List<String> jsonArrayToStringList(@NonNull final JsonArrayApi array) {
        final List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // A null default lets the loop tell entries that do not convert from real ones, and
            // the order is kept.
            final String value = array.getString(i, null);
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * The array's valid URIs.
     */
    @NonNull
    public static List<Uri> jsonArrayToUriList(@NonNull final JsonArrayApi array) {
        final List<Uri> list = new ArrayList<>();
        for (final String text : jsonArrayToStringList(array)) {
            // Each string goes through optUri, and a null result drops the entry.
            final Uri uri = optUri(text);
            if (uri != null) {
                list.add(uri);
            }
        }
        return list;
    }

    @NonNull
    public static JsonArrayApi stringArrayToJsonArray(@NonNull final String[] values) {
        final JsonArrayApi array = JsonArray.build();
        for (final String value : values) {
            array.addString(value, true);
        }
        return array;
    }

    @NonNull
    public static JsonArrayApi stringListToJsonArray(@NonNull final List<String> values) {
        // Copies the list to an array first, so the caller's list is read once and not kept.
        return stringArrayToJsonArray(values.toArray(new String[0]));
    }

    @NonNull
    public static JsonArrayApi uriListToJsonArray(@NonNull final List<Uri> values) {
        final JsonArrayApi array = JsonArray.build();
        for (final Uri value : values) {
            array.addString(value.toString(), true);
        }
        return array;
    }

    @NonNull
    public static double[] doubleListToArray(@NonNull final List<Double> values) {
        final double[] array = new double[values.size()];
        for (int i = 0; i < array.length; i++) {
            // Unboxing a null element throws NullPointerException.
            array[i] = values.get(i);
        }
        return array;
    }

    /**
     * A copy made while holding the list's lock, to iterate without it.
     */
    @NonNull
    public static <T> List<T> synchronizedListCopy(@NonNull final List<T> list) {
        // Locks on the list object itself, so it only excludes code that also synchronizes on that
        // list, as StorageQueue does for its listeners.
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    @Nullable
    public static String takeIfNotNullOrBlank(@Nullable final String value, @Nullable final String defaultValue) {
        // Returns value itself, untrimmed, whenever TextUtil.isNullOrBlank is false for it.
        return TextUtil.isNullOrBlank(value) ? defaultValue : value;
    }
}
