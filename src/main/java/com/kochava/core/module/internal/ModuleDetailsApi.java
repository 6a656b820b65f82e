/*
 * Read access to a module's details: its validity, capability codes, URLs and a JSON export of the
 * rest.
 */
package com.kochava.core.module.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

import java.util.List;

public interface ModuleDetailsApi
{
    boolean isValid();

    @NonNull
    List<Integer> getCapabilities();

    @NonNull
    List<ModuleDetailsUrlApi> getUrls();

    @NonNull
    JsonObjectApi toJson();
}
