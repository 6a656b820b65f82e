/*
 * Holds one volatile log level and builds ClassLogger instances, each carrying a "module/class"
 * tag. Every ClassLogger call funnels into the outer log method, which reads the current level at
 * call time, so setLogLevel or reset also takes effect for loggers already built. fromString and
 * fromLevel map between level names and android.util.Log priorities for configuration text.
 */
package com.kochava.core.log.internal;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Logs to logcat under "module/class" tags, at android.util.Log priorities from the level set.
 */
public final class Logger implements LoggerApi
{
    private static final int DEFAULT_LEVEL = Log.INFO;

    /**
     * volatile so that a level set on one thread is seen by log calls on others.
     */
    private volatile int level = DEFAULT_LEVEL;

    private Logger() {
    }

    @NonNull
    public static LoggerApi build() {
        return new Logger();
    }

    /**
     * A level's name (none, error, warn, info, debug, trace, in any case) to its priority; info
     * for any other name.
     */
    public static int fromString(@Nullable final String level) {
        // The name is trimmed and lowercased with Locale.US, so " WARN " gives Log.WARN; null, ""
        // and unknown names such as "verbose" give Log.INFO.
        switch (level == null ? "" : level.trim().toLowerCase(Locale.US)) {
            case "none": return Log.ASSERT;
            case "error": return Log.ERROR;
            case "warn": return Log.WARN;
            case "debug": return Log.DEBUG;
            case "trace": return Log.VERBOSE;
            default: return Log.INFO;
        }
    }

    @NonNull
    public static String fromLevel(final int level, final boolean upperCase) {
        final String name;
        switch (level) {
            case Log.ASSERT: name = "none"; break;
            case Log.ERROR: name = "error"; break;
            case Log.WARN: name = "warn"; break;
            case Log.DEBUG: name = "debug"; break;
            case Log.VERBOSE: name = "trace"; break;
            // Log.INFO and any unlisted number, such as 42, both become "info", so
            // fromString(fromLevel(42, false)) gives Log.INFO.
            default: name = "info"; break;
        }
        return upperCase ? name.toUpperCase(Locale.US) : name;
    }

    @NonNull
    @Override
    public ClassLoggerApi buildClassLogger(@NonNull final String moduleName, @NonNull final String className) {
        // Example: module "net" and class "Request" give the tag "net/Request".
        return new ClassLogger(moduleName + "/" + className);
    }

    @Override
    public int getLogLevel() {
        return level;
    }

    @Override
    public void setLogLevel(final int level) {
        this.level = level;
    }

    @Override
    public void reset() {
        level = DEFAULT_LEVEL;
    }

    private void log(final int priority, @NonNull final String tag, @Nullable final Object message) {
        // Log priorities rise from VERBOSE 2 to ASSERT 7. With level WARN (5), a debug call (3) is
        // dropped and an error call (6) is printed, and a level of ASSERT or above drops
        // everything.
        if (priority < level || level >= Log.ASSERT) {
            return;
        }
        // A Throwable prints with its full stack trace; anything else goes through String.valueOf,
        // so a null message prints "null".
        if (message instanceof Throwable) {
            Log.println(priority, tag, Log.getStackTraceString((Throwable) message));
        } else {
            Log.println(priority, tag, String.valueOf(message));
        }
    }

    /**
     * Non-static, so each instance reaches the enclosing Logger's level and log method.
     */
    private final class ClassLogger implements ClassLoggerApi
    {
        @NonNull
        private final String tag;

        ClassLogger(@NonNull final String tag) {
            this.tag = tag;
        }

        @Override
        public void trace(@Nullable final Object message) {
            log(Log.VERBOSE, tag, message);
        }

        @Override
        public void debug(@Nullable final Object message) {
            log(Log.DEBUG, tag, message);
        }

        @Override
        public void info(@Nullable final Object message) {
            log(Log.INFO, tag, message);
        }

        @Override
        public void warn(@Nullable final Object message) {
            log(Log.WARN, tag, message);
        }

        @Override
        public void error(@Nullable final Object message) {
            log(Log.ERROR, tag, message);
        }

        @Override
        public void debugDiagnostic(@NonNull final String message) {
            log(Log.DEBUG, tag, message);
        }

        @Override
        public void infoDiagnostic(@NonNull final String message) {
            log(Log.INFO, tag, message);
        }

        @Override
        public void warnInvalidParameter(@NonNull final String method, @NonNull final String parameter, @Nullable final String message) {
            log(Log.WARN, tag, invalidParameter(method, parameter, message));
        }

        @Override
        public void errorInvalidParameter(@NonNull final String method, @NonNull final String parameter, @Nullable final String message) {
            log(Log.ERROR, tag, invalidParameter(method, parameter, message));
        }

        @Override
        public void warnInvalidState(@NonNull final String method, @NonNull final String message) {
            log(Log.WARN, tag, method + ": invalid state, " + message);
        }

        @Override
        public void warnUnknownException(@NonNull final String method, @NonNull final Throwable throwable) {
            // String concatenation uses the throwable's toString, which gives the class and
            // message only, whereas warn(throwable) prints the stack trace.
            log(Log.WARN, tag, method + ": unknown exception, " + throwable);
        }

        @Override
        public void errorUnknownException(@NonNull final String method, @NonNull final Throwable throwable) {
            log(Log.ERROR, tag, method + ": unknown exception, " + throwable);
        }

        @NonNull
        private String invalidParameter(@NonNull final String method, @NonNull final String parameter, @Nullable final String message) {
            // Example: ("start", "id", "empty") gives "start: invalid parameter id, empty"; with a
            // null message it gives "start: invalid parameter id".
            return method + ": invalid parameter " + parameter + (message != null ? ", " + message : "");
        }
    }
}
