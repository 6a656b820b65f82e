/*
 * Stores the app-level limit ad tracking flag passed to build. doAction compares the flag with the
 * value saved in the install profile and does nothing when they match. Otherwise it pushes the new
 * flag to the data point identifiers, saves it in the profile and records when it was changed. The
 * job has no initialize, pre-action or post-action work beyond a default JobConfig.
 */
package com.kochava.measurement.base.install.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.Arrays;

public final class JobSetAppLimitAdTracking
		extends Job<Void>
{
	public static final String id = Jobs.JobSetAppLimitAdTracking;
	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger( "Base", id );

	/**
	 * Requested flag, fixed when the job is built.
	 */
	public final boolean appLimitAdTracking;

	private JobSetAppLimitAdTracking( final boolean appLimitAdTracking ) {
		super( "Base", Jobs.CategoryPublicApiPriority2, id, "", Arrays.asList( Jobs.GroupPublicApiPriority2Start ), JobType.OneShot, TaskQueue.Worker, classLogger );
		this.appLimitAdTracking = appLimitAdTracking;
	}

	@NonNull
	public static JobApi build( final boolean appLimitAdTracking ) {
		return new JobSetAppLimitAdTracking( appLimitAdTracking );
	}

	@NonNull @Override
	protected JobResultApi<Void> doAction( @NonNull final JobParams jobParams, @NonNull final JobAction action ) {
		// Equal values end the job at once, so the updated time is not refreshed by a repeated
		// call with the same flag.
		if( jobParams.profile.install().isAppLimitAdTracking() == appLimitAdTracking ) {
			classLogger.trace( "App Limit Ad Tracking value did not change, ignoring" );
			return JobResult.buildComplete();
		}

		// The data point identifiers are updated before the profile, so both hold the new flag
		// once doAction returns.
		jobParams.dataPointManager.getDataPointIdentifiers().setAppLimitAdTracking( appLimitAdTracking );

		jobParams.profile.install().setAppLimitAdTracking( appLimitAdTracking );
		// The timestamp is written only on a real change. Setting true and then true again records
		// the time of the first call only.
		jobParams.profile.install().setAppLimitAdTrackingUpdatedTimeMillis( TimeUtil.currentTimeMillis() );

		return JobResult.buildComplete();
	}

	@NonNull @Override
	protected JobConfigApi initialize( @NonNull final JobParams jobParams ) {
		return JobConfig.build();
	}

	@Override protected void doPostAction( @NonNull final JobParams jobParams, final Void payload, final boolean didActionRun, final boolean didActionTimeout ) {}

	@Override protected void doPreAction( @NonNull final JobParams jobParams ) {}

	@Override protected boolean isActionComplete( @NonNull final JobParams jobParams ) {
		// Always false, whatever the profile contains.
		return false;
	}
}
