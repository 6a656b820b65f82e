package com.kochava.measurement.base.deeplinks.internal;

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

/**
 * Dependency to ensure that there is an appropriate wait time after requests are sent from the click queue.
 */
public final class DependencyClickTrackingWait
        extends Dependency
{
    //<editor-fold desc="Public Static Methods">

    /**
     * Unique identifier for this dependency.
     */
    @NonNull
    public final static String id = Jobs.DependencyClickTrackingWait;

    @NonNull
    public static DependencyApi build()
    {
        return new DependencyClickTrackingWait();
    }
    //</editor-fold>

    //<editor-fold desc="Data Points">
    @NonNull
    private final static ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);
    //</editor-fold>

    //<editor-fold desc="Constructors">
    private DependencyClickTrackingWait()
    {
        super("Base", Jobs.CategoryQueues, id, logger);
    }
    //</editor-fold>

    //<editor-fold desc="Dependency Methods">
    @NonNull
    @Override
    protected DependencyConfigApi initialize(@NonNull final JobParams jobParams)
    {
        // Starts as met. Only update can hold dependent jobs back.
        return DependencyConfig.buildDefaultMet();
    }

    /**
     * Met when backgrounded. Otherwise not met while clicks are queued or until the tracking wait
     * after the last click removal ends.
     */
    @NonNull
    @Override
    protected DependencyResultApi update(@NonNull final JobParams jobParams)
    {
        // No wait while backgrounded

        if (jobParams.sessionManager.isStateBackgrounded())
        {
            return DependencyResult.buildMet();
        }

        // Click must be sent first

        if (jobParams.profile.clickQueue().length() > 0)
        {
            return DependencyResult.buildNotMet();
        }

        // Example: last removal at 10,000 ms with a 2,000 ms wait gives 12,000. A check at 11,500
        // returns not met with a 500 ms delay.
        final long waitEndTime = jobParams.profile.clickQueue().getLastRemoveTimeMillis() +
                jobParams.profile.config().getResponse().getNetworking().getTrackingWaitMillis();

        // The wait time has elapsed

        if (TimeUtil.currentTimeMillis() >= waitEndTime)
        {
            return DependencyResult.buildMet();
        }

        // This needs to be rerun when the wait time expires, returned not met with a delay.

        return DependencyResult.buildNotMetWithDelay(waitEndTime - TimeUtil.currentTimeMillis());
    }
    //</editor-fold>
}
