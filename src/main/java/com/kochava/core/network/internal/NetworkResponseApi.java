package com.kochava.core.network.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonElementApi;
import com.kochava.core.json.internal.JsonObjectApi;

public interface NetworkResponseApi
{
    /**
     * The validator accepted the answer.
     */
    boolean isSuccess();

    /**
     * The server answered, so its host works.
     */
    boolean isResponseValid();

    boolean isRetryAllowed();

    long getRetryDelayMillis();

    long getStartTimeMillis();

    long getDurationMillis();

    int getStatusCode();

    /**
     * The body: JSON when it parses, else its text.
     */
    @NonNull
    JsonElementApi getData();

    /**
     * The headers, by lower-case name.
     */
    @NonNull
    JsonObjectApi getHeaders();

    @NonNull
    JsonObjectApi getLog();
}
