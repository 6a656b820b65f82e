/*
 * Complete while every queued item whose id it lists is complete, as the manager's isSatisfied
 * judges, where an id with no queued item counts as done. It does no work of its own, so
 * initialization and update are empty. A group queued with an existing id replaces the old item.
 */
package com.kochava.core.job.group.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.internal.JobHostParameters;
import com.kochava.core.job.internal.JobItem;
import com.kochava.core.log.internal.ClassLoggerApi;

import java.util.List;

/**
 * Done when every id it lists is done.
 */
public class Group<P extends JobHostParameters> extends JobItem<P> implements GroupApi<P>
{
    public Group(@NonNull final String moduleName, @NonNull final String category, @NonNull final String id,
        @NonNull final List<String> dependencies, @NonNull final ClassLoggerApi logger)
    {
        super(moduleName, category, id, dependencies, logger);
    }

    @Override
    protected final void initializeItem(@NonNull final P params) {
    }

    @Override
    protected final void updateItem(@NonNull final P params) {
    }

    @Override
    protected final boolean isItemComplete() {
        // Asked fresh on each call, so the group turns incomplete again when a listed dependency
        // stops being met; before the group is attached it reads false.
        return isSatisfied(dependencies);
    }

    @Override
    protected final boolean isReplacedById() {
        return true;
    }
}
