package com.kochava.measurement.base.job.internal;

import androidx.annotation.Keep;

/**
 * @exclude
 */
@Keep
public interface JobItemApi
        extends com.kochava.core.job.internal.JobItemApi<JobParams> {
}
