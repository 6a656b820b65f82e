/*
 * Marker type for dependencies queued as job items; it adds no members.
 */
package com.kochava.core.job.dependency.internal;

import com.kochava.core.job.internal.JobHostParameters;
import com.kochava.core.job.internal.JobItemApi;

public interface DependencyApi<P extends JobHostParameters> extends JobItemApi<P>
{
}
