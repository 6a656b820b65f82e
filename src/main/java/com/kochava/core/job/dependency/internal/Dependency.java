/*
 * Tracks whether a condition holds, for the job manager to test when other items wait on its id.
 * Initialization sets the met flag from the subclass's config. Each evaluation replaces the flag
 * with the subclass's update result. A change calls onIsMetUpdated and asks for another evaluation
 * at once, and a not-met result with a positive delay schedules a later one.
 */
package com.kochava.core.job.dependency.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.internal.JobHostParameters;
import com.kochava.core.job.internal.JobItem;
import com.kochava.core.log.internal.ClassLoggerApi;

import java.util.Collections;

/**
 * A condition that the items waiting on its id need: updated on each evaluation, it is met or not.
 * One queued with the id of another replaces it.
 */
public abstract class Dependency<P extends JobHostParameters> extends JobItem<P> implements DependencyApi<P>
{
    private boolean met = false;

    protected Dependency(@NonNull final String moduleName, @NonNull final String category, @NonNull final String id,
        @NonNull final ClassLoggerApi logger)
    {
        // An empty list: a dependency waits on no other id.
        super(moduleName, category, id, Collections.<String>emptyList(), logger);
    }

    @NonNull
    protected abstract DependencyConfigApi initialize(@NonNull P params);

    @NonNull
    protected abstract DependencyResultApi update(@NonNull P params);

    protected void onIsMetUpdated(@NonNull final P params, final boolean isMet) {
    }

    @Override
    protected final void initializeItem(@NonNull final P params) {
        final boolean defaultMet = initialize(params).isDefaultMet();
        synchronized (this) {
            met = defaultMet;
        }
    }

    @Override
    protected final void updateItem(@NonNull final P params) {
        final DependencyResultApi result = update(params);
        final boolean changed;
        // Compared and set under the same lock that isItemComplete holds when it reads met.
        synchronized (this) {
            changed = met != result.isMet();
            met = result.isMet();
        }
        if (changed) {
            onIsMetUpdated(params, result.isMet());
            // Evaluating again at once lets items waiting on this id see the change, e.g. a job
            // whose dependency just turned met can start.
            evaluateAgain(0);
        }
        // A delay of 0 or less schedules nothing extra, so the condition is checked again only
        // when something else triggers an evaluation.
        if (!result.isMet() && result.getDelayMillis() > 0) {
            evaluateAgain(result.getDelayMillis());
        }
    }

    @Override
    protected final synchronized boolean isItemComplete() {
        return met;
    }

    @Override
    protected final boolean isReplacedById() {
        return true;
    }
}
