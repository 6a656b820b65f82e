package com.kochava.measurement.base.session.internal;

/**
 * Receives the Activity active state changes from listeners added through
 * SessionManagerApi.addChangedListener.
 */
public interface SessionManagerChangedListener
{
    /**
     * Called when an Activity resumes or pauses.
     *
     * @param isActive True if the Activity is resuming and in an active state. False if pausing.
     */
    void onActivityActiveChanged(boolean isActive);
}
