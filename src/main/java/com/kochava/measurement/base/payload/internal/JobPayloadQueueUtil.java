package com.kochava.measurement.base.payload.internal;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.network.internal.NetworkResponseApi;
import com.kochava.measurement.base.job.internal.JobParams;

/**
 * What the queue jobs share: sending the oldest payload of a queue.
 */
public final class JobPayloadQueueUtil
{
    private JobPayloadQueueUtil()
    {
    }

    /**
     * Sends the queue's oldest payload. A payload that is no longer allowed is dropped unsent; a
     * sent one is removed; a failed one stays and is retried after the response's delay. The first
     * value tells whether a request was made; the second is the job's result: complete once the
     * queue is empty.
     */
    @NonNull
    @WorkerThread
    public static Pair<Boolean, JobResultApi<Void>> sendPayload(@NonNull final ClassLoggerApi logger,
                                                                final int attemptCount,
                                                                @NonNull final JobParams params,
                                                                @NonNull final PayloadQueueApi queue)
    {
        final PayloadApi payload = queue.get();
        if (payload == null) {
            return new Pair<>(false, JobResult.buildComplete());
        }
        if (!payload.isAllowed(params.instanceState.getContext(), params.dataPointManager)) {
            logger.trace("Payload " + payload.getPayloadType().getKey() + " is not allowed, dropping it");
            queue.remove();
            return new Pair<>(false, JobResult.buildGoDelay(-1));
        }
        final NetworkResponseApi response = params.payloadManager.transmit(params.instanceState.getStartTimeMillis(), payload,
                params.instanceState.getContext(), attemptCount);
        if (response.isSuccess()) {
            queue.remove();
            return new Pair<>(true, JobResult.buildGoDelay(-1));
        }
        if (!response.isRetryAllowed()) {
            logger.debug("Transmit of " + payload.getPayloadType().getKey() + " failed, not retrying");
            return new Pair<>(true, JobResult.buildComplete());
        }
        return new Pair<>(true, JobResult.buildGoDelay(response.getRetryDelayMillis()));
    }
}
