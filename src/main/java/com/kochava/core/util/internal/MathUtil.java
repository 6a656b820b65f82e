/*
 * Clamps a long into a range; for example, clamp(15, 0, 10) is 10, and if minimum exceeds maximum,
 * minimum wins.
 */
package com.kochava.core.util.internal;

public final class MathUtil
{
    private MathUtil() {
    }

    public static long clamp(final long value, final long minimum, final long maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
