package com.kochava.core.network.internal;

import androidx.annotation.NonNull;

public interface NetworkRequestApi
{
    void setFollowRedirects(boolean followRedirects);

    /**
     * Sends the request until the validator accepts an answer or maxAttempts are used.
     */
    @NonNull
    NetworkResponseApi transmit(int maxAttempts, @NonNull NetworkValidateListener validator);
}
