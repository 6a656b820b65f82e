package com.kochava.core.job.internal;

/**
 * What every job of a host gets; the host's start time.
 */
public class JobHostParameters
{
    public final long startTimeMillis;

    public JobHostParameters(final long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }
}
