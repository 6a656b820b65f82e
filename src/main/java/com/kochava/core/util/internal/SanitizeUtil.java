/*
 * Each sanitize method runs the shared null check first, then its own type's checks. It returns
 * the value, a filtered copy, or null after a warning through the caller's logger. Callers pass
 * the public method and parameter names so that each warning can name them. Objects and arrays are
 * rejected whole when they have too many entries. Otherwise they are filtered entry by entry, with
 * one warning for each entry dropped.
 */
package com.kochava.core.util.internal;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Checks the values of public API calls. A rejected value gives null and a warning naming the
 * method and parameter; a null value is rejected unless allowNull, and then given back silently.
 * A maximum length of -1 means none.
 */
public final class SanitizeUtil
{
    private SanitizeUtil() {
    }

    /**
     * Returns true for any null, allowed or not, so callers return null in both cases; only the
     * warning depends on allowNull. A non-null value returns false and logs nothing, so past this
     * call the value can be dereferenced.
     */
    private static boolean isNullAllowed(@Nullable final Object value, final boolean allowNull,
        @NonNull final ClassLoggerApi logger, @NonNull final String method, @NonNull final String parameter)
    {
        if (value == null && !allowNull) {
            logger.warnInvalidParameter(method, parameter, "null");
        }
        return value == null;
    }

    /**
     * Rejects blank text and text longer than maxLength.
     */
    @Nullable
    public static String sanitizeStringParameter(@Nullable final String value, final int maxLength, final boolean allowNull,
        @NonNull final ClassLoggerApi logger, @NonNull final String method, @NonNull final String parameter)
    {
        if (isNullAllowed(value, allowNull, logger, method, parameter)) {
            return null;
        }
        // Whitespace-only text such as "  " counts as empty, because isNullOrBlank trims before
        // testing.
        if (TextUtil.isNullOrBlank(value)) {
            logger.warnInvalidParameter(method, parameter, "empty");
            return null;
        }
        // Any maxLength of zero or below skips this check. Example: with maxLength 10, an
        // 11-character value is rejected and a 10-character one passes.
        if (maxLength > 0 && value.length() > maxLength) {
            logger.warnInvalidParameter(method, parameter, "longer than " + maxLength + " characters");
            return null;
        }
        return value;
    }

    /**
     * Booleans have no check beyond the null rule.
     */
    @Nullable
    public static Boolean sanitizeBoolParameter(@Nullable final Boolean value, final boolean allowNull,
        @NonNull final ClassLoggerApi logger, @NonNull final String method, @NonNull final String parameter)
    {
        return isNullAllowed(value, allowNull, logger, method, parameter) ? null : value;
    }

    /**
     * Rejects NaN and the infinities.
     */
    @Nullable
    public static Double sanitizeDoubleParameter(@Nullable final Double value, final boolean allowNull,
        @NonNull final ClassLoggerApi logger, @NonNull final String method, @NonNull final String parameter)
    {
        if (isNullAllowed(value, allowNull, logger, method, parameter)) {
            return null;
        }
        // The value is non-null here, so these unboxing calls cannot throw.
        if (value.isNaN() || value.isInfinite()) {
            logger.warnInvalidParameter(method, parameter, "not a finite number");
            return null;
        }
        return value;
    }

    /**
     * Dates, like booleans, are checked only against the null rule.
     */
    @Nullable
    public static Date sanitizeDateParameter(@Nullable final Date value, final boolean allowNull,
        @NonNull final ClassLoggerApi logger, @NonNull final String method, @NonNull final String parameter)
    {
        return isNullAllowed(value, allowNull, logger, method, parameter) ? null : value;
    }

    @Nullable
    public static Uri sanitizeUriParameter(@Nullable final Uri value, final boolean allowNull,
        @NonNull final ClassLoggerApi logger, @NonNull final String method, @NonNull final String parameter)
    {
        if (isNullAllowed(value, allowNull, logger, method, parameter)) {
            return null;
        }
        // Whether a Uri is valid is decided entirely by ObjectUtil.isUriValid.
        if (!ObjectUtil.isUriValid(value)) {
            logger.warnInvalidParameter(method, parameter, "not a valid uri");
            return null;
        }
        return value;
    }

    /**
     * A copy of the object without its entries whose keys are blank or longer than
     * maxKeyLength; rejected when it has more than maxLength entries.
     */
    @Nullable
    public static JsonObjectApi sanitizeJsonObjectParameter(@Nullable final JsonObjectApi value, final int maxLength,
        final boolean allowNull, final int maxKeyLength,
        @NonNull final ClassLoggerApi logger, @NonNull final String method, @NonNull final String parameter)
    {
        if (isNullAllowed(value, allowNull, logger, method, parameter)) {
            return null;
        }
        // The entry count is checked before any keys are filtered. An object with 12 entries and
        // maxLength 10 is rejected even if 3 of its keys would later be dropped.
        if (maxLength > 0 && value.length() > maxLength) {
            logger.warnInvalidParameter(method, parameter, "more than " + maxLength + " entries");
            return null;
        }
        final JsonObjectApi result = value.copy();
        for (final String key : value.keys()) {
            // A key is dropped when it is blank or, with maxKeyLength above zero, longer than
            // that. Each dropped key gets its own warning.
            if (TextUtil.isNullOrBlank(key) || (maxKeyLength > 0 && key.length() > maxKeyLength)) {
                logger.warnInvalidParameter(method, parameter, "key " + key + " left out");
                result.remove(key);
            }
        }
        return result;
    }

    /**
     * The array without its null or blank elements (unless allowNullElements) and those longer
     * than maxElementLength; rejected when it has more than maxLength elements.
     */
    @Nullable
    public static String[] sanitizeStringArrayParameter(@Nullable final String[] value, final int maxLength,
        final boolean allowNull, final int maxElementLength, final boolean allowNullElements,
        @NonNull final ClassLoggerApi logger, @NonNull final String method, @NonNull final String parameter)
    {
        if (isNullAllowed(value, allowNull, logger, method, parameter)) {
            return null;
        }
        // The element count is checked against the unfiltered length, before any elements are
        // dropped.
        if (maxLength > 0 && value.length > maxLength) {
            logger.warnInvalidParameter(method, parameter, "more than " + maxLength + " elements");
            return null;
        }
        final List<String> result = new ArrayList<>();
        for (final String element : value) {
            // A null element is kept exactly when allowNullElements is set. A non-null element
            // must be non-blank and, if maxElementLength is above zero, no longer than that.
            // Example: ["a", " ", null] with allowNullElements false gives ["a"] and two warnings.
            if (element == null ? allowNullElements
                : !TextUtil.isNullOrBlank(element) && (maxElementLength <= 0 || element.length() <= maxElementLength)) {
                result.add(element);
            } else {
                logger.warnInvalidParameter(method, parameter, "element " + element + " left out");
            }
        }
        // The result keeps input order and may be shorter, even empty, but is never null once the
        // checks above pass.
        return result.toArray(new String[0]);
    }
}
