/*
 * Carries a validator's verdict: whether an attempt succeeded, whether another may follow and how
 * long to wait first. Three factories cover the allowed combinations, and the private constructor
 * rules out any other.
 */
package com.kochava.core.network.internal;

import androidx.annotation.NonNull;

/**
 * A validator's verdict on one attempt's response.
 */
public final class NetworkValidateResult implements NetworkValidateResultApi
{
    private final boolean success;
    private final boolean retryAllowed;
    private final long retryDelayMillis;

    private NetworkValidateResult(final boolean success, final boolean retryAllowed, final long retryDelayMillis) {
        this.success = success;
        this.retryAllowed = retryAllowed;
        this.retryDelayMillis = retryDelayMillis;
    }

    @NonNull
    public static NetworkValidateResultApi buildSuccess() {
        // A success never asks for a retry, so retryAllowed is false and the delay is -1.
        return new NetworkValidateResult(true, false, -1);
    }

    /**
     * A failure that another attempt may mend, at once.
     */
    @NonNull
    public static NetworkValidateResultApi buildFailure() {
        return new NetworkValidateResult(false, true, -1);
    }

    /**
     * A failure that may be retried after the delay.
     */
    @NonNull
    public static NetworkValidateResultApi buildFailureRetryWithDelay(final long retryDelayMillis) {
        // The delay is stored as given, with no check; passing -1 gives the same result as
        // buildFailure.
        return new NetworkValidateResult(false, true, retryDelayMillis);
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public boolean isRetryAllowed() {
        return retryAllowed;
    }

    @Override
    public long getRetryDelayMillis() {
        return retryDelayMillis;
    }
}
