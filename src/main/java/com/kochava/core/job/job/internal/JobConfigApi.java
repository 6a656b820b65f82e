package com.kochava.core.job.job.internal;

public interface JobConfigApi
{
    /**
     * How long a run may take; 0 for no limit.
     */
    long getTimeoutMillis();
}
