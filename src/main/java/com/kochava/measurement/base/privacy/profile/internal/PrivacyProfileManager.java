/*
 * Keeps privacy profiles in two name-keyed maps, one filled from config and one from the host,
 * plus a set of enabled names. The deny-list and sleep queries take a snapshot of the enabled,
 * valid profiles from both maps under this object's lock and then combine them. Each mutator
 * changes state under that lock and calls notifyChanged only after releasing it. The listener list
 * has its own separate lock.
 */
package com.kochava.measurement.base.privacy.profile.internal;

import androidx.annotation.NonNull;

import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The privacy profiles from config and from the host, by name, and which are enabled. Deny lists
 * and sleep are those of the enabled valid profiles together. The SDK's own _gdpr profile sleeps
 * (consent not given where it applies); config may redefine it and define _alat and _dlat.
 * Listeners are told of changes at once.
 */
public final class PrivacyProfileManager implements PrivacyProfileManagerApi
{
	/**
	 * Re-registering a name replaces its entry. This map always holds "_gdpr", because both the
	 * constructor and registerConfigProfiles insert it first; a config profile with the same name
	 * then overwrites it.
	 */
	private final Map<String, PrivacyProfileApi> configProfiles = new LinkedHashMap<>();
	private final Map<String, PrivacyProfileApi> userProfiles = new LinkedHashMap<>();
	private final Set<String> enabledNames = new HashSet<>();
	private final List<PrivacyProfileManagerChangedListener> listeners = new ArrayList<>();

	private PrivacyProfileManager()
	{
		// The default "_gdpr" profile has sleep on and empty datapoint and payload deny lists.
		configProfiles.put("_gdpr", PrivacyProfile.build("_gdpr", true, new String[0], new String[0]));
	}

	@NonNull
	public static PrivacyProfileManagerApi build(@NonNull final TaskManagerApi taskManager)
	{
		return new PrivacyProfileManager();
	}

	@Override
	public void addChangedListener(@NonNull final PrivacyProfileManagerChangedListener listener)
	{
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeChangedListener(@NonNull final PrivacyProfileManagerChangedListener listener)
	{
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@NonNull
	private synchronized List<PrivacyProfileApi> enabledProfiles()
	{
		final List<PrivacyProfileApi> profiles = new ArrayList<>();
		for (final String name : enabledNames) {
			// Both maps can hold the same name, and both profiles count, config first. An enabled
			// name with no registered profile contributes nothing. HashSet order is not fixed, so
			// the order of the combined lists is not fixed either.
			for (final PrivacyProfileApi profile : new PrivacyProfileApi[] {configProfiles.get(name), userProfiles.get(name)}) {
				if (profile != null && profile.isValid()) {
					profiles.add(profile);
				}
			}
		}
		return profiles;
	}

	@NonNull
	@Override
	public List<String> getDatapointDenyList()
	{
		final List<String> denyList = new ArrayList<>();
		// Duplicates are kept: if two enabled profiles both deny the same datapoint, it appears
		// twice.
		for (final PrivacyProfileApi profile : enabledProfiles()) {
			denyList.addAll(profile.getDatapointDenyList());
		}
		return denyList;
	}

	@NonNull
	@Override
	public List<PayloadType> getPayloadDenyList()
	{
		final List<PayloadType> denyList = new ArrayList<>();
		for (final PrivacyProfileApi profile : enabledProfiles()) {
			denyList.addAll(profile.getPayloadDenyList());
		}
		return denyList;
	}

	@Override
	public synchronized boolean isProfileEnabled(final String name)
	{
		return enabledNames.contains(name);
	}

	@Override
	public boolean isSleep()
	{
		for (final PrivacyProfileApi profile : enabledProfiles()) {
			// Any one enabled, valid, sleeping profile is enough. For example, enabling "_gdpr"
			// makes this return true unless config has redefined it without sleep.
			if (profile.isSleep()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void registerConfigProfiles(@NonNull final List<PrivacyProfileApi> privacyProfiles)
	{
		synchronized (this) {
			configProfiles.clear();
			// Clearing and then re-adding "_gdpr" means a new config list drops earlier config
			// profiles but never the default.
			configProfiles.put("_gdpr", PrivacyProfile.build("_gdpr", true, new String[0], new String[0]));
			for (final PrivacyProfileApi profile : privacyProfiles) {
				configProfiles.put(profile.getName(), profile);
			}
		}
		notifyChanged();
	}

	@Override
	public void registerUserProfile(@NonNull final PrivacyProfileApi privacyProfile)
	{
		synchronized (this) {
			userProfiles.put(privacyProfile.getName(), privacyProfile);
		}
		notifyChanged();
	}

	@Override
	public void setProfileEnabled(final String name, final boolean enabled)
	{
		synchronized (this) {
			// add and remove return false when nothing changed. Enabling an already-enabled name,
			// or disabling a name that is not enabled, returns without notifying. The register
			// methods, by contrast, always notify.
			if (!(enabled ? enabledNames.add(name) : enabledNames.remove(name))) {
				return;
			}
		}
		notifyChanged();
	}

	@Override
	public void shutdown()
	{
		// Only listeners are dropped; registered profiles and enabled names stay as they are.
		synchronized (listeners) {
			listeners.clear();
		}
	}

	/**
	 * On the caller's thread, so the change holds for whatever runs after it.
	 */
	private void notifyChanged()
	{
		// Iterates over a copy, so a listener may add or remove listeners during notification
		// without disturbing the loop.
		for (final PrivacyProfileManagerChangedListener listener : ObjectUtil.synchronizedListCopy(listeners)) {
			listener.onPrivacyProfileManagerValueChanged();
		}
	}
}
