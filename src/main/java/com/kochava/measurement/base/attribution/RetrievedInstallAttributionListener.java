package com.kochava.measurement.base.attribution;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

/**
 * JobRetrieveInstallAttribution calls this through runOnUiThread. It only does so when the job
 * finished with a non-null result.
 */
public interface RetrievedInstallAttributionListener
{
    /**
     * Contains the retrieved attribution response for this install along with meta data for some helpful items, such as if this install was attributed or if it was an install or reinstall, based on the device in question and the app.
     *
     * @param installAttribution other details about the install and attribution results. See {@link InstallAttributionApi} for more details.
     */
    @AnyThread
    void onRetrievedInstallAttribution(@NonNull final InstallAttributionApi installAttribution);
}
