package com.kochava.measurement.base.profile.internal;

import com.kochava.core.storage.prefs.internal.StoragePrefsApi;

/**
 * The base class used for the profile sub implementations.
 */
abstract class ProfileSubBase
        implements ProfileSubApi {

    protected final StoragePrefsApi storagePrefs;

    ProfileSubBase(final StoragePrefsApi storagePrefs) {
        this.storagePrefs = storagePrefs;
    }

    /**
     * Loads the stored state of the profile.
     */
    protected abstract void loadProfile();

    /**
     * Shuts the profile down.
     *
     * @param isReusable True if the internals will be reused.
     */
    protected abstract void shutdownProfile(final boolean isReusable);

    @Override
    public final void load() {
        loadProfile();
    }

    @Override
    public final synchronized void shutdown(final boolean isReusable) {
        shutdownProfile(isReusable);
    }
}
