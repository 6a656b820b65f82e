package com.kochava.measurement.base.installid;

import androidx.annotation.NonNull;

/**
 * Base Install ID Listener.
 *
 */
public interface RetrievedInstallIdListener
{
	/**
	 * Used to receive the install id retrieved from a Kochava SDK instance.
	 * <p>
	 * Results are called on the UI/Main thread.
	 *
	 * @param installId The install id.
	 */
	void onRetrievedInstallId(@NonNull final String installId);
}
