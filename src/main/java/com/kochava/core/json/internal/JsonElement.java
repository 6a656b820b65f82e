/*
 * Wraps a single JSON value as org.json holds it, storing null as JSONObject.NULL so the field is
 * never null. Type tests look at the Java class. The as methods convert leniently through
 * JsonObject's helpers with a fallback. toString renders JSON text, and equals and hashCode rely
 * on it, so two elements are equal when they print the same.
 */
package com.kochava.core.json.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One JSON value: a boolean, number, string, object, array or null.
 */
public final class JsonElement implements JsonElementApi
{
    @NonNull
    private final Object value;

    private JsonElement(@Nullable final Object value) {
        // Mapping null to JSONObject.NULL means the checks and toString below need no null case.
        this.value = value == null ? JSONObject.NULL : value;
    }

    @NonNull
    public static JsonElementApi fromBoolean(final boolean value) {
        return new JsonElement(value);
    }

    @NonNull
    public static JsonElementApi fromDouble(final double value) {
        return new JsonElement(value);
    }

    @NonNull
    public static JsonElementApi fromString(@NonNull final String value) {
        return new JsonElement(value);
    }

    /**
     * Wraps a value as org.json holds it.
     */
    @NonNull
    static JsonElementApi fromJsonValue(@Nullable final Object value) {
        return new JsonElement(value);
    }

    @Override
    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    @Override
    public boolean isNumber() {
        return value instanceof Number;
    }

    @Override
    public boolean isString() {
        return value instanceof String;
    }

    @Override
    public boolean asBoolean() {
        final Boolean result = JsonObject.toBoolean(value);
        // A value JsonObject.toBoolean cannot read gives false.
        return result != null && result;
    }

    @Override
    public double asDouble() {
        final Double result = JsonObject.toDouble(value);
        return result != null ? result : 0;
    }

    @NonNull
    @Override
    public String asString() {
        // Non-strings give their JSON text, e.g. the number 2.5 gives 2.5 and NULL gives null.
        return value instanceof String ? (String) value : toString();
    }

    /**
     * An object, or a string that holds one; else an empty object.
     */
    @NonNull
    @Override
    public JsonObjectApi asJsonObject() {
        if (value instanceof JSONObject) {
            return JsonObject.buildWithJSONObject((JSONObject) value);
        }
        if (value instanceof String) {
            return JsonObject.buildWithString((String) value);
        }
        return JsonObject.build();
    }

    @NonNull
    @Override
    public Object toJsonValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        if (value instanceof String) {
            // quote adds the surrounding quotes and escapes, which keeps the string 1 apart from
            // the number 1 in equals.
            return JSONObject.quote((String) value);
        }
        if (value instanceof JSONArray || value instanceof JSONObject) {
            return value.toString();
        }
        // A value that JSONObject.wrap cannot represent renders as null; other values, such as
        // numbers and booleans, use their Java text.
        return JSONObject.wrap(value) == null ? "null" : String.valueOf(value);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        // Only another JsonElement can be equal, and the comparison is by rendered text, so the
        // double 1.0 and the integer 1 differ because their texts differ.
        return other instanceof JsonElement && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
