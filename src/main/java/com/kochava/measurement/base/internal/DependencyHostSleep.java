/*
 * Job dependency driven entirely by a hostSleep flag fixed at build time. When the flag is true,
 * the dependency starts not met and every update stays not met. When it is false, initialization
 * records a host-sleep-disabled timing action, and the dependency starts met and stays met on each
 * update.
 */
package com.kochava.measurement.base.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyConfig;
import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResult;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.measurement.base.datapoint.internal.SdkTimingAction;
import com.kochava.measurement.base.job.internal.Dependency;
import com.kochava.measurement.base.job.internal.DependencyApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

public final class DependencyHostSleep
	extends Dependency
{
	@NonNull
	public static final String id =
		Jobs.DependencyHostSleep;
	
	@NonNull
	private static final ClassLoggerApi logger =
		Logger.getInstance().buildClassLogger("Base", DependencyHostSleep.id);
	
	/**
	 * Final and never changed after build, so each instance keeps one fixed answer.
	 */
	public final boolean hostSleep;
	
	@NonNull
	public static DependencyApi build(final boolean hostSleep)
	{
		return new DependencyHostSleep(hostSleep);
	}
	
	private DependencyHostSleep(final boolean hostSleep)
	{
		super(
			"Base",
			Jobs.CategorySleep,
			DependencyHostSleep.id,
			DependencyHostSleep.logger
		);
		
		this.hostSleep = hostSleep;
	}
	
	@NonNull
	@Override
	protected DependencyConfigApi initialize(@NonNull final JobParams params)
	{
		if (this.hostSleep)
		{
			// A sleeping host blocks from the start; no timing action is recorded in this case.
			return DependencyConfig.buildDefaultNotMet();
		}
		
		// Only the disabled case appends the timing action, and it happens during initialization
		// rather than on each update.
		params.dataPointManager.appendSdkTimingAction(SdkTimingAction.HostSleepDisabled);
		return DependencyConfig.buildDefaultMet();
	}
	
	@NonNull
	@Override
	protected DependencyResultApi update(@NonNull final JobParams params)
	{
		// Mirrors initialize, so update never changes the met state of an instance.
		if (this.hostSleep) {
			return DependencyResult.buildNotMet();
		}
		
		return DependencyResult.buildMet();
	}
}
