package com.kochava.core.job.dependency.internal;

public interface DependencyConfigApi
{
    /**
     * Whether the dependency is met before its first update.
     */
    boolean isDefaultMet();
}
