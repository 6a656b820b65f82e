/*
 * Called after a profile's load task has run and released waiting accessors.
 */
package com.kochava.core.profile.internal;

public interface ProfileLoadedListener
{
    void onProfileLoaded();
}
