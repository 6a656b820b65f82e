package com.kochava.core.job.internal;

import androidx.annotation.NonNull;

import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManagerApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs jobs when what they wait on is done. An item waits on ids: a dependency is done while it is
 * met, a group when all it lists are done, a job when it has completed; an id that nothing queued
 * counts as done. Items queued before start wait for it. Evaluations run on the primary queue.
 */
public final class JobManager<P extends JobHostParameters> implements JobManagerApi<P>
{
    @NonNull private final TaskManagerApi taskManager;
    @NonNull private final P params;
    private final List<JobItem<P>> items = new ArrayList<>();
    private boolean started = false;
    private boolean evaluationPending = false;

    private JobManager(@NonNull final TaskManagerApi taskManager, @NonNull final P params) {
        this.taskManager = taskManager;
        this.params = params;
    }

    @NonNull
    public static <P extends JobHostParameters> JobManagerApi<P> build(@NonNull final TaskManagerApi taskManager, @NonNull final P params) {
        return new JobManager<>(taskManager, params);
    }

    @Override
    public void queue(@NonNull final JobItemApi<P> itemApi) {
        final JobItem<P> item = (JobItem<P>) itemApi;
        synchronized (this) {
            if (item.isReplacedById()) {
                for (final JobItem<P> other : new ArrayList<>(items)) {
                    if (other.getId().equals(item.getId())) {
                        other.cancelItem();
                        items.remove(other);
                    }
                }
            }
            item.attach(this);
            items.add(item);
        }
        requestEvaluation();
    }

    @Override
    public void start() {
        synchronized (this) {
            started = true;
        }
        requestEvaluation();
    }

    @Override
    public void update() {
        synchronized (this) {
            for (final JobItem<P> item : items) {
                item.restartItem();
            }
        }
        requestEvaluation();
    }

    @Override
    public synchronized void shutdown() {
        started = false;
        for (final JobItem<P> item : items) {
            item.cancelItem();
        }
        items.clear();
    }

    /**
     * Stops the current work of the items with this id, which then wait to run again.
     */
    void abort(@NonNull final String id) {
        synchronized (this) {
            for (final JobItem<P> item : items) {
                if (item.getId().equals(id)) {
                    item.abortItem();
                }
            }
        }
        requestEvaluation();
    }

    @NonNull
    TaskManagerApi getTaskManager() {
        return taskManager;
    }

    /**
     * Whether the items with these ids are all done.
     */
    synchronized boolean isSatisfied(@NonNull final List<String> ids) {
        for (final String id : ids) {
            for (final JobItem<P> item : items) {
                if (item.getId().equals(id) && !item.isItemComplete()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether an item queued before this one in its name space is not yet done.
     */
    synchronized boolean hasEarlierInNameSpace(@NonNull final JobItem<P> item) {
        for (final JobItem<P> other : items) {
            if (other == item) {
                return false;
            }
            if (other.getNameSpace().equals(item.getNameSpace()) && !other.isItemComplete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Evaluates again after the delay.
     */
    void requestEvaluationAfter(final long delayMillis) {
        if (delayMillis <= 0) {
            requestEvaluation();
        } else {
            taskManager.runOnQueueDelayed(TaskQueue.Primary, this::requestEvaluation, delayMillis);
        }
    }

    void requestEvaluation() {
        synchronized (this) {
            if (evaluationPending || !started) {
                return;
            }
            evaluationPending = true;
        }
        taskManager.runOnQueue(TaskQueue.Primary, this::evaluate);
    }

    private void evaluate() {
        final List<JobItem<P>> snapshot;
        synchronized (this) {
            evaluationPending = false;
            if (!started) {
                return;
            }
            items.removeIf(JobItem::isItemFinished);
            snapshot = new ArrayList<>(items);
        }
        for (final JobItem<P> item : snapshot) {
            if (!item.initialized) {
                item.initialized = true;
                item.initializeItem(params);
            }
        }
        for (final JobItem<P> item : snapshot) {
            item.updateItem(params);
        }
    }
}
