package com.kochava.core.job.job.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.job.internal.JobHostParameters;
import com.kochava.core.job.internal.JobItem;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.TimeUtil;

import java.util.List;

/**
 * A job: once what it waits on is done, it runs doPreAction, then doAction until the action is
 * complete, then doPostAction(params, data, success, timedOut), all on its task queue. Before each
 * doAction what it waits on is checked again; when it no longer holds, the job waits to run again.
 * A run that times out, is cancelled or shut down stops being "running".
 */
public abstract class Job<P extends JobHostParameters, T> extends JobItem<P> implements JobApi<P>
{
    private enum State { Pending, Running, Complete }

    @NonNull private final String nameSpace;
    @NonNull private final JobType jobType;
    @NonNull private final TaskQueue taskQueue;
    private JobConfigApi config = JobConfig.build();
    private State state = State.Pending;
    private int run = 0;
    private boolean parked = false;
    private boolean finished = false;
    private boolean restartRequested = false;
    private long startedTimeMillis = 0;
    private P params;

    protected Job(@NonNull final String moduleName, @NonNull final String category, @NonNull final String id,
        @NonNull final String nameSpace, @NonNull final List<String> dependencies, @NonNull final JobType jobType,
        @NonNull final TaskQueue taskQueue, @NonNull final ClassLoggerApi logger)
    {
        super(moduleName, category, id, dependencies, logger);
        this.nameSpace = nameSpace;
        this.jobType = jobType;
        this.taskQueue = taskQueue;
    }

    @NonNull
    protected abstract JobConfigApi initialize(@NonNull P params);

    protected abstract void doPreAction(@NonNull P params);

    /**
     * Whether the action needs no (further) run; a job that does not say is never done before
     * doAction completes.
     */
    protected boolean isActionComplete(@NonNull final P params) {
        return false;
    }

    @NonNull
    protected abstract JobResultApi<T> doAction(@NonNull P params, @NonNull JobAction action);

    protected abstract void doPostAction(@NonNull P params, @Nullable T data, boolean isSuccess, boolean isTimeout);

    @NonNull
    @Override
    protected final String getNameSpace() {
        return nameSpace;
    }

    @Override
    protected final void initializeItem(@NonNull final P params) {
        this.params = params;
        config = initialize(params);
    }

    @Override
    protected final void updateItem(@NonNull final P params) {
        final boolean restart;
        synchronized (this) {
            restart = state == State.Complete && restartRequested;
            restartRequested = false;
        }
        // A finished persistent job runs again once its action is no longer complete.
        if (restart && !isActionComplete(params)) {
            synchronized (this) {
                if (state == State.Complete && !finished) {
                    state = State.Pending;
                }
            }
        }
        synchronized (this) {
            if (state != State.Pending) {
                return;
            }
        }
        if (!isSatisfied(dependencies) || isNameSpaceBlocked()) {
            return;
        }
        final int thisRun;
        synchronized (this) {
            if (state != State.Pending) {
                return;
            }
            state = State.Running;
            thisRun = ++run;
            parked = false;
            startedTimeMillis = TimeUtil.currentTimeMillis();
        }
        if (config.getTimeoutMillis() > 0) {
            runOnQueue(taskQueue, () -> timeout(thisRun), config.getTimeoutMillis());
        }
        runOnQueue(taskQueue, () -> {
            if (isRun(thisRun)) {
                doPreAction(params);
                step(thisRun, JobAction.Start);
            }
        }, 0);
    }

    private synchronized boolean isRun(final int thisRun) {
        return state == State.Running && run == thisRun;
    }

    private void step(final int thisRun, @NonNull final JobAction action) {
        if (!isRun(thisRun)) {
            return;
        }
        // A run goes on only while what it waits on holds; else it waits to run again.
        if (!isSatisfied(dependencies)) {
            synchronized (this) {
                if (isRun(thisRun)) {
                    run++;
                    state = State.Pending;
                }
            }
            return;
        }
        if (isActionComplete(params)) {
            complete(thisRun);
            return;
        }
        final JobResultApi<T> result = doAction(params, action);
        if (!isRun(thisRun)) {
            return;
        }
        if (result.isComplete()) {
            doPostAction(params, result.getData(), true, false);
            complete(thisRun);
        } else if (result.isAsync()) {
            synchronized (this) {
                parked = true;
            }
        } else {
            runOnQueue(taskQueue, () -> step(thisRun, JobAction.Resume), result.getDelayMillis());
        }
    }

    private void timeout(final int thisRun) {
        synchronized (this) {
            if (!isRun(thisRun)) {
                return;
            }
            // The run ends here: isRunning turns false and its late results are dropped.
            run++;
        }
        doPostAction(params, null, false, true);
        synchronized (this) {
            finish();
        }
        evaluateAgain(0);
    }

    private void complete(final int thisRun) {
        synchronized (this) {
            if (!isRun(thisRun)) {
                return;
            }
            finish();
        }
        evaluateAgain(0);
    }

    private void finish() {
        state = State.Complete;
        finished = jobType == JobType.OneShot;
    }

    @Override
    protected final synchronized boolean isItemComplete() {
        return state == State.Complete;
    }

    @Override
    protected final boolean isReplacedById() {
        return jobType == JobType.Persistent;
    }

    @Override
    protected final synchronized boolean isItemFinished() {
        return finished;
    }

    @Override
    protected final synchronized void cancelItem() {
        run++;
        state = State.Complete;
        finished = true;
    }

    @Override
    protected final synchronized void restartItem() {
        if (jobType == JobType.Persistent && state == State.Complete) {
            restartRequested = true;
        }
    }

    /**
     * Whether the current run goes on: false once it completed, timed out or was cancelled.
     */
    public final synchronized boolean isRunning() {
        return state == State.Running;
    }

    /**
     * Queues another job with this job's manager.
     */
    public final void queueJob(@NonNull final JobApi<P> job) {
        queueItem(job);
    }

    /**
     * Continues a run that doAction left waiting with buildGoAsync.
     */
    public final void resumeJobFromAsync() {
        final int thisRun;
        synchronized (this) {
            if (!parked || state != State.Running) {
                return;
            }
            parked = false;
            thisRun = run;
        }
        runOnQueue(taskQueue, () -> step(thisRun, JobAction.Resume), 0);
    }

    /**
     * Stops the current run of the jobs with that id, which then wait to run again.
     */
    public final void cancelJobById(@NonNull final String id) {
        abortById(id);
    }

    @Override
    protected final synchronized void abortItem() {
        if (state == State.Running) {
            run++;
            state = State.Pending;
        }
    }

    public final synchronized long getStartedTimeMillis() {
        return startedTimeMillis;
    }

    public final double getSecondsDecimalSinceStart() {
        return (TimeUtil.currentTimeMillis() - getStartedTimeMillis()) / 1000.0;
    }

    public final double getSecondsDecimalSinceSdkStart() {
        return (TimeUtil.currentTimeMillis() - params.startTimeMillis) / 1000.0;
    }
}
