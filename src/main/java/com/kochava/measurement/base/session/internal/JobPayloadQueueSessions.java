/*
 * Defines a persistent job on the IO task queue that sends the payloads waiting in the profile's
 * session queue. initialize registers the job as a listener on that queue, so each Add to it calls
 * updateAll. doPreAction resets attemptCount to 1. doAction sends one payload through
 * JobPayloadQueueUtil with the current count and returns the job result it gets back.
 * isActionComplete reports done once the session queue is empty.
 */
package com.kochava.measurement.base.session.internal;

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

/**
 * Sends the queued session payloads.
 */
public final class JobPayloadQueueSessions
        extends Job<Void>
        implements PayloadQueueChangedListener
{
    @NonNull public static final String id = Jobs.JobPayloadQueueSessions;

    @NonNull
    private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);

    /**
     * Passed to sendPayload on each doAction call; it starts at 1, and doPreAction resets it to 1.
     * It rises by one for each send whose pair reports true, so two such results in a row leave it
     * at 3.
     */
    public int attemptCount = 1;


    private JobPayloadQueueSessions()
    {
        // The dependency list names the click and identity-link wait dependencies, their payload
        // queue jobs and the base queue group.
        super
                (
                        "Base",
                        Jobs.CategoryQueues,
                        id,
                        "",
                        Arrays.asList
                                (
                                        Jobs.DependencyClickTrackingWait,
                                        Jobs.DependencyIdentityLinkTrackingWait,
                                        Jobs.JobPayloadQueueClicks,
                                        Jobs.JobPayloadQueueIdentityLinks,
                                        Jobs.GroupQueuesBase
                                ),
                        JobType.Persistent,
                        TaskQueue.IO,
                        logger
                );
    }


    @NonNull
    public static JobApi build()
    {
        return new JobPayloadQueueSessions();
    }


    @Override
    public void onPayloadQueueChanged(@NonNull final PayloadQueueApi payloadQueue, @NonNull final StorageQueueChangedAction action)
    {
        // Only Add actions wake the job; any other StorageQueueChangedAction is ignored here.
        if (action != StorageQueueChangedAction.Add)
        {
            return;
        }
        updateAll();
    }


    @Override
    protected void doPostAction(@NonNull final JobParams params, @Nullable final Void actionResult, final boolean wasActionSuccessful, final boolean didActionExecute) {}


    @NonNull
    @Override
    protected JobResultApi<Void> doAction(@NonNull final JobParams params, @NonNull final JobAction action)
    {
        // Sends from the session queue held by the current profile, the same queue
        // isActionComplete checks.
        final Pair<Boolean, JobResultApi<Void>> sendResult = JobPayloadQueueUtil.sendPayload(logger,
                                                                                             attemptCount,
                                                                                             params,
                                                                                             params.profile.sessionQueue());
        // The first pair element alone decides whether the attempt counter moves on; the second
        // element is returned unchanged.
        if (sendResult.first)
        {
            attemptCount++;
        }

        return sendResult.second;
    }


    @Override
    protected void doPreAction(@NonNull final JobParams params)
    {
        attemptCount = 1;
    }


    @NonNull
    @Override
    protected JobConfigApi initialize(@NonNull final JobParams params)
    {
        // Registration happens here, so queue additions only reach onPayloadQueueChanged after
        // this job has been initialized.
        params.profile.sessionQueue().addQueueChangedListener(this);
        return JobConfig.build();
    }


    @Override
    protected boolean isActionComplete(@NonNull final JobParams params)
    {
        // A queue of length zero counts as complete, so an empty queue needs no send.
        return params.profile.sessionQueue().length() == 0;
    }
}
