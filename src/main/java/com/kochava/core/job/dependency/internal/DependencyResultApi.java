package com.kochava.core.job.dependency.internal;

public interface DependencyResultApi
{
    boolean isMet();

    /**
     * For a dependency not met: when to update it again; 0 for the next evaluation.
     */
    long getDelayMillis();
}
