/*
 * Implements a dependency that starts met and, while the session is in the foreground, keeps its
 * dependents waiting until a tracking-wait window has passed since the install's recorded send
 * time. A backgrounded session satisfies it at once. Otherwise update compares the clock with the
 * window's end and returns either met or not met with the time remaining.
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

public final class DependencyInstallTrackingWait
        extends Dependency
{
	@NonNull
	public static final String id = Jobs.DependencyInstallTrackingWait;
	
	@NonNull
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);
	
	private DependencyInstallTrackingWait()
	{
		super("Base", Jobs.CategoryQueues, id, logger);
	}
	
	@NonNull
	public static DependencyApi build()
	{
		return new DependencyInstallTrackingWait();
	}
	
	@Override
	protected @NonNull DependencyConfigApi initialize(@NonNull final JobParams jobParams)
	{
		return DependencyConfig.buildDefaultMet();
	}
	
	@Override
	protected @NonNull DependencyResultApi update(@NonNull final JobParams jobParams)
	{
		// Checked first, so a backgrounded session skips the time window entirely.
		if ( jobParams.sessionManager.isStateBackgrounded() ) {
			return DependencyResult.buildMet();
		}
		
		// Example: install sent at 5,000 ms and a tracking wait of 2,000 ms give endAtTime 7,000
		// ms.
		final long endAtTime = jobParams.profile.install()
		                                        .getSentTimeMillis() + jobParams.profile.config()
		                                                                                .getResponse()
		                                                                                .getNetworking()
		                                                                                .getTrackingWaitMillis();
		
		final long currentTimeMillis = TimeUtil.currentTimeMillis();
		
		// Equality counts as met, so at exactly 7,000 ms dependents proceed.
		if ( currentTimeMillis >= endAtTime ) {
			return DependencyResult.buildMet();
		}
		
		// At 6,200 ms this yields a delay of 800 ms. The clock is read again here, so the delay is
		// measured from this second reading.
		return DependencyResult.buildNotMetWithDelay(endAtTime - TimeUtil.currentTimeMillis());
	}
}
