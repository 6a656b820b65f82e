/*
 * Reads the wall clock and the boot clock. Converts between milliseconds, whole seconds and
 * three-decimal second strings, and formats dates as UTC ISO 8601.
 */
package com.kochava.core.util.internal;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtil
{
    private TimeUtil() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds since boot, sleep included; it does not jump when the clock is set.
     */
    public static long realtimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    public static long millisToSeconds(final long millis) {
        // Integer division truncates toward zero: 1999 ms gives 1 s, and -1500 ms gives -1 s.
        return millis / 1000;
    }

    /**
     * Seconds with three decimals, such as "1.500".
     */
    @NonNull
    public static String millisToSecondsDecimal(final long millis) {
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        return String.format(Locale.US, "%.3f", millis / 1000.0);
    }

    public static long secondsDecimalToMillis(final double seconds) {
        // Rounds to the nearest millisecond: 1.5 gives 1500, and 0.0004 gives 0.
        return Math.round(seconds * 1000.0);
    }

    @NonNull
    public static String timeSecondsDecimalSinceTimeMillis(final long timeMillis) {
        // Uses the wall clock, so if the clock is set back between the two readings the result can
        // be negative.
        return millisToSecondsDecimal(currentTimeMillis() - timeMillis);
    }

    /**
     * UTC, with milliseconds: "2024-05-01T10:00:00.000Z".
     */
    @NonNull
    public static String formatDateIso8601(@NonNull final Date date) {
        // SimpleDateFormat is not thread-safe, so a new formatter is built on each call rather
        // than shared.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The literal 'Z' in the pattern is correct only because the zone is set to UTC here.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
