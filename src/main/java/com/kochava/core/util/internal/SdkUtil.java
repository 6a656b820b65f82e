package com.kochava.core.util.internal;

import androidx.annotation.NonNull;

import java.util.List;

public final class SdkUtil
{
    private SdkUtil() {
    }

    /**
     * The capabilities as one string of their numbers in order, such as "124".
     */
    @NonNull
    public static String buildCapabilityString(@NonNull final List<Integer> capabilities) {
        final StringBuilder builder = new StringBuilder();
        for (final Integer capability : capabilities) {
            builder.append(capability);
        }
        return builder.toString();
    }
}
