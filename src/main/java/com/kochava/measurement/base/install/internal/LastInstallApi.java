/*
 * Read-only view of a recorded install: its optional install id and a JSON form of that record.
 */
package com.kochava.measurement.base.install.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;

public interface LastInstallApi
{
	@Nullable String getInstallId();

	@NonNull JsonObjectApi toJson();
}
