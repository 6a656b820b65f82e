package com.kochava.core.network.internal;

public interface NetworkValidateResultApi
{
    boolean isSuccess();

    boolean isRetryAllowed();

    /**
     * How long to wait before the next attempt; -1 for no wait.
     */
    long getRetryDelayMillis();
}
