/*
 * One-shot worker job that fetches install attribution from the server, stores it in the install
 * profile and hands the result to a listener. doPreAction resets the attempt counter first.
 * doAction then returns one of four things: a stored result, a default result when the SDK is
 * disabled or the payload is not allowed, a delayed retry when the transmit fails, or the newly
 * parsed response. doPostAction logs the flags and posts the data to the listener through the task
 * manager's runOnUiThread.
 */
package com.kochava.measurement.base.attribution.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.network.internal.NetworkResponseApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.attribution.InstallAttribution;
import com.kochava.measurement.base.attribution.InstallAttributionApi;
import com.kochava.measurement.base.attribution.RetrievedInstallAttributionListener;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.payload.internal.Payload;
import com.kochava.measurement.base.payload.internal.PayloadApi;
import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.Arrays;

public final class JobRetrieveInstallAttribution
        extends Job<InstallAttributionApi>
{
    @NonNull
    public static final String                                    id          = Jobs.JobRetrieveInstallAttribution;
    @NonNull
    @SuppressWarnings("StaticInitializerReferencesSubClass")
    private static final ClassLoggerApi                           classLogger = Logger.getInstance().buildClassLogger("Base", id);

    @NonNull
    public static JobApi build(final RetrievedInstallAttributionListener retrievedInstallAttributionListener)
    {
        return new JobRetrieveInstallAttribution(retrievedInstallAttributionListener);
    }

    /**
     * Attempt number given to transmit. It starts at 1, is reset in doPreAction, and rises only on
     * failures whose retry delay is not -1.
     */
    private int attemptCount = 1;

    @NonNull
    public final RetrievedInstallAttributionListener retrievedInstallAttributionListener;

    private JobRetrieveInstallAttribution(@NonNull final RetrievedInstallAttributionListener retrievedInstallAttributionListener)
    {
        // Names the attribution wait dependency and the post-install start group as this job's
        // prerequisites, and marks it as one-shot on the worker queue.
        super("Base",
                Jobs.CategoryPublicApiPostInstall,
                id,
                "",
                Arrays.asList(Jobs.DependencyAttributionWait, Jobs.GroupPublicApiPostInstallStart),
                JobType.OneShot,
                TaskQueue.Worker,
                classLogger);

        this.retrievedInstallAttributionListener = retrievedInstallAttributionListener;
    }

    @NonNull
    @Override
    protected JobResultApi<InstallAttributionApi> doAction(@NonNull final JobParams params,
                                                           @NonNull final JobAction action)
    {

        // Checking the profile first means that once a result is stored, later calls answer from
        // it without building or sending a request.
        final InstallAttributionResponseApi installAttributionResponse = params.profile.install().getAttribution();
        if (installAttributionResponse.isRetrieved())
        {
            // Already retrieved, so no need to perform request each time.
            classLogger.trace("Attribution results already retrieved, returning the cached value");
            return JobResult.buildCompleteWithData(installAttributionResponse.getResult());
        }

        if (params.profile.config().getResponse().getGeneral().isSdkDisabled())
        {
            // SDK disabled.
            classLogger.trace("SDK disabled, returning generic results");
            return JobResult.buildCompleteWithData(InstallAttribution.build());
        }

        // The current time is read while the payload is built, so each call to doAction that gets
        // this far creates a fresh payload with its own timestamp.
        final PayloadApi payload = Payload.buildPost(PayloadType.GetAttribution,
                params.instanceState.getStartTimeMillis(),
                params.profile.main().getStartCount(),
                TimeUtil.currentTimeMillis(),
                params.sessionManager.getUptimeMillis(),
                params.sessionManager.isStateActive(),
                params.sessionManager.getStateActiveCount());

        payload.fill(params.instanceState.getContext(), params.dataPointManager);

        if (!payload.isAllowed(params.instanceState.getContext(), params.dataPointManager))
        {
            // Attribution request disabled.
            classLogger.trace("Payload disabled, aborting");
            return JobResult.buildCompleteWithData(InstallAttribution.build());
        }

        // The attempt count tells the payload manager which try this is; on the first pass through
        // a run it is 1.
        final NetworkResponseApi response = params.payloadManager.transmit(params.instanceState.getStartTimeMillis(),
                payload,
                params.instanceState.getContext(),
                attemptCount);

        // If the job stopped while the transmit was under way, it completes without data instead
        // of retrying or storing the response.
        if (!isRunning())
        {
            return JobResult.buildComplete();
        }

        // On failure the response's retry delay is returned as the go-delay. A delay of -1 is
        // returned as is but leaves attemptCount unchanged.
        if (!response.isSuccess())
        {
            final long retryMillis = response.getRetryDelayMillis();

            String retryIn = TimeUtil.millisToSecondsDecimal(retryMillis);

            classLogger.debugDiagnostic("Attribution results not ready, retrying in " + retryIn + " seconds");
            if (response.getRetryDelayMillis() != -1)
            {
                ++attemptCount;
            }

            return JobResult.buildGoDelay(retryMillis);
        }

        // An install id override, when not null, takes precedence over the profile's install id
        // for the stored response.
        final String installId = ObjectUtil.getFirstNotNull(params.profile.main().getInstallIdOverride(),
                params.profile.main().getInstallId());
        final InstallAttributionResponseApi retrievedAttribution = InstallAttributionResponse.buildWithRawResponse(response.getData()
                        .asJsonObject(),
                installId);

        // Storing the response in the install profile is what the isRetrieved check at the top of
        // doAction reads on later calls.
        params.profile.install().setAttribution(retrievedAttribution);

        return JobResult.buildCompleteWithData(retrievedAttribution.getResult());
    }

    @Override
    protected void doPostAction(@NonNull final JobParams params,
                                final InstallAttributionApi data,
                                final boolean actionWasStarted,
                                final boolean actionWasCompleted)
    {
        // Without data there is nothing to log or report, so the listener is not called.
        if (data == null)
        {
            return;
        }

        final long completeTime = TimeUtil.currentTimeMillis();
        final long duration = completeTime - getStartedTimeMillis();

        final ClassLoggerApi logger = classLogger;
        logger.debugDiagnostic("Attribution response indicates this install " + (data.isAttributed() ?
                "was" : "was not") + " attributed");
        logger.debugDiagnostic("Attribution response indicates this was a " + (data.isFirstInstall() ?
                "new install" : "reinstall"));

        // The listener is invoked through the task manager's runOnUiThread, not on the worker
        // queue the action ran on.
        params.instanceState.getTaskManager().runOnUiThread(() -> retrievedInstallAttributionListener.onRetrievedInstallAttribution(
                data));
    }

    @Override
    protected void doPreAction(@NonNull final JobParams params)
    {
        // Puts the attempt counter back to 1 before the action runs.
        attemptCount = 1;
    }

    @NonNull
    @Override
    protected JobConfigApi initialize(@NonNull final JobParams params)
    {
        return JobConfig.build();
    }

    @Override
    protected boolean isActionComplete(@NonNull final JobParams params)
    {
        // This check never reports completion by itself; reusing a stored result is handled inside
        // doAction instead.
        return false;
    }
}
