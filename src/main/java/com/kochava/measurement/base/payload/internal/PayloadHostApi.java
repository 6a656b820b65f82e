/*
 * Read-only view of a host's last success and failure times, the status derived from them, and its
 * JSON form.
 */
package com.kochava.measurement.base.payload.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

public interface PayloadHostApi
{
    long getFailingTimeMillis();

    @NonNull
    String getHost();

    long getLastUsedTimeMillis();

    long getWorkingTimeMillis();

    boolean isStatusKnown();

    boolean isStatusWorking();

    @NonNull
    JsonObjectApi toJson();
}
