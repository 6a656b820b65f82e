package com.kochava.core.job.internal;

import androidx.annotation.NonNull;

import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * What jobs, dependencies and groups share: an id, the ids they wait on, and the manager that
 * holds them once queued. The manager calls the protected hooks on its own thread.
 */
public abstract class JobItem<P extends JobHostParameters> implements JobItemApi<P>
{
    @NonNull protected final String moduleName;
    @NonNull protected final String category;
    @NonNull private final String id;
    @NonNull protected final List<String> dependencies;
    @NonNull protected final ClassLoggerApi logger;
    private JobManager<P> manager;
    boolean initialized = false;

    protected JobItem(@NonNull final String moduleName, @NonNull final String category, @NonNull final String id,
        @NonNull final List<String> dependencies, @NonNull final ClassLoggerApi logger)
    {
        this.moduleName = moduleName;
        this.category = category;
        this.id = id;
        this.dependencies = new ArrayList<>(dependencies);
        this.logger = logger;
    }

    @NonNull
    @Override
    public final String getId() {
        return id;
    }

    synchronized final void attach(@NonNull final JobManager<P> manager) {
        this.manager = manager;
    }

    private synchronized JobManager<P> getManager() {
        return manager;
    }

    /**
     * Evaluates every item of this item's manager again; finished persistent jobs whose action is
     * no longer complete run again.
     */
    public final void updateAll() {
        final JobManager<P> manager = getManager();
        if (manager != null) {
            manager.update();
        }
    }

    /**
     * Has the manager evaluate its items again, now or after the delay.
     */
    protected final void evaluateAgain(final long delayMillis) {
        final JobManager<P> manager = getManager();
        if (manager != null) {
            manager.requestEvaluationAfter(delayMillis);
        }
    }

    /**
     * Whether the items with each of these ids are done; an id that nothing queued counts as done.
     */
    protected final boolean isSatisfied(@NonNull final List<String> ids) {
        final JobManager<P> manager = getManager();
        return manager != null && manager.isSatisfied(ids);
    }

    /**
     * Whether an item queued earlier in this item's name space is not yet done.
     */
    protected final boolean isNameSpaceBlocked() {
        final JobManager<P> manager = getManager();
        return !getNameSpace().isEmpty() && (manager == null || manager.hasEarlierInNameSpace(this));
    }

    protected final void runOnQueue(@NonNull final TaskQueue queue, @NonNull final Runnable task, final long delayMillis) {
        final JobManager<P> manager = getManager();
        if (manager != null) {
            manager.getTaskManager().runOnQueueDelayed(queue, task, delayMillis);
        }
    }

    protected final void queueItem(@NonNull final JobItemApi<P> item) {
        final JobManager<P> manager = getManager();
        if (manager != null) {
            manager.queue(item);
        }
    }

    protected final void abortById(@NonNull final String id) {
        final JobManager<P> manager = getManager();
        if (manager != null) {
            manager.abort(id);
        }
    }

    /**
     * Items of one non-empty name space run one at a time, in the order queued.
     */
    @NonNull
    protected String getNameSpace() {
        return "";
    }

    /**
     * Called once, when the manager has started and holds the item.
     */
    protected abstract void initializeItem(@NonNull P params);

    /**
     * Called on each evaluation.
     */
    protected abstract void updateItem(@NonNull P params);

    /**
     * Whether the items that wait on this one may go on.
     */
    protected abstract boolean isItemComplete();

    /**
     * Whether a newly queued item with this one's id replaces it.
     */
    protected abstract boolean isReplacedById();

    /**
     * Whether the manager drops the item, its work being done.
     */
    protected boolean isItemFinished() {
        return false;
    }

    /**
     * Stops what the item is doing, for good.
     */
    protected void cancelItem() {
    }

    /**
     * The manager restarts persistent jobs on update.
     */
    protected void restartItem() {
    }

    /**
     * Stops what the item is doing; it waits to run again.
     */
    protected void abortItem() {
    }
}
