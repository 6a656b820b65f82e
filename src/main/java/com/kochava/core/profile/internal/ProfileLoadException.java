package com.kochava.core.profile.internal;

import androidx.annotation.NonNull;

/**
 * The profile did not finish loading in time.
 */
public final class ProfileLoadException extends RuntimeException
{
    public ProfileLoadException(@NonNull final String message) {
        super(message);
    }
}
