/*
 * Answers a request for the install id as a one-shot job on the worker queue. doAction reads the
 * resolved install id from the main profile and returns it as the job's data. doPostAction then
 * passes that value to the caller's listener on the UI thread. There is no pre-action work, and
 * isActionComplete always reports false, so the lookup is never skipped as already done.
 */
package com.kochava.measurement.base.installid.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.measurement.base.installid.RetrievedInstallIdListener;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.Arrays;

public final class JobRetrieveInstallId
	extends Job<String>
{
	@NonNull
	public static final String id =
		Jobs.JobRetrieveInstallId;
	
	@NonNull
	private static final ClassLoggerApi logger =
		Logger.getInstance().buildClassLogger("Base", JobRetrieveInstallId.id);
	
	/**
	 * Set once from build and used only in doPostAction to deliver the id.
	 */
	@Nullable
	public final RetrievedInstallIdListener retrievedInstallIdListener;
	
	
	@NonNull
	public static JobApi build(@NonNull final RetrievedInstallIdListener retrievedInstallIdListener)
	{
		return new JobRetrieveInstallId(retrievedInstallIdListener);
	}
	
	private JobRetrieveInstallId(@NonNull final RetrievedInstallIdListener retrievedInstallIdListener)
	{
		// Placed in the priority-2 public API category with an empty description and a single
		// GroupPublicApiPriority2Start entry, run once on the worker queue.
		super(
			"Base",
			Jobs.CategoryPublicApiPriority2,
			JobRetrieveInstallId.id,
			"",
			Arrays.asList(
				Jobs.GroupPublicApiPriority2Start
			),
			JobType.OneShot,
			TaskQueue.Worker,
			JobRetrieveInstallId.logger
		);
		
		this.retrievedInstallIdListener = retrievedInstallIdListener;
	}
	
	@NonNull
	@Override
	protected JobConfigApi initialize(@NonNull final JobParams params)
	{
		return JobConfig.build();
	}
	
	@Override
	protected void doPreAction(@NonNull final JobParams params)
	{
	}
	
	@Override
	protected boolean isActionComplete(@NonNull final JobParams params)
	{
		return false;
	}
	
	@NonNull
	@Override
	protected JobResultApi<String> doAction(@NonNull final JobParams params, @NonNull final JobAction action)
	{
		// The id comes from the main profile's resolved value and is wrapped as complete data,
		// which is what doPostAction later receives.
		return JobResult.buildCompleteWithData(params.profile.main().getResolvedInstallId());
	}
	
	@Override
	protected void doPostAction(@NonNull final JobParams params, @Nullable final String data, final boolean isComplete, final boolean exceededTimeout)
	{
		// A null id means there is nothing to report, so the listener is not called at all.
		if (data == null) {
			return;
		}
		
		// Posting through the task manager's UI-thread runner keeps the promise that results
		// arrive on the main thread, whichever worker thread ran the job.
		params.instanceState.getTaskManager().runOnUiThread(() -> JobRetrieveInstallId.this.retrievedInstallIdListener.onRetrievedInstallId(data));
	}
}
