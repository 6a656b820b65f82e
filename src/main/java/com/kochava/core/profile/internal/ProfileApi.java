package com.kochava.core.profile.internal;

import androidx.annotation.NonNull;

public interface ProfileApi
{
    /**
     * Loads the profile off the caller's thread, then tells the listener on that thread.
     */
    void load(@NonNull ProfileLoadedListener listener);

    /**
     * With clearData, the stored data is deleted.
     */
    void shutdown(boolean clearData);
}
