package com.kochava.measurement.base.session.internal;

import androidx.annotation.NonNull;

/**
 * Handles session data capture and analysis.
 * <p>
 * Captures diagnostic data about application activity. Records active state duration.
 */
public interface SessionManagerApi
{
    /**
     * Adds a listener for changes to how the Activity state has changed.
     *
     * @param listener The SessionManagerChangedListener to alert when state has changed.
     */
    void addChangedListener(@NonNull SessionManagerChangedListener listener);

    /**
     * Returns the total number of times the state has transitioned to active state.
     *
     * @return The total number of times the state has transitioned to active state.
     */
    int getStateActiveCount();

    /**
     * If currently in a active state, returns the time that it has been in active state since.
     *
     * @return The time that we were in active state since.
     */
    long getStateActiveStartTimeMillis();

    /**
     * Returns the uptime in milliseconds.
     *
     * @return The uptime in milliseconds.
     */
    long getUptimeMillis();

    /**
     * Returns true if currently in active state.
     *
     * @return Returns the active state.
     */
    boolean isStateActive();

    /**
     * Returns true if currently in backgrounded state.
     *
     * @return Returns the backgrounded state.
     */
    boolean isStateBackgrounded();

    /**
     * Called when an Activity resumes or pauses.
     *
     * @param isActive True if the Activity is resuming and in an active state. False if pausing.
     */
    void onActivityActiveChanged(boolean isActive);

    /**
     * Shuts down this instance.
     */
    void shutdown();

    /**
     * Starts this instance.
     */
    void start();
}
