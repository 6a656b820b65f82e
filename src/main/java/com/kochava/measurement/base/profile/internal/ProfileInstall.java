/*
 * Holds everything about the install: sent state and count, last install info, the app's
 * limit-ad-tracking choice, attribution, custom values and identifiers, the gathered install
 * payload, the update watchlist and identity links. All of these are loaded from storage prefs
 * under "install." keys and written through by their setters. The four store referrer fields have
 * no pref key and are never loaded, so each launch starts them at null until a setter fills them.
 * isGatheredOrSent combines the payload and the sent time.
 */
package com.kochava.measurement.base.profile.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.measurement.base.attribution.internal.InstallAttributionResponse;
import com.kochava.measurement.base.attribution.internal.InstallAttributionResponseApi;
import com.kochava.measurement.base.install.internal.LastInstall;
import com.kochava.measurement.base.install.internal.LastInstallApi;
import com.kochava.measurement.base.payload.internal.Payload;
import com.kochava.measurement.base.payload.internal.PayloadApi;
import com.kochava.measurement.base.store.google.referrer.internal.GoogleReferrerApi;
import com.kochava.measurement.base.store.huawei.referrer.internal.HuaweiReferrerApi;
import com.kochava.measurement.base.store.meta.referrer.internal.MetaReferrerApi;
import com.kochava.measurement.base.store.samsung.referrer.internal.SamsungReferrerApi;

/**
 * The install: whether and when it was sent, its payload while gathered, attribution, custom
 * values and identifiers, identity links and the update watchlist. The store referrers come from
 * the optional store modules and are kept for this launch only.
 */
