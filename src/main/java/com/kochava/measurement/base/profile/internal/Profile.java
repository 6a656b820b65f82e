/*
 * Keeps the SDK's persistent state: loadProfile builds one shared preferences store, five
 * length-capped payload queues and seven sub-profiles over that store, then loads them under a
 * static lock and migrates older data on a first start. Every public method first blocks in
 * waitUntilLoaded with a 5000 limit and then works under the same lock, so callers see the fields
 * loadProfile assigned. applySettings copies the config response and stored install and privacy
 * values into the datapoint, privacy-profile, payload and rate-limit managers. resetInstall clears
 * install state, and resetDevice clears more and then re-applies the settings. shutdownProfile
 * shuts the sub-profiles down before the shared store and the queues.
 */
package com.kochava.measurement.base.profile.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.profile.internal.ProfileLoadException;
import com.kochava.core.ratelimit.internal.RateLimitApi;
import com.kochava.core.storage.prefs.internal.StoragePrefs;
import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.core.util.internal.AppUtil;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.measurement.base.BuildConfig;
import com.kochava.measurement.base.attribution.internal.InstallAttributionResponse;
import com.kochava.measurement.base.config.internal.ConfigResponseApi;
import com.kochava.measurement.base.datapoint.internal.DataPointManagerApi;
import com.kochava.measurement.base.install.internal.LastInstall;
import com.kochava.measurement.base.internal.InstanceStateApi;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.payload.internal.PayloadConsent;
import com.kochava.measurement.base.payload.internal.PayloadManagerApi;
import com.kochava.measurement.base.payload.internal.PayloadQueue;
import com.kochava.measurement.base.payload.internal.PayloadQueueApi;
import com.kochava.measurement.base.payload.internal.PayloadType;
import com.kochava.measurement.base.privacy.consent.internal.ConsentState;
import com.kochava.measurement.base.privacy.profile.internal.PrivacyProfileManagerApi;
import com.kochava.measurement.base.store.google.referrer.internal.GoogleReferrerApi;
import com.kochava.measurement.base.store.huawei.referrer.internal.HuaweiReferrerApi;
import com.kochava.measurement.base.store.meta.referrer.internal.MetaReferrerApi;
import com.kochava.measurement.base.store.samsung.referrer.internal.SamsungReferrerApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile stores persistent information about the app that may change,
 * enabling the persistence of data across launches.
 */
