package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.config.CompletedConfigListener;
import com.kochava.measurement.base.config.Config;
import com.kochava.measurement.base.config.ConfigApi;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.Arrays;

/**
 * Job to notify a completed config to a {@link CompletedConfigListener}.
 */
public final class JobConfigNotifyCompleted
		extends Job<Void>
{
	@NonNull public static final String id = Jobs.JobConfigNotifyCompleted;
	
	@NonNull private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", JobConfigNotifyCompleted.id);
	
	@Nullable public final CompletedConfigListener completedConfigListener;
	
	/**
	 * 0 means never notified. 0 is never greater than a received time of 0 or more, so the job
	 * stays incomplete until the first notification.
	 */
	private long notifiedTimeMillis = 0;
	
	private JobConfigNotifyCompleted(@Nullable final CompletedConfigListener completedConfigListener)
	{
		// Depends on JobConfig, so it runs after a config has been received.
		super("Base", Jobs.CategoryConfig, JobConfigNotifyCompleted.id, "", Arrays.asList(Jobs.JobConfig), JobType.Persistent, TaskQueue.IO, logger);
		
		this.completedConfigListener = completedConfigListener;
	}
	
	/**
	 * Notify the completed config listener if it has been set.
	 */
	private void notifyCompletedListener(@NonNull final TaskManagerApi taskManager, @NonNull final ConfigResponseApi configResponse)
	{
		// Local copy so the posted lambda captures a fixed non-null reference after the null
		// check.
		final CompletedConfigListener completedConfigListener = this.completedConfigListener;
		
		if (completedConfigListener == null) {
			return;
		}
		
		// The listener value is built on the worker thread, so the UI-thread runnable only
		// delivers it.
		final ConfigApi configApi = Config.build(configResponse.getPrivacy().getIntelligentConsent().isGdprApplies());
		
		// UI listener must come from the UI thread.
		taskManager.runOnUiThread(() -> {
			logger.trace("Notifying the config completed listener");
			completedConfigListener.onCompletedConfig(configApi);
		});
	}
	
	/**
	 * Builds the job with all necessary parameters.
	 *
	 * @return The new job object.
	 */
	@NonNull
	static public JobApi build(@Nullable final CompletedConfigListener completedConfigListener)
	{
		return new JobConfigNotifyCompleted(completedConfigListener);
	}
	
	/**
	 * Config complete job specific action.
	 *
	 * @param params Job params.
	 * @param jobAction The action that this job should perform.
	 * @return The job result indicating success, failure, and any retry logic.
	 */
	@Override
	@WorkerThread
	protected @NonNull JobResultApi<Void> doAction(@NonNull final JobParams params,
												   @NonNull final JobAction jobAction)
	{
		return JobResult.buildComplete();
	}
	
	/**
	 * Handle job completion or retry.
	 *
	 * @param params Job params.
	 * @param data Data from the action.
	 * @param jobSuccess True if the action was successful.
	 * @param jobFinished True if the job has finished processing the action.
	 */
	@Override
	@WorkerThread
	protected void doPostAction(@NonNull final JobParams params,
								@Nullable final Void data,
								final boolean jobSuccess,
								final boolean jobFinished)
	{
		// Failure leaves notifiedTimeMillis unchanged, so isActionComplete stays false.
		if (!jobSuccess) {
			return;
		}
		
		notifyCompletedListener(params.instanceState.getTaskManager(), params.profile.config().getResponse());
		
		// Stamped when the callback is posted, not when it runs. It is also stamped when there is
		// no listener, so the job still counts as complete.
		notifiedTimeMillis = TimeUtil.currentTimeMillis();
	}
	
	/**
	 * Handle job processing preparation.
	 *
	 * @param jobParams Job params.
	 */
	@WorkerThread
	@Override
	protected void doPreAction(@NonNull JobParams jobParams)
	{
	
	}

    /**
     * Config complete job execution rules.
     *
     * @param params Job params.
     * @return Job execution configuration based on applicable logic.
     */
    @Override
    @WorkerThread
    protected @NonNull
    JobConfigApi initialize(@NonNull final JobParams params)
    {
        return com.kochava.core.job.job.internal.JobConfig.build();
    }
	
	/**
	 * Check job completion success conditions.
	 *
	 * @param params Job params.
	 * @return True if the job has been completed with a successful status.
	 */
	@Override
	@WorkerThread
	protected boolean isActionComplete(@NonNull final JobParams params)
	{
		// Complete if the listener was notified after the latest config was received.
		return notifiedTimeMillis > params.profile.config().getReceivedTimeMillis();
	}
}
