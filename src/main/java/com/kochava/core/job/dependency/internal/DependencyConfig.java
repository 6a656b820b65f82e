/*
 * Holds the met state a dependency starts with, read once in Dependency.initializeItem before any
 * update; with the constructor private, the two factories are the only way to build one.
 */
package com.kochava.core.job.dependency.internal;

import androidx.annotation.NonNull;

public final class DependencyConfig implements DependencyConfigApi
{
    private final boolean defaultMet;

    private DependencyConfig(final boolean defaultMet) {
        this.defaultMet = defaultMet;
    }

    @NonNull
    public static DependencyConfigApi buildDefaultMet() {
        return new DependencyConfig(true);
    }

    @NonNull
    public static DependencyConfigApi buildDefaultNotMet() {
        return new DependencyConfig(false);
    }

    @Override
    public boolean isDefaultMet() {
        return defaultMet;
    }
}
