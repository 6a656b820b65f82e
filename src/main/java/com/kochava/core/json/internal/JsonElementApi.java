/*
 * A single JSON value: type checks, conversions to Java types, and the raw value that JsonObject
 * stores through setJsonElement.
 */
package com.kochava.core.json.internal;

import androidx.annotation.NonNull;

public interface JsonElementApi
{
    boolean isBoolean();

    boolean isNumber();

    boolean isString();

    boolean asBoolean();

    double asDouble();

    @NonNull
    String asString();

    @NonNull
    JsonObjectApi asJsonObject();

    @NonNull
    Object toJsonValue();
}
