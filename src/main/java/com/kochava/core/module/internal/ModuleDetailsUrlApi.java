package com.kochava.core.module.internal;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;

import java.util.List;

/**
 * A set of ids with the urls assigned to them.
 */
public interface ModuleDetailsUrlApi
{
    /**
     * Returns the ids of this URL, if any. The complete list of ids
     * should be checked, in addition to {@link #getUrls()}.
     *
     * @return The list of ids. Possibly empty.
     */
    @NonNull
    List<String> getIds();

    /**
     * The name of the privacy profile assigned to this entry.
     *
     * @return name The name, possibly null.
     */
    @Nullable
    String getPrivacyProfile();

    /**
     * Returns the URLs assigned to this entry. If not set, or invalid, an empty list
     * will be returned.
     *
     * @return The list of URLs for this endpoint. Possibly empty.
     */
    @NonNull
    List<Uri> getUrls();

    /**
     * Identifies if the data has enough valid info to be used.
     *
     * @return True if there is enough to use.
     */
    boolean isValid();

    /**
     * Converts this to a json object.
     *
     * @return The converted object.
     */
    @NonNull
    JsonObjectApi toJson();
}
