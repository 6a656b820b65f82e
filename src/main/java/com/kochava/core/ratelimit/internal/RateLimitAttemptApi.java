package com.kochava.core.ratelimit.internal;

public interface RateLimitAttemptApi
{
    boolean isAttemptAllowed();

    /**
     * Whether an attempt will be allowed after the delay.
     */
    boolean isAttemptAfterDelayAllowed();

    long getAttemptDelayMillis();
}
