/*
 * Refills every payload waiting in the event, update, identity link and session queues with the
 * current data points. The persistent job asks isActionComplete, which reads a flag kept only in
 * this object. doAction refills each queue in turn, and doPostAction sets the flag from the run's
 * success, so a failed run is tried again.
 */
package com.kochava.measurement.base.payload.internal;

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
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.Arrays;

/**
 * Once per launch, when config and data points are in, fills the payloads that wait in the queues
 * again, so that those queued before (on an earlier launch, or before config) carry the data
 * points known now.
 */
public final class JobBackFillPayloads
        extends Job<Void>
{
    @NonNull public static final String id = Jobs.JobBackFillPayloads;

    @NonNull private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", JobBackFillPayloads.id);

    /**
     * Starts false for each new job object and becomes true only after a successful run.
     */
    private boolean filledThisLaunch = false;

    private JobBackFillPayloads()
    {
        super("Base", Jobs.CategoryQueues, JobBackFillPayloads.id, "", Arrays.asList(Jobs.GroupQueuesStart), JobType.Persistent, TaskQueue.IO, logger);
    }

    @NonNull
    public static JobApi build()
    {
        return new JobBackFillPayloads();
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
        return filledThisLaunch;
    }

    @NonNull
    @Override
    protected JobResultApi<Void> doAction(@NonNull final JobParams params, @NonNull final JobAction action)
    {
        for (final PayloadQueueApi queue : Arrays.asList(params.profile.eventQueue(), params.profile.updateQueue(),
                params.profile.identityLinkQueue(), params.profile.sessionQueue()))
        {
            // Each payload is filled in place and returned, so updateAll gets back the same object
            // with its refreshed envelope and data.
            queue.updateAll(payload -> {
                payload.fill(params.instanceState.getContext(), params.dataPointManager);
                return payload;
            });
        }
        logger.trace("Back filled the queued payloads");
        return JobResult.buildComplete();
    }

    @Override
    protected void doPostAction(@NonNull final JobParams params, @Nullable final Void data, final boolean isSuccess, final boolean isTimeout)
    {
        // A run that did not succeed leaves or resets the flag to false, so isActionComplete asks
        // for another run.
        filledThisLaunch = isSuccess;
    }
}
