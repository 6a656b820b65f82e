/*
 * Sends queued click payloads as a persistent job on the IO task queue. initialize registers the
 * job as a listener on the profile's click queue, and each later Add change calls updateAll so new
 * clicks get processed; other change kinds are ignored. Each doAction hands the click queue and
 * the current attempt count to JobPayloadQueueUtil.sendPayload, and the job keeps acting until the
 * click queue length reaches zero. attemptCount is reset to 1 before each run and raised only
 * after a request is made.
 */
package com.kochava.measurement.base.deeplinks.internal;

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
 * Job which listens and dispatches all queued Clicks.
 */
public final class JobPayloadQueueClicks
        extends Job<Void>
        implements PayloadQueueChangedListener
{
    //<editor-fold desc="Public Static Methods">

    /**
     * Unique identifier for this job.
     */
    @NonNull
    public final static String id = Jobs.JobPayloadQueueClicks;

    @NonNull
    public static JobApi build()
    {
        return new JobPayloadQueueClicks();
    }
    //</editor-fold>


    //<editor-fold desc="Data Points">
    @NonNull
    private final static ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);

    /**
     * Attempt number handed to sendPayload for the next send: it starts at 1, is reset in
     * doPreAction and goes up by one after each request made, so the third request in a run goes
     * out with 3.
     */
    public int attemptCount = 1;

    //</editor-fold>

    //<editor-fold desc="Constructors">
    private JobPayloadQueueClicks()
    {
        super("Base",
                Jobs.CategoryQueues,
                id,
                "",
                Arrays.asList(Jobs.GroupQueuesBase),
                JobType.Persistent,
                TaskQueue.IO,
                logger);
    }
    //</editor-fold>

    //<editor-fold desc="Interface Methods">

    /**
     * Listens for queue changes and updates when new data is added.
     */
    @Override
    public void onPayloadQueueChanged(@NonNull final PayloadQueueApi payloadQueue,
                                      @NonNull final StorageQueueChangedAction action)
    {
        // Removals and other changes are ignored, since only an Add can mean new clicks are
        // waiting to be sent.
        if (action != StorageQueueChangedAction.Add)
        {
            // We only need to start when we have new data
            return;
        }

        updateAll();
    }
    //</editor-fold>

    //<editor-fold desc="Job Methods">

    @Nullable
    @Override
    protected JobConfigApi initialize(@NonNull final JobParams jobParams)
    {
        // Registering here ties this job to the click queue, so later additions reach
        // onPayloadQueueChanged.
        jobParams.profile.clickQueue().addQueueChangedListener(this);
        return JobConfig.build();
    }

    @Nullable
    @Override
    protected JobResultApi<Void> doAction(@NonNull final JobParams jobParams,
                                          @NonNull final JobAction action)
    {
        // The pair's first value tells whether a request was made; the second is the job result,
        // returned unchanged.
        final Pair<Boolean, JobResultApi<Void>> result =
                JobPayloadQueueUtil.sendPayload(logger, attemptCount, jobParams, jobParams.profile.clickQueue());

        if (result.first)
        {
            // A request was made, increase the attempt count
            attemptCount++;
        }

        return result.second;
    }

    @Override
    protected void doPreAction(@NonNull final JobParams jobParams)
    {
        //Reset every time we start
        attemptCount = 1;
    }

    /**
     * No work is needed after a run; the attempt count is reset at the next start instead.
     */
    @Override
    protected void doPostAction(@NonNull final JobParams jobParams,
                                @Nullable final Void returnObject,
                                final boolean didTimeout,
                                final boolean wasAbortedForStateChange)
    {
    }

    @Override
    protected boolean isActionComplete(@NonNull final JobParams jobParams)
    {
        // Continue processing the queue until it's emptied
        return jobParams.profile.clickQueue().length() == 0;
    }

    //</editor-fold>
}
