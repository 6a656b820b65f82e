package com.kochava.measurement.base.deeplinks;

import androidx.annotation.NonNull;

/**
 * Listener for processing a deeplink request.
 */
public
interface ProcessedDeeplinkListener
{
    /**
     * Indicates that a deeplink process has completed.
     */
    void onProcessedDeeplink(@NonNull DeeplinkApi deeplinkApi);
}
