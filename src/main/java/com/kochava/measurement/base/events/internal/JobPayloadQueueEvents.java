/*
 * Runs a persistent job on the IO task queue that sends what is in the profile's event queue
 * through the shared payload queue helper, passing it a running attempt number. When the job
 * initializes it registers itself as a listener on that same queue, so later additions to the
 * queue call back into onPayloadQueueChanged. doPreAction resets the attempt number to 1. Each
 * doAction raises it when the helper's first result flag is true. isActionComplete reports the job
 * done once the event queue length reaches zero.
 */
package com.kochava.measurement.base.events.internal;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.storage.queue.internal.StorageQueueChangedAction;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.payload.internal.JobPayloadQueueUtil;
import com.kochava.measurement.base.payload.internal.PayloadQueueApi;
import com.kochava.measurement.base.payload.internal.PayloadQueueChangedListener;

import java.util.Arrays;

public final class JobPayloadQueueEvents
        extends Job<Void>
        implements PayloadQueueChangedListener
{
	@NonNull
	public static final String id = Jobs.JobPayloadQueueEvents;
	
	@NonNull
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);
	
	/**
	 * Attempt number handed to the send helper; it starts at 1, is reset to 1 in doPreAction and
	 * goes up by one after each doAction whose helper result flag is true, so successive tries
	 * within one run get 1, 2, 3 and so on.
	 */
	public int attemptCount = 1;
	
	private JobPayloadQueueEvents()
	{
		// The dependency list names the click and identity link tracking waits and the click and
		// identity link queue jobs, so those gate this job.
		super("Base",
		      Jobs.CategoryQueues,
		      id,
		      "",
		      Arrays.asList(
				      Jobs.DependencyClickTrackingWait,
				      Jobs.DependencyIdentityLinkTrackingWait,
				      Jobs.JobPayloadQueueClicks,
				      Jobs.JobPayloadQueueIdentityLinks,
				      Jobs.GroupQueuesBase),
		      JobType.Persistent,
		      TaskQueue.IO,
		      logger);
	}
	
	@NonNull
	public static JobApi build()
	{
		return new JobPayloadQueueEvents();
	}
	
	@Override
	public void onPayloadQueueChanged(
			@NonNull final PayloadQueueApi queue,
			@NonNull final StorageQueueChangedAction action)
	{
		// Only an Add reaches updateAll; every other action returns here without touching the job.
		switch ( action ) {
			case Add: {
				break;
			}
			
			default: {
				return;
			}
		}
		
		updateAll();
	}
	
	@Override
	protected @NonNull JobResultApi<Void> doAction(
			@NonNull final JobParams jobParams,
			@NonNull final JobAction jobAction)
	{
		// The helper reads the event queue passed here; its first element decides whether to bump
		// the counter and its second is returned unchanged as this action's result.
		final Pair<Boolean, JobResultApi<Void>> result = JobPayloadQueueUtil.sendPayload(
				logger,
				attemptCount,
				jobParams,
				jobParams.profile.eventQueue());
		
		if ( result.first ) {
			++attemptCount;
		}
		
		return result.second;
	}
	
	@Override
	protected void doPreAction(@NonNull final JobParams jobParams)
	{
		attemptCount = 1;
	}
	
	@Override
	protected @NonNull JobConfigApi initialize(@NonNull final JobParams jobParams)
	{
		// Registers on the same queue that doAction sends from and that isActionComplete measures,
		// so change callbacks and completion checks refer to one queue.
		jobParams.profile.eventQueue().addQueueChangedListener(this);
		
		return JobConfig.build();
	}
	
	@Override
	protected boolean isActionComplete(@NonNull final JobParams jobParams)
	{
		// Length zero means nothing is left to send; any positive length keeps the action pending.
		return jobParams.profile.eventQueue().length() == 0;
	}
	
	@Override
	protected void doPostAction(
			@NonNull final JobParams jobParams,
			@Nullable final Void result,
			final boolean success,
			final boolean actionFinished)
	{
	}
}
