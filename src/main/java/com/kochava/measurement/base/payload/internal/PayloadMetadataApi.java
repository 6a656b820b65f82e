package com.kochava.measurement.base.payload.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Describes a payload's type, request method and activation bookkeeping. Creation times, start
 * count and uptime follow the payload itself and survive restarts through toJson.
 * getStateActiveCount is per process. Readers must not mix the two scopes when deciding whether to
 * send.
 */
public interface PayloadMetadataApi
{
    /**
     * Get the number of total times that evaluated to a true start state.
     * This value will only increase if a transition occurs and it transitions to an active state.
     * This is the count since the creation of the payload, not since the application lifecycle.
     *
     * @return The true start state count.
     */
    long getCreationStartCount();

    /**
     * Get the start time of the last instance of the active state.
     *
     * @return The start time of the active state.
     */
    long getCreationStartTimeMillis();

    /**
     * Gets the first time this active state was started. This is the time the payload was created.
     *
     * @return The time when the state became active.
     */
    long getCreationTimeMillis();

    /**
     * Gets the payload method to use. This is either a POST or GET request.
     *
     * @return The type of request method to use.
     */
    @NonNull
    PayloadMethod getPayloadMethod();

    /**
     * Gets the type of payload being sent.
     *
     * @return The type of payload.
     */
    @NonNull
    PayloadType getPayloadType();

    /**
     * Gets the active state count.
     * This is equal to the number of times {@link #isStateActive()} has returned true since the start of the application.
     *
     * @return The current active state count for this process.
     */
    int getStateActiveCount();

    /**
     * @return The total amount of time that was spent in an active state.
     * This value is not constrained to any process lifecycle. It is the raw uptime.
     */
    long getUptimeMillis();

    /**
     * @return True if the state will be considered active and allow the initialization to begin.
     */
    boolean isStateActive();

    /**
     * @return The object as a json.
     */
    @NonNull
    JsonObjectApi toJson();
}