public final class ProfileInstall
		extends ProfileSubBase
		implements ProfileInstallApi
{
	/**
	 * A flag stored separately from sentTimeMillis; isSent does not read it.
	 */
	private boolean sentLocally = false;
	private long sentCount = 0L;
	/**
	 * Zero means not sent. isSent and isGatheredOrSent rely on this, so setting it back to 0 marks
	 * the install unsent.
	 */
	private long sentTimeMillis = 0L;
	private LastInstallApi lastInstallInfo = LastInstall.build();
	private boolean appLimitAdTracking = false;
	private long appLimitAdTrackingUpdatedTimeMillis = 0L;
	/**
	 * Starts as "not ready" until loadProfile reads the stored attribution.
	 */
	private InstallAttributionResponseApi attribution = InstallAttributionResponse.buildNotReady();
	private JsonObjectApi customValues = JsonObject.build();
	private JsonObjectApi customDeviceIdentifiers = JsonObject.build();
	/**
	 * Null means no gathered install payload is held.
	 */
	private PayloadApi payload = null;
	private boolean updateWatchlistInitialized = false;
	private JsonObjectApi updateWatchlist = JsonObject.build();
	private JsonObjectApi identityLink = JsonObject.build();
	/**
	 * These referrers exist in memory only and are reset to null only by shutdownProfile with
	 * clearData.
	 */
	private GoogleReferrerApi googleReferrer = null;
	private SamsungReferrerApi samsungReferrer = null;
	private HuaweiReferrerApi huaweiReferrer = null;
	private MetaReferrerApi metaReferrer = null;

	ProfileInstall(final @NonNull StoragePrefsApi storagePrefs) {
		super(storagePrefs);
	}

	@Override
	protected synchronized void loadProfile() {
		sentLocally = storagePrefs.getBoolean("install.sent_locally", false);
		sentCount = storagePrefs.getLong("install.sent_count", 0L);
		sentTimeMillis = storagePrefs.getLong("install.sent_time_millis", 0L);
		lastInstallInfo = LastInstall.buildWithJson(storagePrefs.getJsonObject("install.last_install_info", true));
		appLimitAdTracking = storagePrefs.getBoolean("install.app_limit_ad_tracking", false);
		appLimitAdTrackingUpdatedTimeMillis = storagePrefs.getLong("install.app_limit_ad_tracking_updated_time_millis", 0L);
		attribution = InstallAttributionResponse.buildWithJson(storagePrefs.getJsonObject("install.attribution", true));
		customValues = storagePrefs.getJsonObject("install.custom_values", true);
		customDeviceIdentifiers = storagePrefs.getJsonObject("install.custom_device_identifiers", true);
		// Passing false lets the read return null, so a missing entry leaves payload null rather
		// than building a payload from an empty object.
		final JsonObjectApi payloadJson = storagePrefs.getJsonObject("install.payload", false);
		payload = payloadJson != null ? Payload.buildWithJson(payloadJson) : null;
		updateWatchlistInitialized = storagePrefs.getBoolean("install.update_watchlist_initialized", false);
		updateWatchlist = storagePrefs.getJsonObject("install.update_watchlist", true);
		identityLink = storagePrefs.getJsonObject("install.identity_link", true);
	}

	@Override
	protected synchronized void shutdownProfile(final boolean clearData) {
		// Restores every field to its initial value, including the referrers that are not
		// persisted.
		if (clearData) {
			sentLocally = false;
			sentCount = 0L;
			sentTimeMillis = 0L;
			lastInstallInfo = LastInstall.build();
			appLimitAdTracking = false;
			appLimitAdTrackingUpdatedTimeMillis = 0L;
			attribution = InstallAttributionResponse.buildNotReady();
			customValues = JsonObject.build();
			customDeviceIdentifiers = JsonObject.build();
			payload = null;
			updateWatchlistInitialized = false;
			updateWatchlist = JsonObject.build();
			identityLink = JsonObject.build();
			googleReferrer = null;
			samsungReferrer = null;
			huaweiReferrer = null;
			metaReferrer = null;
		}
	}

	/**
	 * The install payload has been gathered, or already sent.
	 */
	@Override
	public synchronized boolean isGatheredOrSent() {
		// Example: a payload gathered but not yet sent gives true, a positive sent time with no
		// payload gives true, and neither gives false.
		return payload != null || isSent();
	}

	@Override
	public synchronized boolean isSent() {
		// Any positive time counts as sent.
		return sentTimeMillis > 0L;
	}

	@Override
	public synchronized boolean isSentLocally() {
		return sentLocally;
	}

	@Override
	public synchronized void setSentLocally(final boolean value) {
		sentLocally = value;
		storagePrefs.setBoolean("install.sent_locally", value);
	}

	@Override
	public synchronized long getSentCount() {
		return sentCount;
	}

	@Override
	public synchronized void setSentCount(final long value) {
		sentCount = value;
		storagePrefs.setLong("install.sent_count", value);
	}

	@Override
	public synchronized long getSentTimeMillis() {
		return sentTimeMillis;
	}

	@Override
	public synchronized void setSentTimeMillis(final long value) {
		sentTimeMillis = value;
		storagePrefs.setLong("install.sent_time_millis", value);
	}

	@NonNull
	@Override
	public synchronized LastInstallApi getLastInstallInfo() {
		return lastInstallInfo;
	}

	@Override
	public synchronized void setLastInstallInfo(final @NonNull LastInstallApi value) {
		lastInstallInfo = value;
		// Saved through toJson so that loadProfile can rebuild it with LastInstall.buildWithJson.
		storagePrefs.setJsonObject("install.last_install_info", value.toJson());
	}

	@Override
	public synchronized boolean isAppLimitAdTracking() {
		return appLimitAdTracking;
	}

	@Override
	public synchronized void setAppLimitAdTracking(final boolean value) {
		appLimitAdTracking = value;
		storagePrefs.setBoolean("install.app_limit_ad_tracking", value);
	}

	@Override
	public synchronized long getAppLimitAdTrackingUpdatedTimeMillis() {
		return appLimitAdTrackingUpdatedTimeMillis;
	}

	@Override
	public synchronized void setAppLimitAdTrackingUpdatedTimeMillis(final long value) {
		appLimitAdTrackingUpdatedTimeMillis = value;
		storagePrefs.setLong("install.app_limit_ad_tracking_updated_time_millis", value);
	}

	@NonNull
	@Override
	public synchronized InstallAttributionResponseApi getAttribution() {
		return attribution;
	}

	@Override
	public synchronized void setAttribution(final @NonNull InstallAttributionResponseApi value) {
		attribution = value;
		storagePrefs.setJsonObject("install.attribution", value.toJson());
	}

	@NonNull
	@Override
	public synchronized JsonObjectApi getCustomValues() {
		return customValues;
	}

	@Override
	public synchronized void setCustomValues(final @NonNull JsonObjectApi value) {
		customValues = value;
		// Already JSON, so it is stored as-is, unlike lastInstallInfo and attribution, which go
		// through toJson.
		storagePrefs.setJsonObject("install.custom_values", value);
	}

	@NonNull
	@Override
	public synchronized JsonObjectApi getCustomDeviceIdentifiers() {
		return customDeviceIdentifiers;
	}

	@Override
	public synchronized void setCustomDeviceIdentifiers(final @NonNull JsonObjectApi value) {
		customDeviceIdentifiers = value;
		storagePrefs.setJsonObject("install.custom_device_identifiers", value);
	}

	@Nullable
	@Override
	public synchronized PayloadApi getPayload() {
		return payload;
	}

	@Override
	public synchronized void setPayload(final @Nullable PayloadApi value) {
		payload = value;
		// Stored as a JSON string; null writes null, so the next load, which reads without a
		// default, finds no payload.
		storagePrefs.setString("install.payload", value != null ? value.toJson().toString() : null);
	}

	@Override
	public synchronized boolean isUpdateWatchlistInitialized() {
		return updateWatchlistInitialized;
	}

	@Override
	public synchronized void setUpdateWatchlistInitialized(final boolean value) {
		updateWatchlistInitialized = value;
		storagePrefs.setBoolean("install.update_watchlist_initialized", value);
	}

	@NonNull
	@Override
	public synchronized JsonObjectApi getUpdateWatchlist() {
		return updateWatchlist;
	}

	@Override
	public synchronized void setUpdateWatchlist(final @NonNull JsonObjectApi value) {
		updateWatchlist = value;
		storagePrefs.setJsonObject("install.update_watchlist", value);
	}

	@NonNull
	@Override
	public synchronized JsonObjectApi getIdentityLink() {
		return identityLink;
	}

	@Override
	public synchronized void setIdentityLink(final @NonNull JsonObjectApi value) {
		identityLink = value;
		storagePrefs.setJsonObject("install.identity_link", value);
	}

	@Nullable
	@Override
	public synchronized GoogleReferrerApi getGoogleReferrer() {
		return googleReferrer;
	}

	@Override
	public synchronized void setGoogleReferrer(final @Nullable GoogleReferrerApi value) {
		// Sets the field only, with no storage write.
		googleReferrer = value;
	}

	@Nullable
	@Override
	public synchronized SamsungReferrerApi getSamsungReferrer() {
		return samsungReferrer;
	}

	@Override
	public synchronized void setSamsungReferrer(final @Nullable SamsungReferrerApi value) {
		samsungReferrer = value;
	}

	@Nullable
	@Override
	public synchronized HuaweiReferrerApi getHuaweiReferrer() {
		return huaweiReferrer;
	}

	@Override
	public synchronized void setHuaweiReferrer(final @Nullable HuaweiReferrerApi value) {
		huaweiReferrer = value;
	}

	@Nullable
	@Override
	public synchronized MetaReferrerApi getMetaReferrer() {
		return metaReferrer;
	}

	@Override
	public synchronized void setMetaReferrer(final @Nullable MetaReferrerApi value) {
		metaReferrer = value;
	}
}
