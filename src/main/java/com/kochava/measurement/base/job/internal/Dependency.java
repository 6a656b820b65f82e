/*
 * Abstract base for this module's dependencies: it fixes the core dependency type's parameter to
 * JobParams, adds DependencyApi, and passes name, category and logger unchanged to the core
 * constructor.
 */
package com.kochava.measurement.base.job.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.kochava.core.log.internal.ClassLoggerApi;

/**
 * @exclude
 */
@Keep
@SuppressWarnings("unused")
public abstract class Dependency
        extends com.kochava.core.job.dependency.internal.Dependency<JobParams>
        implements DependencyApi {
    public Dependency(@NonNull final String moduleName,
               @NonNull final String subModuleName,
               @NonNull final String category,
               @NonNull final ClassLoggerApi logger) {
        super(moduleName, subModuleName, category, logger);
    }
}
