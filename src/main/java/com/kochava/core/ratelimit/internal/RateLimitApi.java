package com.kochava.core.ratelimit.internal;

import androidx.annotation.NonNull;

public interface RateLimitApi
{
    /**
     * The least time between two attempts: 0 for none, a negative value for no attempts at all.
     */
    void setWindowLengthMillis(long windowLengthMillis);

    boolean isRateUnlimited();

    /**
     * Whether an attempt is allowed now; an allowed attempt counts as made.
     */
    @NonNull
    RateLimitAttemptApi status();
}
