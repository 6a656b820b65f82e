/*
 * Holds a module's description, built either from explicit values or by reflection over a class
 * whose static fields carry strings and JSON arrays. buildFromClass parses those arrays into
 * lists, stamps each permission with whether the app holds it, and formats the build time; any
 * failure along the way yields the invalid details from buildInvalid. toJson exports the name,
 * version, build date, permissions and dependencies, while capabilities and URLs are reachable
 * only through their getters.
 */
package com.kochava.core.module.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * What a module is: its name, version, build date, capabilities, permissions (with whether the
 * app holds them), dependencies and URLs. Valid with a name and a version.
 */
public final class ModuleDetails implements ModuleDetailsApi
{
    @Nullable private final String name;
    @Nullable private final String version;
    @NonNull private final String buildDate;
    /**
     * The lists are kept as passed, without copying, and the getters hand back these same
     * instances.
     */
    @NonNull private final List<Integer> capabilities;
    @NonNull private final List<JsonObjectApi> permissions;
    @NonNull private final List<String> dependencies;
    @NonNull private final List<ModuleDetailsUrlApi> urls;

    private ModuleDetails(@Nullable final String name, @Nullable final String version, @NonNull final String buildDate,
        @NonNull final List<Integer> capabilities, @NonNull final List<JsonObjectApi> permissions,
        @NonNull final List<String> dependencies, @NonNull final List<ModuleDetailsUrlApi> urls)
    {
        this.name = name;
        this.version = version;
        this.buildDate = buildDate;
        this.capabilities = capabilities;
        this.permissions = permissions;
        this.dependencies = dependencies;
        this.urls = urls;
    }

    @NonNull
    public static ModuleDetailsApi buildInvalid() {
        // A null name and version make isValid false. The empty lists are immutable, so callers
        // must not add to what the getters return for invalid details.
        return new ModuleDetails(null, null, "", Collections.<Integer>emptyList(), Collections.<JsonObjectApi>emptyList(),
            Collections.<String>emptyList(), Collections.<ModuleDetailsUrlApi>emptyList());
    }

    @NonNull
    public static ModuleDetailsApi build(@NonNull final String name, @NonNull final String version, @NonNull final String buildDate,
        @NonNull final List<Integer> capabilities, @NonNull final List<JsonObjectApi> permissions,
        @NonNull final List<String> dependencies, @NonNull final List<ModuleDetailsUrlApi> urls)
    {
        return new ModuleDetails(name, version, buildDate, capabilities, permissions, dependencies, urls);
    }

    /**
     * Reads a module's BuildConfig class: SDK_NAME, SDK_VERSION, SDK_BUILD_TIME_MILLIS and the JSON
     * of SDK_CAPABILITIES, SDK_PERMISSIONS, SDK_DEPENDENCIES and SDK_URLS. A missing class gives
     * invalid details.
     */
    @NonNull
    public static ModuleDetailsApi buildFromClass(@NonNull final Context context, @NonNull final String className) {
        try {
            // Every step below runs inside the catch of Throwable. A missing class, a missing
            // field, a field that is not a String or a null build time each give buildInvalid
            // rather than partial details.
            final Class<?> buildConfig = Class.forName(className);
            final List<Integer> capabilities = new ArrayList<>();
            final JsonArrayApi capabilitiesJson = JsonArray.buildWithString(field(buildConfig, "SDK_CAPABILITIES"), true);
            for (int i = 0; i < capabilitiesJson.length(); i++) {
                // Entries for which getDouble gives null are skipped, and the rest are truncated
                // by intValue, so 3.0 gives 3.
                final Double capability = capabilitiesJson.getDouble(i, null);
                if (capability != null) {
                    capabilities.add(capability.intValue());
                }
            }
            final List<JsonObjectApi> permissions = new ArrayList<>();
            final JsonArrayApi permissionsJson = JsonArray.buildWithString(field(buildConfig, "SDK_PERMISSIONS"), true);
            for (int i = 0; i < permissionsJson.length(); i++) {
                final JsonObjectApi permission = permissionsJson.getJsonObject(i, true);
                // A missing path reads as "", which is marked not granted without asking the
                // system.
                final String path = permission.getString("path", "");
                // granted is written into the parsed entry itself, and that same object is what
                // toJson later exports.
                permission.setBoolean("granted", !path.isEmpty()
                    && context.checkCallingOrSelfPermission(path) == PackageManager.PERMISSION_GRANTED);
                permissions.add(permission);
            }
            // get(null) reads a static field. The value is accepted as any boxed Number, so either
            // a long or an int constant works.
            final Object buildTime = buildConfig.getField("SDK_BUILD_TIME_MILLIS").get(null);
            return new ModuleDetails(field(buildConfig, "SDK_NAME"), field(buildConfig, "SDK_VERSION"),
                TimeUtil.formatDateIso8601(new Date(((Number) buildTime).longValue())), capabilities, permissions,
                ObjectUtil.jsonArrayToStringList(JsonArray.buildWithString(field(buildConfig, "SDK_DEPENDENCIES"), true)),
                ModuleDetailsUrl.jsonArrayToList(JsonArray.buildWithString(field(buildConfig, "SDK_URLS"), true)));
        } catch (Throwable e) {
            return buildInvalid();
        }
    }

    @Nullable
    private static String field(@NonNull final Class<?> buildConfig, @NonNull final String name) throws ReflectiveOperationException {
        // Reading a field declared with a non-String type throws ClassCastException here, which
        // buildFromClass catches.
        return (String) buildConfig.getField(name).get(null);
    }

    @Override
    public boolean isValid() {
        // Both name and version must be non-blank according to TextUtil; the other fields may be
        // empty.
        return !TextUtil.isNullOrBlank(name) && !TextUtil.isNullOrBlank(version);
    }

    @NonNull
    @Override
    public List<Integer> getCapabilities() {
        return capabilities;
    }

    @NonNull
    @Override
    public List<ModuleDetailsUrlApi> getUrls() {
        return urls;
    }

    @NonNull
    @Override
    public JsonObjectApi toJson() {
        final JsonObjectApi json = JsonObject.build();
        // name and version are left out rather than written as null, which is how invalid details
        // serialise.
        if (name != null) {
            json.setString("name", name);
        }
        if (version != null) {
            json.setString("version", version);
        }
        json.setString("build_date", buildDate);
        final JsonArrayApi permissionsJson = JsonArray.build();
        for (final JsonObjectApi permission : permissions) {
            permissionsJson.addJsonObject(permission, true);
        }
        json.setJsonArray("permissions", permissionsJson);
        json.setJsonArray("dependencies", ObjectUtil.stringListToJsonArray(dependencies));
        return json;
    }
}
