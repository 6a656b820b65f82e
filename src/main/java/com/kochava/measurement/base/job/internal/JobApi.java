package com.kochava.measurement.base.job.internal;

import androidx.annotation.Keep;

/**
 * @exclude
 */
@Keep
@SuppressWarnings("unused")
public interface JobApi
        extends com.kochava.core.job.job.internal.JobApi<JobParams>, JobItemApi {
}
