/*
 * Key-value storage contract for strings, numbers, booleans and JSON values. Its getters take a
 * default for absent keys, and its shutdown can wipe what was stored.
 */
package com.kochava.core.storage.prefs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObjectApi;

public interface StoragePrefsApi
{
    @Nullable
    String getString(@NonNull String key, @Nullable String defaultValue);

    /**
     * A null value removes the key.
     */
    void setString(@NonNull String key, @Nullable String value);

    long getLong(@NonNull String key, long defaultValue);

    void setLong(@NonNull String key, long value);

    boolean getBoolean(@NonNull String key, boolean defaultValue);

    void setBoolean(@NonNull String key, boolean value);

    /**
     * May return null; allowDefault is passed on to decide the result for a key whose JSON is
     * missing or unparsable.
     */
    @Nullable
    JsonObjectApi getJsonObject(@NonNull String key, boolean allowDefault);

    void setJsonObject(@NonNull String key, @NonNull JsonObjectApi value);

    /**
     * Follows the same rules as getJsonObject, for arrays.
     */
    @Nullable
    JsonArrayApi getJsonArray(@NonNull String key, boolean allowDefault);

    void setJsonArray(@NonNull String key, @NonNull JsonArrayApi value);

    /**
     * With clearData, the stored values are deleted.
     */
    void shutdown(boolean clearData);
}
