/*
 * Holds the outcome of one network request as immutable values: whether the validator accepted it,
 * whether the server answered, retry advice, timing, status, body, headers and a log. Instances
 * come only from the two factories, since the constructor is private. build takes every value,
 * while buildFailure fills in an empty body and empty headers for attempts that produced nothing
 * to keep.
 */
package com.kochava.core.network.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonElement;
import com.kochava.core.json.internal.JsonElementApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

public final class NetworkResponse implements NetworkResponseApi
{
    private final boolean success;
    /**
     * Independent of success, and buildFailure still lets the caller set it, so a rejected attempt
     * can still be marked as one the server answered.
     */
    private final boolean responseValid;
    private final long startTimeMillis;
    private final long durationMillis;
    private final boolean retryAllowed;
    /**
     * A wait before the next attempt, passed through unchanged; NetworkValidateResult uses -1 for
     * no wait.
     */
    private final long retryDelayMillis;
    @NonNull private final JsonObjectApi log;
    private final int statusCode;
    @NonNull private final JsonElementApi data;
    @NonNull private final JsonObjectApi headers;

    private NetworkResponse(final boolean success, final boolean responseValid, final long startTimeMillis, final long durationMillis,
        final boolean retryAllowed, final long retryDelayMillis, @NonNull final JsonObjectApi log, final int statusCode,
        @NonNull final JsonElementApi data, @NonNull final JsonObjectApi headers)
    {
        this.success = success;
        this.responseValid = responseValid;
        this.startTimeMillis = startTimeMillis;
        this.durationMillis = durationMillis;
        this.retryAllowed = retryAllowed;
        this.retryDelayMillis = retryDelayMillis;
        this.log = log;
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }

    /**
     * Package-private, so only request code in this package builds a full response with a body and
     * headers.
     */
    @NonNull
    static NetworkResponseApi build(final boolean success, final boolean responseValid, final long startTimeMillis, final long durationMillis,
        final boolean retryAllowed, final long retryDelayMillis, @NonNull final JsonObjectApi log, final int statusCode,
        @NonNull final JsonElementApi data, @NonNull final JsonObjectApi headers)
    {
        return new NetworkResponse(success, responseValid, startTimeMillis, durationMillis, retryAllowed, retryDelayMillis, log,
            statusCode, data, headers);
    }

    @NonNull
    public static NetworkResponseApi buildFailure(final boolean responseValid, final long startTimeMillis, final long durationMillis,
        final boolean retryAllowed, final long retryDelayMillis, @NonNull final JsonObjectApi log, final int statusCode)
    {
        // Fixes success to false and supplies an empty-text body and a fresh empty headers object,
        // so getData and getHeaders still return non-null values after a failed attempt.
        return new NetworkResponse(false, responseValid, startTimeMillis, durationMillis, retryAllowed, retryDelayMillis, log,
            statusCode, JsonElement.fromString(""), JsonObject.build());
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public boolean isResponseValid() {
        return responseValid;
    }

    @Override
    public boolean isRetryAllowed() {
        return retryAllowed;
    }

    @Override
    public long getRetryDelayMillis() {
        return retryDelayMillis;
    }

    @Override
    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    @Override
    public long getDurationMillis() {
        return durationMillis;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @NonNull
    @Override
    public JsonElementApi getData() {
        return data;
    }

    @NonNull
    @Override
    public JsonObjectApi getHeaders() {
        return headers;
    }

    @NonNull
    @Override
    public JsonObjectApi getLog() {
        return log;
    }
}
