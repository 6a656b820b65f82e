package com.kochava.measurement.base.profile.internal;

/**
 * Sub API of a profile.
 */
public interface ProfileSubApi {
    /**
     * Loads the stored state of the profile.
     */
    void load();

    /**
     * Shuts the profile down.
     *
     * @param isReusable True if the internals will be reused.
     */
    void shutdown(boolean isReusable);
}
