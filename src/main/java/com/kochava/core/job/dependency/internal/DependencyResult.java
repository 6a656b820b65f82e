/*
 * Immutable outcome of one Dependency.update: whether the condition holds and, when not, how long
 * Dependency.updateItem waits before asking for another evaluation.
 */
package com.kochava.core.job.dependency.internal;

import androidx.annotation.NonNull;

public final class DependencyResult implements DependencyResultApi
{
    private final boolean met;
    private final long delayMillis;

    private DependencyResult(final boolean met, final long delayMillis) {
        this.met = met;
        this.delayMillis = delayMillis;
    }

    @NonNull
    public static DependencyResultApi buildMet() {
        return new DependencyResult(true, 0);
    }

    @NonNull
    public static DependencyResultApi buildNotMet() {
        // A delay of 0 schedules no extra evaluation; the dependency is updated again only on the
        // next evaluation.
        return new DependencyResult(false, 0);
    }

    /**
     * Not met; the dependency is updated again after the delay.
     */
    @NonNull
    public static DependencyResultApi buildNotMetWithDelay(final long delayMillis) {
        // Dependency.updateItem schedules only for a delay above 0, so a delay of 0 or less acts
        // like buildNotMet.
        return new DependencyResult(false, delayMillis);
    }

    @Override
    public boolean isMet() {
        return met;
    }

    @Override
    public long getDelayMillis() {
        return delayMillis;
    }
}
