/*
 * Immutable result of one doAction call, read by Job.step. A complete result ends the run and
 * passes its data to doPostAction as a success. An async result parks the run until
 * resumeJobFromAsync. Any other result schedules the next doAction after getDelayMillis.
 */
package com.kochava.core.job.job.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class JobResult<T> implements JobResultApi<T>
{
    private final boolean complete;
    private final boolean async;
    private final long delayMillis;
    @Nullable private final T data;

    private JobResult(final boolean complete, final boolean async, final long delayMillis, @Nullable final T data) {
        this.complete = complete;
        this.async = async;
        this.delayMillis = delayMillis;
        this.data = data;
    }

    @NonNull
    public static <T> JobResultApi<T> buildComplete() {
        // Carries no data, so doPostAction gets null.
        return new JobResult<>(true, false, 0, null);
    }

    @NonNull
    public static <T> JobResultApi<T> buildCompleteWithData(@Nullable final T data) {
        return new JobResult<>(true, false, 0, data);
    }

    /**
     * Runs doAction again after the delay; -1 for at once.
     */
    @NonNull
    public static <T> JobResultApi<T> buildGoDelay(final long delayMillis) {
        // Neither complete nor async, so Job.step takes its delay branch; e.g. buildGoDelay(500)
        // runs doAction with Resume about 500 ms later on the job's queue.
        return new JobResult<>(false, false, delayMillis, null);
    }

    @NonNull
    public static <T> JobResultApi<T> buildGoAsync() {
        // The delay is never read for this result, since Job.step checks isAsync before the delay.
        return new JobResult<>(false, true, 0, null);
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public boolean isAsync() {
        return async;
    }

    @Override
    public long getDelayMillis() {
        return delayMillis;
    }

    @Nullable
    @Override
    public T getData() {
        return data;
    }
}
