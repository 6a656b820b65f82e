/*
 * Concrete group type for this module, bound to JobParams and GroupApi. Unlike Dependency and Job,
 * it builds its own class logger from the shared Logger instance, under "Base" and whatever
 * arrives as category.
 */
package com.kochava.measurement.base.job.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.kochava.measurement.base.log.internal.Logger;

import java.util.List;

/**
 * @exclude
 */
@Keep
@SuppressWarnings("unused")
public final class Group extends com.kochava.core.job.group.internal.Group<JobParams>
        implements GroupApi {
    public Group(@NonNull final String moduleName,
          @NonNull final String subModuleName,
          @NonNull final String category,
          @NonNull final List<String> dependencies) {
        super(moduleName, subModuleName, category, dependencies,
                Logger.getInstance().buildClassLogger("Base", category));
    }
}
