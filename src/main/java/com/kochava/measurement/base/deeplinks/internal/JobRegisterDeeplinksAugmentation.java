/*
 * Records one name and value pair as a deeplinks augmentation on the data point instance, through
 * a one-shot worker job. Unlike wrapper domain registration, the pair is dropped when the profile
 * is consent restricted. The job has no result and no post-action work.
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
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.Arrays;

/**
 * One-shot job in the priority 2 public API group, on the worker queue, as it only updates
 * in-memory data points.
 */
public final class JobRegisterDeeplinksAugmentation
        extends Job<Void>
{
    @NonNull
    public final static String id = Jobs.JobRegisterDeeplinksAugmentation;
    private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);

    /**
     * Augmentation name and value are passed through unchanged to appendDeeplinksAugmentation.
     */
    @NonNull
    public final String name;
    @NonNull
    public final String value;

    private JobRegisterDeeplinksAugmentation(@NonNull final String name,
                                             @NonNull final String value)
    {
        super("Base",
                Jobs.CategoryPublicApiPriority2,
                id,
                "",
                Arrays.asList(Jobs.GroupPublicApiPriority2Start),
                JobType.OneShot,
                TaskQueue.Worker,
                logger
        );

        this.name = name;
        this.value = value;
    }

    @NonNull
    public static JobApi build(@NonNull final String name,
                               @NonNull final String value)
    {
        return new JobRegisterDeeplinksAugmentation(name, value);
    }

    @Override
    protected void doPreAction(@NonNull final JobParams params) {}

    @Nullable
    @Override
    protected JobConfigApi initialize(@NonNull final JobParams params) {
        // Default config, since the job does no network work that needs a timeout.
        return JobConfig.build();
    }

    @Override
    protected boolean isActionComplete(@NonNull final JobParams params) {
        // Always false, so doAction decides the outcome each time the job runs.
        return false;
    }

    @NonNull
    @Override
    protected JobResultApi<Void> doAction(@NonNull final JobParams params,
                                          @NonNull final JobAction action)
    {
        // Under consent restriction the job still completes normally; the pair is discarded and
        // not stored for later.
        if (params.profile.isConsentRestricted()) {
            logger.trace("Consent restricted, ignoring");
            return JobResult.buildComplete();
        }

        // The pair goes to the data point instance rather than straight to the data point manager,
        // unlike the wrapper domain job.
        params.dataPointManager.getDataPointInstance().appendDeeplinksAugmentation(name, value);

        return JobResult.buildComplete();
    }

    @Override
    protected void doPostAction(@NonNull final JobParams params,
                                @Nullable final Void result,
                                final boolean didTimeout,
                                final boolean didExhaustRetry) {}
}
