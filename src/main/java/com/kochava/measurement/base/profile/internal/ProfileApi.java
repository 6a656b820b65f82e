package com.kochava.measurement.base.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.profile.internal.ProfileLoadException;
import com.kochava.core.ratelimit.internal.RateLimitApi;
import com.kochava.measurement.base.datapoint.internal.DataPointManagerApi;
import com.kochava.measurement.base.internal.InstanceStateApi;
import com.kochava.measurement.base.payload.internal.PayloadManagerApi;
import com.kochava.measurement.base.payload.internal.PayloadQueueApi;
import com.kochava.measurement.base.privacy.profile.internal.PrivacyProfileManagerApi;

/**
 * Persistent profile storage giving access to the profile subclasses and payload queues.
 */
@SuppressWarnings("unused")
public interface ProfileApi
		extends com.kochava.core.profile.internal.ProfileApi
{
	/**
	 * Applies the config to all relevant subclasses and managers.
	 *
	 * @param instanceState The currently running state of this instance.
	 * @param dataPointManager The datapoint manager.
	 * @param privacyProfileManager The privacy profile manager.
	 * @param payloadManager The payload manager.
	 * @param networkRateLimit The network rate limit.
	 */
	@WorkerThread
	void applySettings(
			final @NonNull InstanceStateApi instanceState,
			final @NonNull DataPointManagerApi dataPointManager,
			final @NonNull PrivacyProfileManagerApi privacyProfileManager,
			final @NonNull PayloadManagerApi payloadManager,
			final @NonNull RateLimitApi networkRateLimit);

	/**
	 * Returns a PayloadQueue containing clicks payloads.
	 *
	 * @return The PayloadQueue instance.
	 */
	@AnyThread
	@NonNull
	PayloadQueueApi clickQueue()
			throws ProfileLoadException;

	/**
	 * Returns a ProfileConfig storing config information.
	 *
	 * @return The ProfileConfig instance.
	 */
	@AnyThread
	@NonNull
	ProfileConfigApi config()
			throws ProfileLoadException;

	/**
	 * Returns a ProfileEvent storing event profile information.
	 *
	 * @return The ProfileEvent instance.
	 */
	@AnyThread
	@NonNull
	ProfileEventApi event()
			throws ProfileLoadException;

	/**
	 * Returns a PayloadQueue containing events payloads.
	 *
	 * @return The PayloadQueue instance.
	 */
	@AnyThread
	@NonNull
	PayloadQueueApi eventQueue()
			throws ProfileLoadException;

	/**
	 * Returns a PayloadQueue containing identity links payloads.
	 *
	 * @return The PayloadQueue instance.
	 */
	@AnyThread
	@NonNull
	PayloadQueueApi identityLinkQueue()
			throws ProfileLoadException;

	/**
	 * Returns a ProfileInstall storing install information.
	 *
	 * @return The ProfileInstall instance.
	 */
	@AnyThread
	@NonNull
	ProfileInstallApi install()
			throws ProfileLoadException;

	/**
	 * Gets if data should be restricted until consent is granted.
	 * This will be false if not restricted or consent is not needed
	 * at this time.
	 *
	 * @return True if data should be restricted until consent is granted.
	 */
	@WorkerThread
	boolean isConsentRestricted();

	/**
	 * Gets if the SDK should paused until consent is asked for/changed.
	 * This will be false if not sleeping or consent is not needed
	 * at this time.
	 *
	 * @return True if sleeping while consent is not answered.
	 */
	@WorkerThread
	boolean isConsentSleep();

	/**
	 * Returns a ProfileMain storing main storage preferences.
	 *
	 * @return The ProfileMain instance.
	 */
	@AnyThread
	@NonNull
	ProfileMainApi main()
			throws ProfileLoadException;

	/**
	 * Returns a ProfileNetworking storing networking profile information.
	 *
	 * @return The ProfileNetworking instance.
	 */
	@AnyThread
	@NonNull
	ProfileNetworkingApi networking()
			throws ProfileLoadException;

	/**
	 * Returns a ProfilePrivacy storing privacy profile information.
	 *
	 * @return The ProfilePrivacy instance.
	 */
	@AnyThread
	@NonNull
	ProfilePrivacyApi privacy()
			throws ProfileLoadException;

	/**
	 * Clears all state that has to do with the user, the device, and their relationship to the controller.
	 * Things that have to do with the SDK can live on. However this action will start the SDK and process
	 * the config, for this reason create and sessions may happen again.
	 *
	 * @param instanceState The currently running state of this instance.
	 * @param dataPointManager The datapoint manager.
	 * @param privacyProfileManager The privacy profile manager.
	 * @param payloadManager The payload manager.
	 * @param networkRateLimit The network rate limit.
	 */
	@WorkerThread
	void resetDevice(
			final @NonNull InstanceStateApi instanceState,
			final @NonNull DataPointManagerApi dataPointManager,
			final @NonNull PrivacyProfileManagerApi privacyProfileManager,
			final @NonNull PayloadManagerApi payloadManager,
			final @NonNull RateLimitApi networkRateLimit);

	/**
	 * Clears all state that has to do with the device <> controller relationship. Things that pertain
	 * to the user and SDK operation can live on. However this action will re-create and process the
	 * config, for this reason sessions may happen and create again.
	 */
	@WorkerThread
	void resetInstall();

	/**
	 * Returns a ProfileSession storing session profile information.
	 *
	 * @return The ProfileSession instance.
	 */
	@AnyThread
	@NonNull
	ProfileSessionApi session()
			throws ProfileLoadException;

	/**
	 * Returns a PayloadQueue containing session payloads.
	 *
	 * @return The PayloadQueue instance.
	 */
	@AnyThread
	@NonNull
	PayloadQueueApi sessionQueue()
			throws ProfileLoadException;

	/**
	 * Returns a PayloadQueue containing update payloads.
	 *
	 * @return The PayloadQueue instance.
	 */
	@AnyThread
	@NonNull
	PayloadQueueApi updateQueue()
			throws ProfileLoadException;
}
