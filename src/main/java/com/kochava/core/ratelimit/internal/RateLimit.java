/*
 * Decides whether an attempt may happen now, from the configured window and the time of the last
 * allowed attempt. Each allowed call to status records that time, so checking and counting happen
 * in one synchronized step.
 */
package com.kochava.core.ratelimit.internal;

import androidx.annotation.NonNull;

import com.kochava.core.util.internal.TimeUtil;

/**
 * Allows one attempt per window.
 */
public final class RateLimit implements RateLimitApi
{
    private long windowLengthMillis = 0;
    /**
     * Stays -1 until the first attempt is allowed, and status reads that as an endless gap.
     */
    private long lastAttemptMillis = -1;

    private RateLimit() {
    }

    @NonNull
    public static RateLimitApi build() {
        return new RateLimit();
    }

    @Override
    public synchronized void setWindowLengthMillis(final long windowLengthMillis) {
        this.windowLengthMillis = windowLengthMillis;
    }

    @Override
    public synchronized boolean isRateUnlimited() {
        return windowLengthMillis == 0;
    }

    @NonNull
    @Override
    public synchronized RateLimitAttemptApi status() {
        // A negative window blocks every attempt, now and later, so no delay is offered.
        if (windowLengthMillis < 0) {
            return new Attempt(false, false, 0);
        }
        final long now = TimeUtil.realtimeMillis();
        final long elapsed = lastAttemptMillis < 0 ? Long.MAX_VALUE : now - lastAttemptMillis;
        if (elapsed >= windowLengthMillis) {
            lastAttemptMillis = now;
            return new Attempt(true, true, 0);
        }
        // Example: window 1000, last attempt at 5000 and now 5400 give elapsed 400, so the attempt
        // is refused with a delay of 600 and the recorded time stays at 5000.
        return new Attempt(false, true, windowLengthMillis - elapsed);
    }

    private static final class Attempt implements RateLimitAttemptApi
    {
        private final boolean allowed;
        private final boolean allowedAfterDelay;
        private final long delayMillis;

        Attempt(final boolean allowed, final boolean allowedAfterDelay, final long delayMillis) {
            this.allowed = allowed;
            this.allowedAfterDelay = allowedAfterDelay;
            this.delayMillis = delayMillis;
        }

        @Override
        public boolean isAttemptAllowed() {
            return allowed;
        }

        @Override
        public boolean isAttemptAfterDelayAllowed() {
            return allowedAfterDelay;
        }

        @Override
        public long getAttemptDelayMillis() {
            return delayMillis;
        }
    }
}
