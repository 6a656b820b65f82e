package com.kochava.core.job.internal;

import androidx.annotation.NonNull;

/**
 * A job, dependency or group that the job manager holds.
 */
public interface JobItemApi<P extends JobHostParameters>
{
    @NonNull
    String getId();
}
