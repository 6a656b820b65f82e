/*
 * Receives each throwable a guarded task raises, with the thread that ran it.
 */
package com.kochava.core.task.manager.internal;

import androidx.annotation.NonNull;

public interface UncaughtExceptionHandler
{
    void onUncaughtException(@NonNull Thread thread, @NonNull Throwable throwable);
}
