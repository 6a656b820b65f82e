/*
 * Marker type for groups queued as job items; it adds no members.
 */
package com.kochava.core.job.group.internal;

import com.kochava.core.job.internal.JobHostParameters;
import com.kochava.core.job.internal.JobItemApi;

public interface GroupApi<P extends JobHostParameters> extends JobItemApi<P>
{
}
