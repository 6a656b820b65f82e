package com.kochava.core.json.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.List;

public interface JsonObjectApi
{
    @Nullable
    String getString(@NonNull String key, @Nullable String defaultValue);

    @Nullable
    Boolean getBoolean(@NonNull String key, @Nullable Boolean defaultValue);

    @Nullable
    Double getDouble(@NonNull String key, @Nullable Double defaultValue);

    int getInt(@NonNull String key, int defaultValue);

    @Nullable
    Long getLong(@NonNull String key, @Nullable Long defaultValue);

    /**
     * With allowDefault an empty object stands for a missing one; without it, null.
     */
    @Nullable
    JsonObjectApi getJsonObject(@NonNull String key, boolean allowDefault);

    @Nullable
    JsonArrayApi getJsonArray(@NonNull String key, boolean allowDefault);

    @Nullable
    JsonElementApi getJsonElement(@NonNull String key, boolean allowDefault);

    boolean setString(@NonNull String key, @NonNull String value);

    boolean setBoolean(@NonNull String key, boolean value);

    boolean setDouble(@NonNull String key, double value);

    boolean setInt(@NonNull String key, int value);

    boolean setLong(@NonNull String key, long value);

    boolean setJsonObject(@NonNull String key, @NonNull JsonObjectApi value);

    boolean setJsonArray(@NonNull String key, @NonNull JsonArrayApi value);

    boolean setJsonElement(@NonNull String key, @NonNull JsonElementApi value);

    boolean remove(@NonNull String key);

    boolean has(@NonNull String key);

    /**
     * True when the key holds this value.
     */
    boolean contains(@NonNull String key, @NonNull Object value);

    @NonNull
    List<String> keys();

    int length();

    /**
     * A deep copy.
     */
    @NonNull
    JsonObjectApi copy();

    /**
     * Puts every entry of the other object into this one, replacing equal keys.
     */
    void join(@NonNull JsonObjectApi other);

    @NonNull
    JSONObject toJSONObject();

    /**
     * The object as JSON text.
     */
    @NonNull
    @Override
    String toString();
}
