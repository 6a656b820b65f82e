/*
 * Stores strings, longs, booleans and JSON values under keys in one private SharedPreferences file
 * per name. JSON is saved as its text and parsed again on read. Every write uses apply, so later
 * reads in this process see it at once while the disk write happens in the background.
 */
package com.kochava.core.storage.prefs.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.task.manager.internal.TaskManagerApi;

/**
 * Values kept in the app's shared preferences of the given name, as JSON text.
 */
public final class StoragePrefs implements StoragePrefsApi
{
    @NonNull
    private final SharedPreferences preferences;

    private StoragePrefs(@NonNull final Context context, @NonNull final String name) {
        // SharedPreferences hands back the same underlying object for the same name within a
        // process, so instances built with one name share their values.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @NonNull
    public static StoragePrefsApi build(@NonNull final Context context, @NonNull final TaskManagerApi taskManager, @NonNull final String name) {
        return new StoragePrefs(context, name);
    }

    @Nullable
    @Override
    public String getString(@NonNull final String key, @Nullable final String defaultValue) {
        // Reading a key saved with another type, such as a long, throws ClassCastException from
        // SharedPreferences.
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void setString(@NonNull final String key, @Nullable final String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    @Override
    public long getLong(@NonNull final String key, final long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void setLong(@NonNull final String key, final long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public boolean getBoolean(@NonNull final String key, final boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public void setBoolean(@NonNull final String key, final boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Nullable
    @Override
    public JsonObjectApi getJsonObject(@NonNull final String key, final boolean allowDefault) {
        // A missing key passes null text to the parser, and allowDefault decides what comes back
        // then or for unparsable text.
        return JsonObject.buildWithString(preferences.getString(key, null), allowDefault);
    }

    @Override
    public void setJsonObject(@NonNull final String key, @NonNull final JsonObjectApi value) {
        // Stored as the object's toString text, which getJsonObject parses back.
        preferences.edit().putString(key, value.toString()).apply();
    }

    @Nullable
    @Override
    public JsonArrayApi getJsonArray(@NonNull final String key, final boolean allowDefault) {
        return JsonArray.buildWithString(preferences.getString(key, null), allowDefault);
    }

    @Override
    public void setJsonArray(@NonNull final String key, @NonNull final JsonArrayApi value) {
        preferences.edit().putString(key, value.toString()).apply();
    }

    @Override
    public void shutdown(final boolean clearData) {
        // Without clearData nothing happens; with it every key in this file is removed, including
        // keys this class did not write.
        if (clearData) {
            preferences.edit().clear().apply();
        }
    }
}
