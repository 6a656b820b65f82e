/*
 * Immutable config that Job.initialize returns; a timeout above 0 schedules a timeout on the job's
 * queue for each run, and build gives 0, no limit.
 */
package com.kochava.core.job.job.internal;

import androidx.annotation.NonNull;

public final class JobConfig implements JobConfigApi
{
    private final long timeoutMillis;

    private JobConfig(final long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @NonNull
    public static JobConfigApi build() {
        return new JobConfig(0);
    }

    @NonNull
    public static JobConfigApi buildWithTimeout(final long timeoutMillis) {
        return new JobConfig(timeoutMillis);
    }

    @Override
    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
