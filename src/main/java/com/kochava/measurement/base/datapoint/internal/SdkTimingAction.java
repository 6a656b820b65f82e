package com.kochava.measurement.base.datapoint.internal;

import androidx.annotation.NonNull;

/**
 * Milestones of the SDK's start, recorded in the timing data point under their keys.
 */
public enum SdkTimingAction
{
    ConfigStarted("cs"),
    ConfigCompleted("cc"),
    HostSleepDisabled("hs"),
    PrivacySleepDisabled("ps"),
    ConsentUnrestricted("cu");

    @NonNull
    public final String key;

    SdkTimingAction(@NonNull final String keyArg)
    {
        key = keyArg;
    }
}
