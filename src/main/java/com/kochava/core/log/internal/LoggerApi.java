package com.kochava.core.log.internal;

import androidx.annotation.NonNull;

public interface LoggerApi
{
    @NonNull
    ClassLoggerApi buildClassLogger(@NonNull String moduleName, @NonNull String className);

    /**
     * The lowest android.util.Log priority that is logged; Log.ASSERT logs nothing.
     */
    int getLogLevel();

    void setLogLevel(int level);

    /**
     * Back to the default level, Log.INFO.
     */
    void reset();
}
