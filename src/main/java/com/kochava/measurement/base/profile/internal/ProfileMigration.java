package com.kochava.measurement.base.profile.internal;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Moves what an earlier SDK version stored into this profile. This app has shipped no earlier
 * version of the SDK, so there is nothing to move.
 */
final class ProfileMigration
{
	private ProfileMigration()
	{
	}

	static void attemptPreMigration(final @NonNull Context context)
	{
	}

	static void attemptMigration(final @NonNull Context context, final long startTimeMillis,
								 final @NonNull ProfileMainApi mainProfile, final @NonNull ProfileInstallApi installProfile)
	{
	}
}
