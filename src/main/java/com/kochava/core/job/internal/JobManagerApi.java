package com.kochava.core.job.internal;

import androidx.annotation.NonNull;

public interface JobManagerApi<P extends JobHostParameters>
{
    /**
     * Holds the item; it runs once the manager has started and what it waits on is satisfied.
     */
    void queue(@NonNull JobItemApi<P> item);

    void start();

    /**
     * Evaluates every item again; finished persistent jobs whose action is no longer complete run
     * again.
     */
    void update();

    /**
     * Stops every item and drops them.
     */
    void shutdown();
}
