/*
 * Holds attribution retrieval back until a configured wait has passed since the install request
 * was sent. It starts as not met. Each update checks three things in order: that config arrived
 * this launch, that the install was sent, and then how much time has elapsed.
 */
package com.kochava.measurement.base.attribution.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyConfig;
import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResult;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.job.internal.Dependency;
import com.kochava.measurement.base.job.internal.DependencyApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

public final class DependencyAttributionWait
        extends Dependency
{
    @NonNull
    public static final String                 id          = Jobs.DependencyAttributionWait;
    @NonNull
    @SuppressWarnings("StaticInitializerReferencesSubClass")
    private static final ClassLoggerApi        classLogger = Logger.getInstance().buildClassLogger("Base", id);

    @NonNull
    public static DependencyApi build()
    {
        return new DependencyAttributionWait();
    }

    private DependencyAttributionWait()
    {
        super("Base", Jobs.CategoryPublicApiPostInstall, id, classLogger);
    }

    @NonNull
    @Override
    protected DependencyConfigApi initialize(@NonNull final JobParams params)
    {
        // Until the first update runs, the dependency is reported as not met.
        return DependencyConfig.buildDefaultNotMet();
    }

    @NonNull
    @Override
    protected DependencyResultApi update(@NonNull final JobParams params)
    {
        if (!params.profile.config().isReceivedThisLaunch())
        {
            // Waiting for config to be received so we know the timing.
            return DependencyResult.buildNotMet();
        }

        if (!params.profile.install().isSent())
        {
            // This install has not been sent through yet to start it.
            return DependencyResult.buildNotMet();
        }

        // The deadline is the install send time plus the attribution wait from the config
        // response, which is why config must be received before this line is reached.
        final long waitMillis = params.profile.install().getSentTimeMillis() + params.profile.config().getResponse().getAttribution().getWaitMillis();

        // Example: an install sent at 1,000,000 ms with a 5,000 ms wait gives a deadline of
        // 1,005,000, so a check at 1,002,000 stays not met.
        if (TimeUtil.currentTimeMillis() >= waitMillis)
        {
            // We have waited long enough since the install request was sent.
            return DependencyResult.buildMet();
        }
        else
        {
            // Wait longer since the install request was sent.
            final long waitDurationMillis = waitMillis - TimeUtil.currentTimeMillis();
            // The remaining time, 3,000 ms in that example, is passed back as the delay together
            // with the not-met result.
            return DependencyResult.buildNotMetWithDelay(waitDurationMillis);
        }
    }
}
