/*
 * Compares freshly filled Update payload data with the watchlist kept in the profile's install
 * state, and queues an update when a watched value changed. isActionComplete builds such a payload
 * to decide whether the persistent job must run. doAction builds another and seeds the watchlist
 * once with the default keys. When any watched value differs, it replaces every watched value the
 * payload carries and queues the payload in the update queue. It then saves the watchlist.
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
import com.kochava.core.json.internal.JsonElementApi;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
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

import java.util.Arrays;
import java.util.List;

/**
 * After the install, watches data point values: those in the update watchlist (the app and OS
 * versions from the first run on, and what the host gives with install_watched_values). When a
 * payload's value of a watched key differs from the watchlist, an update payload is queued and the
 * watchlist takes the new values.
 */
public final class JobUpdateInstall
        extends Job<Void>
{
    @NonNull public static final String id = Jobs.JobUpdateInstall;

    @NonNull private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", JobUpdateInstall.id);

    /**
     * Seeded into the watchlist only on the first run, and only where the payload data has a value
     * and the watchlist has no entry yet.
     */
    @NonNull private static final List<String> defaultWatchedKeys = Arrays.asList("app_version", "os_version");

    private JobUpdateInstall()
    {
        super("Base", Jobs.CategoryInstall, JobUpdateInstall.id, "", Arrays.asList(Jobs.GroupInstallComplete), JobType.Persistent, TaskQueue.IO, logger);
    }

    @NonNull
    public static JobApi build()
    {
        return new JobUpdateInstall();
    }

    /**
     * Each call makes and fills a new payload, so isActionComplete and doAction each read the data
     * points current at their own call.
     */
    @NonNull
    private static PayloadApi buildPayload(@NonNull final JobParams params)
    {
        final PayloadApi payload = Payload.buildPost(PayloadType.Update, params.instanceState.getStartTimeMillis(),
                params.profile.main().getStartCount(), TimeUtil.currentTimeMillis(), params.sessionManager.getUptimeMillis(),
                params.sessionManager.isStateActive(), params.sessionManager.getStateActiveCount());
        payload.fill(params.instanceState.getContext(), params.dataPointManager);
        return payload;
    }

    /**
     * Whether a watched key's value in the payload data differs from the watchlist.
     */
    private static boolean hasChanges(@NonNull final JsonObjectApi watchlist, @NonNull final JsonObjectApi data)
    {
        // A key missing from the data counts as unchanged. Watchlist {app_version:"1.0"} with data
        // {app_version:"1.1"} gives true, while data without app_version gives false.
        for (final String key : watchlist.keys()) {
            final JsonElementApi value = data.getJsonElement(key, false);
            if (value != null && !watchlist.contains(key, value)) {
                return true;
            }
        }
        return false;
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
        // Before the watchlist is initialized this is always false, so the job runs at least once
        // to seed it even when nothing changed.
        return params.profile.install().isUpdateWatchlistInitialized()
                && !hasChanges(params.profile.install().getUpdateWatchlist(), buildPayload(params).getData());
    }

    @NonNull
    @Override
    protected JobResultApi<Void> doAction(@NonNull final JobParams params, @NonNull final JobAction action)
    {
        final PayloadApi payload = buildPayload(params);
        final JsonObjectApi data = payload.getData();
        // Edits go to a copy, which is saved back as a whole at the end.
        final JsonObjectApi watchlist = params.profile.install().getUpdateWatchlist().copy();
        if (!params.profile.install().isUpdateWatchlistInitialized()) {
            for (final String key : defaultWatchedKeys) {
                final JsonElementApi value = data.getJsonElement(key, false);
                // Keys the host already put in the watchlist keep their values here.
                if (!watchlist.has(key) && value != null) {
                    watchlist.setJsonElement(key, value);
                }
            }
            // Set even when neither default key had a value, so seeding never repeats.
            params.profile.install().setUpdateWatchlistInitialized(true);
        }
        if (hasChanges(watchlist, data)) {
            // Every watched key the data carries is refreshed, not only the changed one. Watchlist
            // {app_version:"1.0", os_version:"13"} with data {app_version:"1.1", os_version:"13"}
            // ends holding the data's values.
            for (final String key : watchlist.keys()) {
                final JsonElementApi value = data.getJsonElement(key, false);
                if (value != null) {
                    watchlist.setJsonElement(key, value);
                }
            }
            logger.debugDiagnostic("A watched value changed, queueing an update");
            // The queued payload is the same one whose data was compared.
            params.profile.updateQueue().add(payload);
        }
        // Saved even when nothing changed, so the seeded watchlist is kept.
        params.profile.install().setUpdateWatchlist(watchlist);
        return JobResult.buildComplete();
    }

    @Override
    protected void doPostAction(@NonNull final JobParams params, @Nullable final Void data, final boolean didActionRun, final boolean didActionTimeout)
    {
    }
}
