package com.kochava.measurement.base.config;

import androidx.annotation.NonNull;

/**
 * Called once a Config has been retrieved.
 */
public interface CompletedConfigListener
{
    /**
     * Called once a Config has been retrieved.
     *
     * @param config The retrieved Config.
     */
    void onCompletedConfig(final @NonNull ConfigApi config);
}
