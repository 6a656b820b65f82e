package com.kochava.core.job.job.internal;

import androidx.annotation.Nullable;

public interface JobResultApi<T>
{
    boolean isComplete();

    /**
     * Waiting for resumeJobFromAsync.
     */
    boolean isAsync();

    /**
     * For a result that is neither complete nor async: the wait before the next doAction; -1 or 0
     * for none.
     */
    long getDelayMillis();

    @Nullable
    T getData();
}
