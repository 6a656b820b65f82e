package com.kochava.core.json.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;

public interface JsonArrayApi
{
    int length();

    @Nullable
    String getString(int index, @Nullable String defaultValue);

    @Nullable
    Double getDouble(int index, @Nullable Double defaultValue);

    @Nullable
    JsonObjectApi getJsonObject(int index, boolean allowDefault);

    /**
     * Adds the value unless duplicates are not allowed and the array holds an equal one.
     */
    boolean addString(@NonNull String value, boolean allowDuplicate);

    boolean addJsonObject(@NonNull JsonObjectApi value, boolean allowDuplicate);

    @NonNull
    JSONArray toJSONArray();

    @NonNull
    @Override
    String toString();
}
