/*
 * Marker type for jobs passed to queueJob; it adds no members.
 */
package com.kochava.core.job.job.internal;

import com.kochava.core.job.internal.JobHostParameters;
import com.kochava.core.job.internal.JobItemApi;

public interface JobApi<P extends JobHostParameters> extends JobItemApi<P>
{
}
