/*
 * Adds one domain to the data point manager's list of deeplink wrapper domains as a one-shot
 * worker job. JobProcessStandardDeeplink looks domains up in that list when it decides whether a
 * path's host may be unwrapped. The job has no result and no post-action work.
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
 * One-shot job in the priority 2 public API group, so it is grouped apart from the priority 3
 * standard deeplink processing job.
 */
public final class JobRegisterDeeplinkWrapperDomain
        extends Job<Void>
{
    @NonNull
    public final static String id = Jobs.JobRegisterDeeplinkWrapperDomain;
    private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);

    @NonNull
    public final String domain;

    private JobRegisterDeeplinkWrapperDomain(@NonNull final String domain) {
        super("Base",
                Jobs.CategoryPublicApiPriority2,
                id,
                "",
                Arrays.asList(Jobs.GroupPublicApiPriority2Start),
                JobType.OneShot,
                TaskQueue.Worker,
                logger
        );

        this.domain = domain;
    }

    @NonNull
    public static JobApi build(@NonNull final String domain) {
        return new JobRegisterDeeplinkWrapperDomain(domain);
    }

    @Override
    protected void doPreAction(@NonNull final JobParams params) {}

    @Nullable
    @Override
    protected JobConfigApi initialize(@NonNull final JobParams params) {
        // Uses the default config, with no timeout from the deeplink settings, because the only
        // work is a local list update.
        return JobConfig.build();
    }

    @Override
    protected boolean isActionComplete(@NonNull final JobParams params) {
        // Always false, so doAction runs each time and completes in one pass.
        return false;
    }

    @NonNull
    @Override
    protected JobResultApi<Void> doAction(@NonNull final JobParams params,
                                          @NonNull final JobAction action)
    {
        // Registered regardless of consent state
        params.dataPointManager.appendDeeplinkWrapperDomain(domain);

        return JobResult.buildComplete();
    }

    @Override
    protected void doPostAction(@NonNull final JobParams params,
                                @Nullable final Void result,
                                final boolean didTimeout,
                                final boolean didExhaustRetry) {}
}
