package com.kochava.measurement.base.job.internal;

import androidx.annotation.Keep;

/**
 * @exclude
 */
@Keep
@SuppressWarnings("unused")
public interface GroupApi
        extends com.kochava.core.job.group.internal.GroupApi<JobParams>, JobItemApi {
}
