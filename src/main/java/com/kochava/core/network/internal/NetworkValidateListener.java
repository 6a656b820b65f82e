package com.kochava.core.network.internal;

import androidx.annotation.NonNull;

public interface NetworkValidateListener
{
    /**
     * Judges one attempt; isSuccess tells whether the server answered at all.
     */
    @NonNull
    NetworkValidateResultApi onValidate(int attempt, boolean isSuccess, @NonNull NetworkResponseApi response);
}
