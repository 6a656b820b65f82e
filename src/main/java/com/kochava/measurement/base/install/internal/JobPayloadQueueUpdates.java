/*
 * Sends the queued payloads in the profile's update queue, using the same flow as the identity
 * link queue job but on updateQueue. initialize subscribes the job to that queue, and each Add
 * event calls the inherited updateAll. doAction then hands the queue to
 * JobPayloadQueueUtil.sendPayload. The attemptCount field carries the retry number from one
 * doAction call to the next, and doPreAction resets it. The job reports completion once
 * updateQueue has length zero.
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

public final class JobPayloadQueueUpdates extends Job<Void> implements PayloadQueueChangedListener {
    public static final String id = Jobs.JobPayloadQueueUpdates;
    private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Base", id);
    /**
     * Retry number passed to sendPayload. It begins at 1, goes up only on flagged results and is
     * reset by doPreAction.
     */
    public int attemptCount = 1;

    private JobPayloadQueueUpdates() {
        super("Base", Jobs.CategoryQueues, id, "", Arrays.asList(Jobs.GroupQueuesBase), JobType.Persistent, TaskQueue.IO, classLogger);
    }

    @NonNull
    public static JobApi build() {
        return new JobPayloadQueueUpdates();
    }

    @Override
    public void onPayloadQueueChanged(@NonNull final PayloadQueueApi payloadQueue, @NonNull final StorageQueueChangedAction action) {
        // Other change actions are ignored, so only additions to updateQueue call updateAll.
        if (action != StorageQueueChangedAction.Add) {
            return;
        }

        updateAll();
    }

    @NonNull @Override
    protected JobResultApi<Void> doAction(@NonNull final JobParams jobParams, @NonNull final JobAction action) {
        final Pair<Boolean, JobResultApi<Void>> data = JobPayloadQueueUtil.sendPayload(classLogger, attemptCount, jobParams, jobParams.profile.updateQueue());

        // The Boolean half of the pair decides whether to count another attempt. With a true
        // result after attempt 1, the next call passes 2.
        if (data.first) {
            attemptCount++;
        }

        return data.second;
    }

    @Override
    protected void doPreAction(@NonNull final JobParams jobParams) {
        // Resetting here makes each new pre-action phase start counting attempts at 1 again.
        attemptCount = 1;
    }

    @NonNull @Override
    protected JobConfigApi initialize(@NonNull final JobParams jobParams) {
        // The listener is attached at initialize time, before any queue additions can reach
        // onPayloadQueueChanged.
        jobParams.profile.updateQueue().addQueueChangedListener(this);
        return JobConfig.build();
    }

    @Override
    protected void doPostAction(@NonNull final JobParams jobParams, final Void payload, final boolean didActionRun, final boolean didActionTimeout) {
    }

    @Override
    protected boolean isActionComplete(@NonNull final JobParams jobParams) {
        // Returns true exactly when updateQueue holds no payloads.
        return jobParams.profile.updateQueue().length() == 0;
    }
}
