/*
 * Logging for one class at five priorities, plus helpers that build fixed-shape messages for
 * diagnostics, bad parameters, bad state and unexpected exceptions.
 */
package com.kochava.core.log.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ClassLoggerApi
{
    void trace(@Nullable Object message);

    void debug(@Nullable Object message);

    void info(@Nullable Object message);

    void warn(@Nullable Object message);

    void error(@Nullable Object message);

    /**
     * Diagnostics: what an integrator wants to know about the SDK's state, logged at debug.
     */
    void debugDiagnostic(@NonNull String message);

    /**
     * Diagnostics logged at info.
     */
    void infoDiagnostic(@NonNull String message);

    /**
     * Logger renders this as "method: invalid parameter name, message" and leaves off the comma
     * part when message is null; the error form differs only in priority.
     */
    void warnInvalidParameter(@NonNull String method, @NonNull String parameter, @Nullable String message);

    void errorInvalidParameter(@NonNull String method, @NonNull String parameter, @Nullable String message);

    void warnInvalidState(@NonNull String method, @NonNull String message);

    void warnUnknownException(@NonNull String method, @NonNull Throwable throwable);

    void errorUnknownException(@NonNull String method, @NonNull Throwable throwable);
}
