/*
 * Turns one event from the host into an Event payload and adds it to the profile's event queue.
 * doAction first asks the data point manager whether the event name and the Event payload type are
 * allowed. It then merges the stored default parameters with the event's event_data and builds a
 * POST payload stamped with the instance start time, start count, current time and session state.
 * Finally it fills that payload with data points and queues it. The job is one-shot on the worker
 * queue and holds the event JSON it was built with.
 */
package com.kochava.measurement.base.events.internal;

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

/**
 * Builds an event payload and queues it. The default event parameters are merged into the event's
 * data, the event's own values winning. An event whose name config denies, or an event payload
 * that is denied, is dropped. Runs in order with the default parameter changes.
 */
public final class JobBuildEvent
        extends Job<Void>
{
    @NonNull public static final String id = Jobs.JobBuildEvent;

    @NonNull private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", JobBuildEvent.id);

    @NonNull private final JsonObjectApi eventJson;

    private JobBuildEvent(@NonNull final JsonObjectApi eventJson)
    {
        super("Base", Jobs.CategoryPublicApiPriority3, JobBuildEvent.id, Jobs.OrderIdEvents,
                Arrays.asList(Jobs.GroupPublicApiPriority3Start), JobType.OneShot, TaskQueue.Worker, logger);
        this.eventJson = eventJson;
    }

    @NonNull
    public static JobApi build(@NonNull final JsonObjectApi eventJson)
    {
        return new JobBuildEvent(eventJson);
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

    @NonNull
    @Override
    protected JobResultApi<Void> doAction(@NonNull final JobParams params, @NonNull final JobAction action)
    {
        // A missing event_name is read as the empty string, which isEventNameAllowed then checks
        // like any other name.
        final String eventName = eventJson.getString("event_name", "");
        if (!params.dataPointManager.isEventNameAllowed(eventName) || !params.dataPointManager.isPayloadAllowed(PayloadType.Event)) {
            logger.debugDiagnostic("Event " + eventName + " is not allowed, dropping it");
            return JobResult.buildComplete();
        }

        // All writes below go to the object returned by copy(), not to the held eventJson.
        final JsonObjectApi data = eventJson.copy();
        final JsonObjectApi eventData = data.getJsonObject("event_data", false);
        // The merge runs when event_data is an object or is absent. When the key is present but is
        // not read as an object, the block is skipped and that value is sent as it is.
        if (eventData != null || !data.has("event_data")) {
            // Defaults are copied first and the event's object is joined on top, so defaults {a:1,
            // b:2} with event_data {b:3} give {a:1, b:3}.
            final JsonObjectApi merged = params.profile.event().getDefaultParameters().copy();
            if (eventData != null) {
                merged.join(eventData);
            }
            // With no defaults and no event_data the merge is empty, and no empty event_data key
            // is added.
            if (merged.length() > 0) {
                data.setJsonObject("event_data", merged);
            }
        }

        final PayloadApi payload = Payload.buildPostWithInitialData(PayloadType.Event, params.instanceState.getStartTimeMillis(),
                params.profile.main().getStartCount(), TimeUtil.currentTimeMillis(), params.sessionManager.getUptimeMillis(),
                params.sessionManager.isStateActive(), params.sessionManager.getStateActiveCount(), data);
        // Filling sets the envelope action and the data points before the payload is stored in the
        // queue.
        payload.fill(params.instanceState.getContext(), params.dataPointManager);
        params.profile.eventQueue().add(payload);
        logger.debugDiagnostic("Queued event " + eventName);
        return JobResult.buildComplete();
    }

    @Override
    protected void doPostAction(@NonNull final JobParams params, @Nullable final Void data, final boolean isSuccess, final boolean isTimeout)
    {
    }
}
