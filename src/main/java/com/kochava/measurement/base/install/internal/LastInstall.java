/*
 * Holds the install id of the previous install, possibly null, and reads or writes it as a JSON
 * object under kochava_device_id.
 */
package com.kochava.measurement.base.install.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

/**
 * What is known of the install before this one: its install id.
 */
public final class LastInstall implements LastInstallApi
{
	@Nullable
	private final String installId;

	private LastInstall(@Nullable final String installId)
	{
		this.installId = installId;
	}

	@NonNull
	public static LastInstallApi build()
	{
		// No previous install id is known.
		return new LastInstall(null);
	}

	@NonNull
	public static LastInstallApi build(@Nullable final String installId)
	{
		return new LastInstall(installId);
	}

	@NonNull
	public static LastInstallApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		// A missing key gives a null id.
		return new LastInstall(json.getString("kochava_device_id", null));
	}

	@Nullable
	@Override
	public String getInstallId()
	{
		return installId;
	}

	@NonNull
	@Override
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		// A null id writes an empty object, which buildWithJson reads back as null again.
		if (installId != null) {
			json.setString("kochava_device_id", installId);
		}
		return json;
	}
}
