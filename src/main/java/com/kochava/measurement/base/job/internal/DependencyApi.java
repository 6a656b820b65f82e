package com.kochava.measurement.base.job.internal;

import androidx.annotation.Keep;

/**
 * @exclude
 */
@Keep
@SuppressWarnings("unused")
public interface DependencyApi
        extends com.kochava.core.job.dependency.internal.DependencyApi<JobParams>, JobItemApi {
}
