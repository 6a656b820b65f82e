/*
 * Implements a dependency that starts met and holds its dependents back while identity links are
 * still queued, or until a tracking-wait window has passed since the last removal from that queue.
 * A backgrounded session satisfies it at once. When only the window is left, update returns not
 * met with the time remaining as a delay.
 */
package com.kochava.measurement.base.install.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyConfig;
import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResult;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.job.internal.Dependency;
import com.kochava.measurement.base.job.internal.DependencyApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

public final class DependencyIdentityLinkTrackingWait
        extends Dependency
{
	@NonNull
	public static final String id = Jobs.DependencyIdentityLinkTrackingWait;
	
	@NonNull
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);
	
	private DependencyIdentityLinkTrackingWait()
	{
		super("Base", Jobs.CategoryQueues, id, logger);
	}
	
	@NonNull
	public static DependencyApi build()
	{
		return new DependencyIdentityLinkTrackingWait();
	}
	
	@Override
	protected @NonNull DependencyConfigApi initialize(@NonNull final JobParams jobParams)
	{
		return DependencyConfig.buildDefaultMet();
	}
	
	@Override
	protected @NonNull DependencyResultApi update(@NonNull final JobParams jobParams)
	{
		// Checked first, so while backgrounded a non-empty queue or an open window has no effect.
		if ( jobParams.sessionManager.isStateBackgrounded() ) {
			return DependencyResult.buildMet();
		}
		
		// Any queued identity link keeps it unmet with no delay attached.
		if ( jobParams.profile.identityLinkQueue().length() > 0 ) {
			return DependencyResult.buildNotMet();
		}
		
		// Example: last removal at 10,000 ms and a tracking wait of 3,000 ms give endAtTime 13,000
		// ms.
		final long endAtTime = jobParams.profile.identityLinkQueue().getLastRemoveTimeMillis() +
		                       jobParams.profile.config()
		                                        .getResponse()
		                                        .getNetworking()
		                                        .getTrackingWaitMillis();
		
		final long currentTimeMillis = TimeUtil.currentTimeMillis();
		
		// Reaching endAtTime exactly counts as met.
		if ( currentTimeMillis >= endAtTime ) {
			return DependencyResult.buildMet();
		}
		
		// Continuing the example, a clock reading of 11,500 ms gives a delay of 1,500 ms. The
		// clock is read again here, so the delay is measured from this second reading.
		return DependencyResult.buildNotMetWithDelay(endAtTime - TimeUtil.currentTimeMillis());
	}
}
