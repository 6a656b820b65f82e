/*
 * Resolves a deferred deeplink for the first launch of an install and hands it to a
 * ProcessedDeeplinkListener on the UI thread. initialize clamps the caller's timeout into the
 * configured deeplink range and uses it as the job's timeout. doAction walks an ordered set of
 * checks: a disabled SDK, a denied Smartlink payload, a launch that is not the first start, or
 * deferred deeplinks turned off each end the job with an empty deeplink and a reason. A matching
 * prefetch from config wins next; otherwise install attribution is used, fetched first through
 * JobRetrieveInstallAttribution while this job waits async. doPostAction logs timing and the
 * reason, then delivers the deeplink.
 */
package com.kochava.measurement.base.deeplinks.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.MathUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.attribution.InstallAttributionApi;
import com.kochava.measurement.base.attribution.RetrievedInstallAttributionListener;
import com.kochava.measurement.base.attribution.internal.InstallAttributionResponseApi;
import com.kochava.measurement.base.attribution.internal.JobRetrieveInstallAttribution;
import com.kochava.measurement.base.config.internal.ConfigResponseDeeplinksDeferredPrefetchApi;
import com.kochava.measurement.base.deeplinks.Deeplink;
import com.kochava.measurement.base.deeplinks.DeeplinkApi;
import com.kochava.measurement.base.deeplinks.ProcessedDeeplinkListener;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.Arrays;

/**
 * A one-shot job; its Result carries both the deeplink and the reason text logged when the job
 * ends.
 */
