/*
 * Tells whether text is null, empty, or only whitespace once trimmed.
 */
package com.kochava.core.util.internal;

import androidx.annotation.Nullable;

public final class TextUtil
{
    private TextUtil() {
    }

    public static boolean isNullOrBlank(@Nullable final String text) {
        return text == null || text.trim().isEmpty();
    }
}
