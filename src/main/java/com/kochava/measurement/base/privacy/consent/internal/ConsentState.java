package com.kochava.measurement.base.privacy.consent.internal;

import androidx.annotation.NonNull;

/**
 * The user's answer to the intelligent consent prompt.
 */
public enum ConsentState
{
    NOT_ANSWERED("not_answered"),
    GRANTED("granted"),
    DECLINED("declined");

    @NonNull
    public final String key;

    ConsentState(@NonNull final String keyArg)
    {
        key = keyArg;
    }

    /**
     * Any other key is not answered.
     */
    @NonNull
    public static ConsentState fromKey(@NonNull final String keyArg)
    {
        for (final ConsentState item : values()) {
            if (item.key.equals(keyArg)) {
                return item;
            }
        }
        return NOT_ANSWERED;
    }
}