@SuppressWarnings("WeakerAccess")
public final class Profile
		extends com.kochava.core.profile.internal.Profile
		implements ProfileApi
{
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", "Profile");

	/**
	 * Static, so this one monitor is shared by every Profile instance; it guards the field
	 * assignments in loadProfile and every later read or reset. Java monitors are reentrant, so
	 * resetDevice can call resetInstall and applySettings, and applySettings can call
	 * isConsentSleep, while already holding it.
	 */
	private final static Object lock = new Object();

	/**
	 * Passed into the main, config and privacy sub-profiles and into migration, so all of them use
	 * the same SDK start time.
	 */
	private final long startTimeMillis;

	/**
	 * These fields stay null until loadProfile assigns them; the accessors wait for loading first
	 * so they never hand out the null values.
	 */
	private StoragePrefsApi prefs;
	private ProfileMainApi mainProfile;
	private ProfileConfigApi configProfile;
	private ProfileInstallApi installProfile;
	private ProfileSessionApi sessionProfile;
	private ProfilePrivacyApi privacyProfile;
	private ProfileNetworkingApi networkingProfile;
	private ProfileEventApi eventProfile;
	private PayloadQueueApi eventPayloadQueue;
	private PayloadQueueApi updatePayloadQueue;
	private PayloadQueueApi identityLinkPayloadQueue;
	private PayloadQueueApi sessionPayloadQueue;
	private PayloadQueueApi clickPayloadQueue;

	/**
	 * Private, so build is the only way to get an instance; nothing is read from storage here.
	 */
	private Profile(
			final @NonNull Context context,
			final @NonNull TaskManagerApi taskManager,
			final long startTimeMillis)
	{
		super(context, taskManager);

		this.startTimeMillis = startTimeMillis;
	}

	/**
	 * Builds the not yet loaded profile instance.
	 *
	 * @param context The context.
	 * @param taskManager A reference to the TaskManager instance.
	 * @param startTimeMillis The time the SDK was started.
	 * @return The Profile instance.
	 */
	@AnyThread
	@NonNull
	public static ProfileApi build(
			final @NonNull Context context,
			final @NonNull TaskManagerApi taskManager,
			final long startTimeMillis)
	{
		return new Profile(context, taskManager, startTimeMillis);
	}

	/**
	 * The order matters. The config privacy profiles are registered and _alat and _dlat are
	 * enabled before the privacy deny lists are copied into the datapoint manager. isReady is read
	 * last, so a config that is not ready turns gathering off even though every other setting was
	 * applied.
	 */
	@Override
	public void applySettings(
			final @NonNull InstanceStateApi instanceState,
			final @NonNull DataPointManagerApi dataPointManager,
			final @NonNull PrivacyProfileManagerApi privacyProfileManager,
			final @NonNull PayloadManagerApi payloadManager,
			final @NonNull RateLimitApi networkRateLimit)
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			final ConfigResponseApi response = configProfile.getResponse();

			// A stored app GUID override wins; the GUID given at start is used only when the
			// override is null.
			final String appGuid = ObjectUtil.getFirstNotNull(mainProfile.getAppGuidOverride(),
					instanceState.getInputAppGuid());

			dataPointManager.getDataPointInstance().setAppGuid(appGuid);
			dataPointManager.getDataPointInstance().setInstallId(mainProfile.getResolvedInstallId());
			// A blank config token is stored as null rather than as an empty value.
			dataPointManager.getDataPointInstance().setConfigToken(ObjectUtil.takeIfNotNullOrBlank(response.getConfig().getConfigToken(), null));
			dataPointManager.getDataPointInstance().setLastInstall(installProfile.getLastInstallInfo());
			dataPointManager.setDatapointDenyList(response.getPrivacy().getDenyDatapoints());
			dataPointManager.setCustomIdAllowList(response.getPrivacy().getAllowCustomIds());
			dataPointManager.setPayloadDenyList(buildPayloadDenyList(response));
			dataPointManager.setEventNameDenyList(response.getPrivacy().getDenyEventNames());
			dataPointManager.setEventNameAllowList(response.getPrivacy().getAllowEventNames(), response.getPrivacy().isAllowEventNamesEnabled());
			dataPointManager.setIdentityLinkDenyList(response.getPrivacy().getDenyIdentityLinks());
			dataPointManager.getDataPointInstance().setStartCount(mainProfile.getStartCount());
			dataPointManager.getDataPointInstance().setIdentityLink(installProfile.getIdentityLink());
			dataPointManager.getDataPointIdentifiers().setGoogleReferrer(installProfile.getGoogleReferrer());
			dataPointManager.getDataPointIdentifiers().setHuaweiReferrer(installProfile.getHuaweiReferrer());
			dataPointManager.getDataPointIdentifiers().setSamsungReferrer(installProfile.getSamsungReferrer());
			dataPointManager.getDataPointIdentifiers().setMetaReferrer(installProfile.getMetaReferrer());
			dataPointManager.getDataPointIdentifiers().setCustomDeviceIdentifiers(installProfile.getCustomDeviceIdentifiers());
			dataPointManager.getDataPointInstance().setCustomValues(installProfile.getCustomValues());
			dataPointManager.getDataPointIdentifiers().setAppLimitAdTracking(installProfile.isAppLimitAdTracking());

			// The network rate limiter's window length comes from the config's
			// milliseconds-per-request setting.
			networkRateLimit.setWindowLengthMillis(response.getNetworking().getMillisPerRequest());

			privacyProfileManager.registerConfigProfiles(response.getPrivacy().getProfiles());
			privacyProfileManager.setProfileEnabled("_alat", installProfile.isAppLimitAdTracking());
			// Device-level limit ad tracking is read from the datapoint identifiers, while the
			// app-level flag on the line above comes from the install profile.
			privacyProfileManager.setProfileEnabled("_dlat", dataPointManager.getDataPointIdentifiers().isDeviceLimitAdTracking());
			dataPointManager.setPrivacyProfileDatapointDenyList(privacyProfileManager.getDatapointDenyList());
			dataPointManager.setPrivacyProfilePayloadDenyList(privacyProfileManager.getPayloadDenyList());

			payloadManager.setConfigUrls(response.getNetworking().getUrlOverrides());

			dataPointManager.setConsentEnabled(response.getPrivacy().getIntelligentConsent().isGdprEnabled());
			// Consent for payloads combines the config's GDPR enabled and applies flags with the
			// stored consent state and the time that state was recorded.
			dataPointManager.setPayloadConsent(PayloadConsent.build(
					response.getPrivacy().getIntelligentConsent().isGdprEnabled(),
					response.getPrivacy().getIntelligentConsent().isGdprApplies(),
					privacyProfile.getConsentState(),
					privacyProfile.getConsentStateTimeMillis()));
			// The _gdpr privacy profile is on exactly when isConsentSleep is true: GDPR is
			// enabled, it applies, and consent is declined or not yet answered.
			privacyProfileManager.setProfileEnabled("_gdpr", isConsentSleep());

			// The deferred deeplink prefetch is exposed only if a config arrived during this
			// launch; otherwise it is set to null.
			if (configProfile.isReceivedThisLaunch()) {
				dataPointManager.getDataPointInstance().setDeeplinksDeferredPrefetch(configProfile.getResponse().getDeeplinks().getDeferredPrefetch());
			} else {
				dataPointManager.getDataPointInstance().setDeeplinksDeferredPrefetch(null);
			}

			dataPointManager.setGatherAllowed(configProfile.isReady());
		}
	}

	/**
	 * Like every accessor below, this waits for loading and then returns the field under the lock.
	 */
	@Override
	@NonNull
	public PayloadQueueApi clickQueue()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return clickPayloadQueue;
		}
	}

	@Override
	@NonNull
	public ProfileConfigApi config()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return configProfile;
		}
	}

	@Override
	@NonNull
	public ProfileEventApi event()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return eventProfile;
		}
	}

	@Override
	@NonNull
	public PayloadQueueApi eventQueue()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return eventPayloadQueue;
		}
	}

	@Override
	@NonNull
	public PayloadQueueApi identityLinkQueue()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return identityLinkPayloadQueue;
		}
	}

	@Override
	@NonNull
	public ProfileInstallApi install()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return installProfile;
		}
	}

	/**
	 * True only when all three hold: GDPR enabled, GDPR applies and consent DECLINED. With enabled
	 * and applies set but consent NOT_ANSWERED, this returns false while isConsentSleep returns
	 * true.
	 */
	@Override
	public boolean isConsentRestricted() {
		waitUntilLoaded(5000);
		synchronized (lock) {
			final boolean gdprEnabled = configProfile.getResponse().getPrivacy().getIntelligentConsent().isGdprEnabled();
			final boolean gdprApplies = configProfile.getResponse().getPrivacy().getIntelligentConsent().isGdprApplies();
			final boolean optOut = privacyProfile.getConsentState() == ConsentState.DECLINED;

			return gdprEnabled && gdprApplies && optOut;
		}
	}

	@Override
	public boolean isConsentSleep() {
		waitUntilLoaded(5000);
		synchronized (lock) {
			final boolean gdprEnabled = configProfile.getResponse().getPrivacy().getIntelligentConsent().isGdprEnabled();
			final boolean gdprApplies = configProfile.getResponse().getPrivacy().getIntelligentConsent().isGdprApplies();
			final boolean optOut = privacyProfile.getConsentState() == ConsentState.DECLINED;
			// NOT_ANSWERED counts here but not in isConsentRestricted, so sleeping covers a wider
			// set of states than restriction.
			final boolean sleep = privacyProfile.getConsentState() == ConsentState.NOT_ANSWERED;

			return gdprEnabled && gdprApplies && (optOut || sleep);
		}
	}

	@Override
	protected void loadProfile() {
		// Pre-migration runs before any store or queue below is built.
		ProfileMigration.attemptPreMigration(context);

		final StoragePrefsApi storagePrefs = StoragePrefs.build(context, taskManager, BuildConfig.PROFILE_NAME);
		// Each queue has its own storage name from BuildConfig and the same maximum length,
		// PROFILE_QUEUE_MAX_COUNT.
		final PayloadQueueApi eventQueue = PayloadQueue.buildWithMaxLength(context, taskManager, BuildConfig.PROFILE_EVENTS_QUEUE_NAME, BuildConfig.PROFILE_QUEUE_MAX_COUNT);
		final PayloadQueueApi updateQueue = PayloadQueue.buildWithMaxLength(context, taskManager, BuildConfig.PROFILE_UPDATES_QUEUE_NAME, BuildConfig.PROFILE_QUEUE_MAX_COUNT);
		final PayloadQueueApi identityLinkQueue = PayloadQueue.buildWithMaxLength(context, taskManager, BuildConfig.PROFILE_IDENTITYLINK_QUEUE_NAME, BuildConfig.PROFILE_QUEUE_MAX_COUNT);
		final PayloadQueueApi sessionQueue = PayloadQueue.buildWithMaxLength(context, taskManager, BuildConfig.PROFILE_SESSION_QUEUE_NAME, BuildConfig.PROFILE_QUEUE_MAX_COUNT);
		final PayloadQueueApi clickQueue = PayloadQueue.buildWithMaxLength(context, taskManager, BuildConfig.PROFILE_CLICKS_QUEUE_NAME, BuildConfig.PROFILE_QUEUE_MAX_COUNT);
		// All seven sub-profiles share the single storagePrefs built above.
		mainProfile = new ProfileMain(storagePrefs, startTimeMillis);
		configProfile = new ProfileConfig(storagePrefs, startTimeMillis);
		installProfile = new ProfileInstall(storagePrefs);
		sessionProfile = new ProfileSession(storagePrefs);
		privacyProfile = new ProfilePrivacy(storagePrefs, startTimeMillis);
		networkingProfile = new ProfileNetworking(storagePrefs);
		eventProfile = new ProfileEvent(storagePrefs);

		synchronized (lock) {
			prefs = storagePrefs;
			eventPayloadQueue = eventQueue;
			updatePayloadQueue = updateQueue;
			identityLinkPayloadQueue = identityLinkQueue;
			sessionPayloadQueue = sessionQueue;
			clickPayloadQueue = clickQueue;

			// Every sub-profile is loaded before isFirstStart is checked, so the check reflects
			// what was already stored.
			mainProfile.load();
			configProfile.load();
			installProfile.load();
			sessionProfile.load();
			privacyProfile.load();
			networkingProfile.load();
			eventProfile.load();

			// Migration writes old data into the main and install profiles only when the main
			// profile reports a first start.
			if (mainProfile.isFirstStart()) {
				// Load old data if it exists. Only runs if there is nothing already saved.
				ProfileMigration.attemptMigration(context, startTimeMillis, mainProfile, installProfile);
			}
		}
	}

	@Override
	@NonNull
	public ProfileMainApi main()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return mainProfile;
		}
	}

	@Override
	@NonNull
	public ProfileNetworkingApi networking()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return networkingProfile;
		}
	}

	@Override
	@NonNull
	public ProfilePrivacyApi privacy()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return privacyProfile;
		}
	}

	/**
	 * Clears device and user state, then ends with applySettings so the managers pick up the new
	 * values.
	 */
	@Override
	public void resetDevice(
			final @NonNull InstanceStateApi instanceState,
			final @NonNull DataPointManagerApi dataPointManager,
			final @NonNull PrivacyProfileManagerApi privacyProfileManager,
			final @NonNull PayloadManagerApi payloadManager,
			final @NonNull RateLimitApi networkRateLimit)
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			logger.debug("Resetting the Kochava Install ID such that this will look like a new device");
			// A new install ID is generated and the override is cleared, so the override cannot
			// replace the new ID.
			mainProfile.generateInstallId();
			mainProfile.setInstallIdOverride(null);
			// Zeroing the config times and clearing ready means the applySettings call at the end
			// sets gather allowed to false.
			configProfile.setSentTimeMillis(0);
			configProfile.setReceivedTimeMillis(0);
			configProfile.setReady(false);
			dataPointManager.getDataPointInstance().clearDeeplinksAugmentation();

			// resetInstall clears the update and identity-link queues, and the lines below clear
			// the event, session and click queues, so all five queues end up empty.
			resetInstall();
			installProfile.setSentCount(0);
			installProfile.setLastInstallInfo(LastInstall.build());
			installProfile.setIdentityLink(JsonObject.build());
			installProfile.setCustomDeviceIdentifiers(JsonObject.build());
			eventPayloadQueue.removeAll();
			sessionPayloadQueue.removeAll();
			clickPayloadQueue.removeAll();

			// Reentrant call under the lock already held; it pushes the new install ID, the
			// emptied identity link and custom identifiers, and the not-ready config into the
			// managers.
			applySettings(instanceState, dataPointManager, privacyProfileManager, payloadManager, networkRateLimit);
		}
	}

	/**
	 * Clears the sent install and its attribution so the install is sent again; the install ID is
	 * not changed here.
	 */
	@Override
	public void resetInstall() {
		waitUntilLoaded(5000);
		synchronized (lock) {
			logger.debug("Resetting the install such that it will be sent again");
			// The app's install time is read once and used as the cutoff for all four referrers
			// below.
			final long appInstallTimeMillis = AppUtil.getInstallTime(context);
			installProfile.setSentTimeMillis(0);
			installProfile.setPayload(null);
			installProfile.setSentLocally(false);
			installProfile.setAttribution(InstallAttributionResponse.buildNotReady());
			updatePayloadQueue.removeAll();
			installProfile.setUpdateWatchlist(JsonObject.build());
			installProfile.setUpdateWatchlistInitialized(false);
			identityLinkPayloadQueue.removeAll();

			final GoogleReferrerApi googleReferrer = installProfile.getGoogleReferrer();
			// A referrer is dropped if it is invalid, or if it was gathered (time above 0) before
			// the current app install time. For example, with an install time of 2000, a valid
			// referrer gathered at 1500 is dropped, one gathered at 2500 is kept, and a valid one
			// with gather time 0 is kept.
			if (googleReferrer != null &&
					(!googleReferrer.isValid() ||
							googleReferrer.getGatherTimeMillis() > 0L && googleReferrer.getGatherTimeMillis() < appInstallTimeMillis)) {
				installProfile.setGoogleReferrer(null);
			}

			final HuaweiReferrerApi huaweiReferrer = installProfile.getHuaweiReferrer();
			if (huaweiReferrer != null &&
					(!huaweiReferrer.isValid() ||
							huaweiReferrer.getGatherTimeMillis() > 0L && huaweiReferrer.getGatherTimeMillis() < appInstallTimeMillis)) {
				installProfile.setHuaweiReferrer(null);
			}

			final SamsungReferrerApi samsungReferrer = installProfile.getSamsungReferrer();
			if (samsungReferrer != null &&
					(!samsungReferrer.isValid() ||
							samsungReferrer.getGatherTimeMillis() > 0L && samsungReferrer.getGatherTimeMillis() < appInstallTimeMillis)) {
				installProfile.setSamsungReferrer(null);
			}

			final MetaReferrerApi metaReferrer = installProfile.getMetaReferrer();
			if (metaReferrer != null &&
					(!metaReferrer.isValid() ||
							metaReferrer.getGatherTimeMillis() > 0L && metaReferrer.getGatherTimeMillis() < appInstallTimeMillis)) {
				installProfile.setMetaReferrer(null);
			}
		}
	}

	@Override
	@NonNull
	public ProfileSessionApi session()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return sessionProfile;
		}
	}

	@Override
	@NonNull
	public PayloadQueueApi sessionQueue()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return sessionPayloadQueue;
		}
	}

	/**
	 * The sub-profiles are shut down first, then the shared prefs they write to, then the queues;
	 * clearData is passed to each.
	 */
	@Override
	protected void shutdownProfile(final boolean clearData)
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			mainProfile.shutdown(clearData);
			configProfile.shutdown(clearData);
			installProfile.shutdown(clearData);
			sessionProfile.shutdown(clearData);
			privacyProfile.shutdown(clearData);
			networkingProfile.shutdown(clearData);
			eventProfile.shutdown(clearData);
			prefs.shutdown(clearData);
			eventPayloadQueue.shutdown(clearData);
			updatePayloadQueue.shutdown(clearData);
			identityLinkPayloadQueue.shutdown(clearData);
			sessionPayloadQueue.shutdown(clearData);
			clickPayloadQueue.shutdown(clearData);
		}
	}

	@Override
	@NonNull
	public PayloadQueueApi updateQueue()
			throws ProfileLoadException
	{
		waitUntilLoaded(5000);
		synchronized (lock) {
			return updatePayloadQueue;
		}
	}

	/**
	 * Builds the list of payload types to block from the config switches. For example, with
	 * sessions off, updates on and attribution off, it returns [SessionBegin, SessionEnd,
	 * GetAttribution]; with all three on, it returns an empty list.
	 */
	@NonNull
	private List<PayloadType> buildPayloadDenyList(final @NonNull ConfigResponseApi response) {
		final ArrayList<PayloadType> payloads = new ArrayList<>();

		if (!response.getSessions().isEnabled()) {
			payloads.add(PayloadType.SessionBegin);
			payloads.add(PayloadType.SessionEnd);
		}

		if (!response.getInstall().isUpdatesEnabled()) {
			payloads.add(PayloadType.Update);
		}

		if (!response.getAttribution().isEnabled()) {
			payloads.add(PayloadType.GetAttribution);
		}

		return payloads;
	}
}
