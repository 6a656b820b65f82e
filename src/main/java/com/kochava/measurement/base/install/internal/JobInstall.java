/*
 * Sends the single install payload and records the outcome in the profile's install state.
 * isActionComplete decides from that state whether the persistent job must run. When the install
 * is held back, doAction marks it sent locally. Otherwise it builds and stores the payload once,
 * transmits it with the current retry count, and on success updates the sent time, count and
 * last-install record and clears the stored payload.
 */
package com.kochava.measurement.base.install.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.network.internal.NetworkResponseApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.payload.internal.Payload;
import com.kochava.measurement.base.payload.internal.PayloadApi;
import com.kochava.measurement.base.payload.internal.PayloadType;
import com.kochava.measurement.base.profile.internal.ProfileInstallApi;

import java.util.Arrays;

/**
 * Sends the install once config and data points are in, retrying on failure like the config.
 * While the SDK is disabled by config or the install payload is denied, the install counts as
 * sent locally, without a request.
 */
public final class JobInstall
        extends Job<Void>
{
    @NonNull public static final String id = Jobs.JobInstall;

    @NonNull private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", JobInstall.id);

    /**
     * Attempt number handed to transmit, which picks the retry waterfall step from it. It lives
     * only in this job object and grows by one for each failed attempt whose delay is not -1.
     */
    private int retryCount = 1;

    private JobInstall()
    {
        super("Base", Jobs.CategoryInstall, JobInstall.id, "", Arrays.asList(Jobs.GroupInstallStart), JobType.Persistent, TaskQueue.IO, logger);
    }

    @NonNull
    public static JobApi build()
    {
        return new JobInstall();
    }

    private static boolean isHeldLocally(@NonNull final JobParams params)
    {
        return params.profile.config().getResponse().getGeneral().isSdkDisabled()
                || !params.dataPointManager.isPayloadAllowed(PayloadType.Install);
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

    /**
     * Sent, and, when it was sent locally only, still held back.
     */
    @Override
    protected boolean isActionComplete(@NonNull final JobParams params)
    {
        final ProfileInstallApi install = params.profile.install();
        // When sent and sent-locally are both true but isHeldLocally is now false, this gives
        // false, so the job runs again and makes the real request.
        return install.isSent() && (!install.isSentLocally() || isHeldLocally(params));
    }

    @NonNull
    @Override
    protected JobResultApi<Void> doAction(@NonNull final JobParams params, @NonNull final JobAction action)
    {
        final ProfileInstallApi install = params.profile.install();
        if (isHeldLocally(params)) {
            logger.debugDiagnostic("Install is held back by config or privacy, marking it sent locally");
            // The sent count and the stored payload are left as they are; only the local flag and
            // the time are set.
            install.setSentLocally(true);
            install.setSentTimeMillis(TimeUtil.currentTimeMillis());
            return JobResult.buildComplete();
        }

        // The payload is kept in the profile from its first build, so each retry resends the same
        // payload with the data of that first fill.
        PayloadApi payload = install.getPayload();
        if (payload == null) {
            payload = Payload.buildPost(PayloadType.Install, params.instanceState.getStartTimeMillis(),
                    params.profile.main().getStartCount(), TimeUtil.currentTimeMillis(), params.sessionManager.getUptimeMillis(),
                    params.sessionManager.isStateActive(), params.sessionManager.getStateActiveCount());
            payload.fill(params.instanceState.getContext(), params.dataPointManager);
            install.setPayload(payload);
        }

        final NetworkResponseApi response = params.payloadManager.transmit(params.instanceState.getStartTimeMillis(), payload,
                params.instanceState.getContext(), retryCount);
        // When the job was stopped while the request ran, the response is ignored and the stored
        // payload stays for a later run.
        if (!isRunning()) {
            return JobResult.buildComplete();
        }
        if (!response.isSuccess()) {
            // Only a delay other than -1 moves retryCount on, so the next attempt uses the next
            // waterfall step.
            if (response.getRetryDelayMillis() != -1) {
                retryCount++;
            }
            return JobResult.buildGoDelay(response.getRetryDelayMillis());
        }

        install.setSentTimeMillis(TimeUtil.currentTimeMillis());
        install.setSentCount(install.getSentCount() + 1);
        install.setSentLocally(false);
        // The last install record takes the resolved install id, and the stored payload is cleared
        // so any later send builds a new one.
        install.setLastInstallInfo(LastInstall.build(params.profile.main().getResolvedInstallId()));
        install.setPayload(null);
        logger.debugDiagnostic("Install sent");
        return JobResult.buildComplete();
    }

    @Override
    protected void doPostAction(@NonNull final JobParams params, @Nullable final Void data, final boolean didActionRun, final boolean didActionTimeout)
    {
    }
}