public final class JobProcessDeferredDeeplink
        extends Job<JobProcessDeferredDeeplink.Result>
        implements RetrievedInstallAttributionListener
{
    //<editor-fold desc="Public Static Methods">

    /**
     * Unique identifier for this job.
     */
    @NonNull
    public final static String id = Jobs.JobProcessDeferredDeeplink;

    @NonNull
    public static JobApi build(final long timeoutMillis,
                               @NonNull final ProcessedDeeplinkListener processedDeeplinkListener)
    {
        return new JobProcessDeferredDeeplink(timeoutMillis, processedDeeplinkListener);
    }
    //</editor-fold>

    //<editor-fold desc="Data Points">
    @NonNull
    private final static ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);

    /**
     * Timeout the caller asked for; initialize clamps it before use, so this is not necessarily
     * the effective timeout.
     */
    public final long inputTimeoutMillis;

    /**
     * Receives the final deeplink from doPostAction, posted to the UI thread.
     */
    @NonNull
    public final ProcessedDeeplinkListener processedDeeplinkListener;

    //</editor-fold>

    //<editor-fold desc="Constructors">
    private JobProcessDeferredDeeplink(final long timeoutMillis,
                                       @NonNull final ProcessedDeeplinkListener processedDeeplinkListener)
    {
        super("Base",
                Jobs.CategoryPublicApiPostInstall,
                id,
                "",
                Arrays.asList(Jobs.GroupPublicApiPostInstallStart),
                JobType.OneShot,
                TaskQueue.IO,
                logger);

        this.inputTimeoutMillis = timeoutMillis;
        this.processedDeeplinkListener = processedDeeplinkListener;
    }
    //</editor-fold>

    //<editor-fold desc="Private Methods">
    private void requestInstallAttribution()
    {
        // Passes this job as the listener, so the fetched attribution comes back through
        // onRetrievedInstallAttribution.
        queueJob(JobRetrieveInstallAttribution.build(this));
    }
    //</editor-fold>

    //<editor-fold desc="Interface Methods">
    @Override
    public void onRetrievedInstallAttribution(@NonNull final InstallAttributionApi installAttributionApi)
    {
        // The attribution can arrive after this job has already finished; in that case the
        // response is dropped.
        if (!isRunning())
        {
            logger.trace("Already completed, ignoring install attribution response");
            return;
        }

        logger.trace("Retrieved install attribution, resuming");
        // Wakes the job that doAction left waiting after returning buildGoAsync.
        resumeJobFromAsync();
    }
    //</editor-fold>

    //<editor-fold desc="Job Methods">

    @NonNull
    @Override
    protected JobConfigApi initialize(@NonNull final JobParams jobParams)
    {
        final long timeoutMinimumMillis =
                jobParams.profile.config().getResponse().getDeeplinks().getTimeoutMinimumMillis();

        final long timeoutMaximumMillis =
                jobParams.profile.config().getResponse().getDeeplinks().getTimeoutMaximumMillis();

        // Example: with a configured range of 1000 to 10000, an input of 500 becomes 1000, 30000
        // becomes 10000, and 4000 is kept.
        final long timeoutClampedMillis =
                MathUtil.clamp(inputTimeoutMillis, timeoutMinimumMillis, timeoutMaximumMillis);

        logger.debugDiagnostic("Processing a deferred deeplink with a timeout of " +
                TimeUtil.millisToSecondsDecimal(timeoutClampedMillis) + " seconds");

        return JobConfig.buildWithTimeout(timeoutClampedMillis);
    }

    @Nullable
    @Override
    protected JobResultApi<Result> doAction(@NonNull final JobParams jobParams,
                                            @NonNull final JobAction action)
    {
        // The checks run in this order and the first one that fails ends the job with an empty
        // deeplink; each reason string is logged later in doPostAction.
        if (jobParams.profile.config().getResponse().getGeneral().isSdkDisabled())
        {
            logger.trace("SDK disabled, aborting");
            return JobResult.buildCompleteWithData(new Result(Deeplink.buildEmpty(), "ignored because the sdk is disabled"));
        }

        if (!jobParams.dataPointManager.isPayloadAllowed(PayloadType.Smartlink))
        {
            logger.trace("Payload disabled, aborting");
            return JobResult.buildCompleteWithData(new Result(Deeplink.buildEmpty(), "ignored because the feature is disabled"));
        }

        // Deferred deeplinks apply only to the first start; later launches get an empty result.
        if (!jobParams.profile.main().isFirstStart())
        {
            logger.trace("Not the first launch, aborting");
            return JobResult.buildCompleteWithData(new Result(Deeplink.buildEmpty(), "ignored because it's not the first launch"));
        }

        if (!jobParams.profile.config().getResponse().getDeeplinks().isAllowDeferred())
        {
            logger.trace("Deferred disabled, aborting");
            return JobResult.buildCompleteWithData(new Result(Deeplink.buildEmpty(), "ignored because the deferred feature is disabled"));
        }

        final ConfigResponseDeeplinksDeferredPrefetchApi configDeeplink =
                jobParams.profile.config().getResponse().getDeeplinks().getDeferredPrefetch();

        // A matched config prefetch is preferred over install attribution and needs no extra
        // request; with an empty default, the destination is whatever the raw JSON holds, or
        // empty.
        if (configDeeplink != null && configDeeplink.isMatch())
        {
            logger.trace("First launch, using config deeplink");
            return JobResult.buildCompleteWithData(new Result(Deeplink.build(configDeeplink.getDeeplink(), ""), "from the prefetch service"));
        }

        final InstallAttributionResponseApi installAttribution =
                jobParams.profile.install().getAttribution();

        // Without attribution yet, another job fetches it and this one goes async until
        // onRetrievedInstallAttribution resumes it.
        if (!installAttribution.isRetrieved())
        {
            logger.trace("First launch, requesting install attribution");
            requestInstallAttribution();
            return JobResult.buildGoAsync();
        }

        // A reinstall gets no deferred deeplink even when attribution is available.
        if (!installAttribution.isFirstInstall())
        {
            logger.trace("First launch, reinstall, not using install attribution");
            return JobResult.buildCompleteWithData(new Result(Deeplink.buildEmpty(), "ignored because it's not the first install"));
        }

        logger.trace("First launch, using install attribution");
        // The deferred_deeplink object from the attribution's raw JSON becomes the deeplink, again
        // with an empty default destination.
        return JobResult.buildCompleteWithData(new Result(Deeplink.build(installAttribution.getRaw().getJsonObject("deferred_deeplink", true), ""), "from the attribution service"));
    }

    @Override
    protected void doPreAction(@NonNull final JobParams jobParams)
    {
    }

    @Override
    protected void doPostAction(@NonNull final JobParams jobParams,
                                @Nullable final Result returnObject,
                                final boolean isSuccess,
                                final boolean didTimeout)
    {
        // When there is no result object, an empty deeplink and an empty reason are used, so the
        // listener still receives a deeplink.
        final DeeplinkApi deeplinkCopy =
                returnObject != null ? returnObject.deeplink : Deeplink.buildEmpty();

        String reason = returnObject != null ? returnObject.reason : "";

        // A timeout replaces whatever reason came with the result.
        if (didTimeout)
        {
            logger.trace("Deeplink process timed out, aborting");
            reason = "unavailable because the process request timed out";
        }

        final double jobTimeSec = getSecondsDecimalSinceStart();
        final double sdkTimeSec = getSecondsDecimalSinceSdkStart();
        // An empty destination is reported as the original destination; any other value as an
        // enhanced one.
        final boolean wasOriginalUrl = deeplinkCopy.getDestination().isEmpty();

        logger.debugDiagnostic("Completed processing a deferred deeplink at " + sdkTimeSec + " seconds with a duration of " + jobTimeSec + " seconds");
        logger.debugDiagnostic("Deeplink result was " + (wasOriginalUrl ? "the original" : "an enhanced") + " destination");
        logger.debugDiagnostic("Deeplink result was " + reason);

        logger.trace("Process deeplink completed, notifying listener");

        // The listener runs on the UI thread through the task manager; deeplinkCopy is final so
        // the anonymous Runnable can capture it.
        jobParams.instanceState.getTaskManager().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                processedDeeplinkListener.onProcessedDeeplink(deeplinkCopy);
            }
        });
    }

    @Override
    protected boolean isActionComplete(@NonNull final JobParams jobParams)
    {
        // Always false, so the job ends only through the complete results doAction returns or
        // through its timeout.
        return false;
    }
    //</editor-fold>

    //<editor-fold desc="Embedded Classes">
    protected static class Result
    {
        /**
         * Deeplink handed to the listener; reason completes the diagnostic line that starts with
         * "Deeplink result was".
         */
        @NonNull
        public final DeeplinkApi deeplink;

        @NonNull
        public final String reason;

        private Result(@NonNull final DeeplinkApi deeplink,
                       @NonNull final String reason)
        {
            this.deeplink = deeplink;
            this.reason = reason;
        }
    }
    //</editor-fold>

}
