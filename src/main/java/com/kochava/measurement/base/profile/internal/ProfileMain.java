/*
 * Counts SDK launches and owns the install id. Each loadProfile call records the first start time
 * if none is stored, adds one to the stored launch count, reads the ids, and generates an install
 * id if none is stored. An install id override, when set, takes precedence over the generated id
 * in getResolvedInstallId. All values persist under "main." keys through their setters.
 */
package com.kochava.measurement.base.profile.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.core.util.internal.ObjectUtil;

import java.util.Locale;
import java.util.UUID;

/**
 * The SDK's launches and the install id: each load counts a launch; the first one records its
 * start time and makes the install id.
 */
public final class ProfileMain
		extends ProfileSubBase
		implements ProfileMainApi
{
	private final long startTimeMillis;
	private long firstStartTimeMillis = 0L;
	private boolean firstStart = false;
	private long startCount = 0L;
	private String installId = null;
	private String installIdOriginal = null;
	private String installIdOverride = null;
	private String appGuidOverride = null;

	ProfileMain(final @NonNull StoragePrefsApi storagePrefs, final long startTimeMillis) {
		super(storagePrefs);
		this.startTimeMillis = startTimeMillis;
	}

	@Override
	protected synchronized void loadProfile() {
		firstStartTimeMillis = storagePrefs.getLong("main.first_start_time_millis", 0L);
		// The flag is set only here and not persisted, so it reads true throughout the first
		// launch and false on later ones, once the stored time is non-zero.
		firstStart = firstStartTimeMillis == 0L;
		if (firstStart) {
			// Saving the start time makes the next load find a non-zero value.
			setFirstStartTimeMillis(startTimeMillis);
		}
		// Each load increments and saves the count (0 becomes 1 on the first launch, 2 on the
		// next), so loadProfile must run exactly once per launch.
		setStartCount(storagePrefs.getLong("main.start_count", 0L) + 1);
		installId = storagePrefs.getString("main.install_id", null);
		// The original must be read before generateInstallId runs; if it were read afterwards, the
		// stored null would overwrite the original just set.
		installIdOriginal = storagePrefs.getString("main.install_id_original", null);
		installIdOverride = storagePrefs.getString("main.install_id_override", null);
		appGuidOverride = storagePrefs.getString("main.app_guid_override", null);
		if (installId == null) {
			generateInstallId();
		}
	}

	@Override
	protected synchronized void shutdownProfile(final boolean clearData) {
		if (clearData) {
			firstStartTimeMillis = 0L;
			firstStart = false;
			startCount = 0L;
			installId = null;
			installIdOriginal = null;
			installIdOverride = null;
			appGuidOverride = null;
		}
	}

	@Override
	public synchronized long getFirstStartTimeMillis() {
		return firstStartTimeMillis;
	}

	@Override
	public synchronized void setFirstStartTimeMillis(final long value) {
		firstStartTimeMillis = value;
		storagePrefs.setLong("main.first_start_time_millis", value);
	}

	@Override
	public synchronized boolean isFirstStart() {
		return firstStart;
	}

	@Override
	public synchronized long getStartCount() {
		return startCount;
	}

	@Override
	public synchronized void setStartCount(final long value) {
		startCount = value;
		storagePrefs.setLong("main.start_count", value);
	}

	/**
	 * A new install id, "KA" and 32 hex digits; the first one is kept as the original.
	 */
	@Override
	public synchronized void generateInstallId() {
		// A UUID's 36 characters minus its 4 dashes leave 32 hex digits, 34 characters with the
		// prefix. Locale.US keeps lowercasing independent of the device locale.
		setInstallId("KA" + UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.US));
		// Later calls replace installId but keep the first id as the original.
		if (installIdOriginal == null) {
			setInstallIdOriginal(installId);
		}
	}

	@Override
	public synchronized String getInstallId() {
		return installId;
	}

	@Override
	public synchronized void setInstallId(final String value) {
		installId = value;
		storagePrefs.setString("main.install_id", value);
	}

	@Nullable
	@Override
	public synchronized String getAppGuidOverride() {
		return appGuidOverride;
	}

	@Override
	public synchronized void setAppGuidOverride(final String value) {
		appGuidOverride = value;
		storagePrefs.setString("main.app_guid_override", value);
	}

	@Override
	public synchronized String getInstallIdOriginal() {
		return installIdOriginal;
	}

	@Override
	public synchronized void setInstallIdOriginal(final String value) {
		installIdOriginal = value;
		storagePrefs.setString("main.install_id_original", value);
	}

	@Nullable
	@Override
	public synchronized String getInstallIdOverride() {
		return installIdOverride;
	}

	@Override
	public synchronized void setInstallIdOverride(final String value) {
		installIdOverride = value;
		storagePrefs.setString("main.install_id_override", value);
	}

	@Override
	public synchronized String getResolvedInstallId() {
		// Passes the override first and the generated id second.
		return ObjectUtil.getFirstNotNull(installIdOverride, installId);
	}
}
