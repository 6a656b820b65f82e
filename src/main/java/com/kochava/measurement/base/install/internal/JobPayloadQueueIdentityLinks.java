/*
 * Drains the profile's identity link payload queue. During initialize the job registers itself as
 * a listener on that queue, and each Add event calls the inherited updateAll. Each run passes the
 * queue to JobPayloadQueueUtil.sendPayload. The attemptCount field is shared between doPreAction,
 * which resets it, and doAction, which raises it. The job counts as complete only when the queue
 * is empty.
 */
package com.kochava.measurement.base.install.internal;

import android.util.Pair;

import androidx.annotation.NonNull;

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

public final class JobPayloadQueueIdentityLinks
		extends Job<Void>
		implements PayloadQueueChangedListener
{
	public static final String id = Jobs.JobPayloadQueueIdentityLinks;
	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger( "Base", id );

	/**
	 * Attempt number passed to sendPayload. It starts at 1 and goes back to 1 in doPreAction.
	 */
	public int attemptCount = 1;

	private JobPayloadQueueIdentityLinks() {
		super( "Base", Jobs.CategoryQueues, id, "", Arrays.asList( Jobs.GroupQueuesBase ),
			   JobType.Persistent, TaskQueue.IO, classLogger );
	}

	@NonNull
	public static JobApi build() {
		return new JobPayloadQueueIdentityLinks();
	}

	@Override
	public void onPayloadQueueChanged( @NonNull final PayloadQueueApi payloadQueue, @NonNull final StorageQueueChangedAction action ) {
		// Any action other than Add returns without calling updateAll, so only a newly added
		// payload starts work here.
		if( action != StorageQueueChangedAction.Add ) {
			return;
		}

		updateAll();
	}

	@NonNull @Override
	protected JobResultApi<Void> doAction( @NonNull final JobParams jobParams, @NonNull final JobAction action ) {
		final Pair<Boolean, JobResultApi<Void>> data = JobPayloadQueueUtil.sendPayload( classLogger, attemptCount, jobParams, jobParams.profile.identityLinkQueue() );

		// When sendPayload returns true as the first element, the counter grows. The next doAction
		// then sends with attempt 2, then 3, until doPreAction resets it.
		if( data.first ) {
			attemptCount++;
		}

		return data.second;
	}

	@Override protected void doPreAction( @NonNull final JobParams jobParams ) {
		attemptCount = 1;
	}

	@NonNull @Override
	protected JobConfigApi initialize( @NonNull final JobParams jobParams ) {
		// Registering on this profile's queue is what causes onPayloadQueueChanged to be called;
		// without it, added payloads would not trigger updateAll from here.
		jobParams.profile.identityLinkQueue().addQueueChangedListener( this );
		return JobConfig.build();
	}

	@Override protected void doPostAction( @NonNull final JobParams jobParams, final Void payload, final boolean didActionRun, final boolean didActionTimeout ) {}

	@Override protected boolean isActionComplete( @NonNull final JobParams jobParams ) {
		// Completion depends only on the queue being empty, not on how many attempts were made.
		return jobParams.profile.identityLinkQueue().length() == 0;
	}
}
