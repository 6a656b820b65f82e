package com.kochava.measurement.base.payload.internal;

import androidx.annotation.NonNull;

public enum PayloadMethod
{
    /**
     * A standard POST request. This is default behavior.
     */
    Post("post"),

    /**
     * A standard GET request.
     */
    Get("get");

    @NonNull
    public final String key;

    PayloadMethod(@NonNull final String keyArg)
    {
        key = keyArg;
    }

    /**
     * Unknown keys, including differently cased ones, fall back to Post, so a stored value always
     * parses.
     */
    @NonNull
    public static PayloadMethod fromKey(@NonNull final String keyArg)
    {
        for (final PayloadMethod item : values()) {
            if (item.key.equals(keyArg)) {
                return item;
            }
        }

        // Returns a default key.
        return Post;
    }
}
