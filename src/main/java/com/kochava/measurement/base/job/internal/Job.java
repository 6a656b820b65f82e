/*
 * Abstract base for this module's jobs: it binds the core job type to JobParams and JobApi and
 * leaves the post data type generic for subclasses. The constructor forwards every argument
 * unchanged to the core job, including dependency names, job type, task queue and logger.
 */
package com.kochava.measurement.base.job.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;

import java.util.List;

/**
 * @exclude
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@Keep
public abstract class Job<JobHostPostDataType>
        extends com.kochava.core.job.job.internal.Job<JobParams, JobHostPostDataType>
        implements JobApi {
    public Job(@NonNull String moduleName,
        @NonNull String subModuleName,
        @NonNull String category,
        @NonNull String nameSpace,
        @NonNull List<String> dependencies,
        @NonNull JobType jobType,
        @NonNull TaskQueue taskQueue,
        @NonNull ClassLoggerApi logger) {
        super(moduleName, subModuleName, category, nameSpace, dependencies, jobType, taskQueue, logger);
    }
}
