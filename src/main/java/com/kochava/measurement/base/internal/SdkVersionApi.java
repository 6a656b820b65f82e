/*
 * Declares read access to the SDK's build date and version, plus wrapper build date, name and
 * version with setters, a module-details view of the wrapper, and a reset.
 */
package com.kochava.measurement.base.internal;

import androidx.annotation.NonNull;

import com.kochava.core.module.internal.ModuleDetailsApi;

public interface SdkVersionApi
{
	@NonNull String getBuildDate();

	@NonNull String getVersion();

	@NonNull String getWrapperBuildDate();

	void setWrapperBuildDate(@NonNull String buildDate);

	@NonNull String getWrapperName();

	void setWrapperName(@NonNull String wrapperName);

	@NonNull String getWrapperVersion();

	void setWrapperVersion(@NonNull String wrapperVersionString);

	@NonNull ModuleDetailsApi getWrapperModuleDetails();

	void reset();
}
