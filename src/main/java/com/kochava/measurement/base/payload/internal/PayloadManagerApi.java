package com.kochava.measurement.base.payload.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.module.internal.ModuleDetailsUrlApi;
import com.kochava.core.network.internal.NetworkResponseApi;

import java.util.List;

/**
 * Resolves endpoints from testing, config and module URL lists and sends payloads. After shutdown
 * the setters do nothing and transmit returns a non-retryable failure without sending. A failed
 * send marks its host failing. When another candidate URL is usable, the result asks for an
 * immediate retry; otherwise the retry flag and delay come from the response.
 */
public interface PayloadManagerApi
{
    /**
     * Adds a testing URL to use for transmit, ahead of the existing testing URLs.
     *
     * @param urlDetailsArg The URL information.
     */
    void appendTestingUrl(@NonNull final ModuleDetailsUrlApi urlDetailsArg);

    /**
     * Sets the URL(s) that originated from the config endpoint.
     *
     * @param configUrlsArg The list of Url(s).
     */
    void setConfigUrls(@NonNull final List<ModuleDetailsUrlApi> configUrlsArg);

    /**
     * Sets the URL(s) that originate from the modules.
     *
     * @param moduleUrlsArg The list of Url(s).
     */
    void setModuleUrls(@NonNull final List<ModuleDetailsUrlApi> moduleUrlsArg);

    /**
     * Sets the testing URL(s).
     */
    void setTestingUrls(@NonNull final List<ModuleDetailsUrlApi> testingUrlsArg);

    /**
     * Shutdown the class
     */
    void shutdown();

    /**
     * Finds the appropriate URL to use for the query params and transmits the payload.
     *
     * @param startTimeMillis   The SDK start time; the log gives the send times in seconds since it.
     * @param payloadArg        The payload to send.
     * @param contextArg        The application context.
     * @param maxAttemptsArg    The number of attempts for transmit.
     * @return The response from the attempt.
     */
    @NonNull
    @WorkerThread
    NetworkResponseApi transmit(final long startTimeMillis,
                                @NonNull final PayloadApi payloadArg,
                                @NonNull final Context contextArg,
                                final int maxAttemptsArg);
}
