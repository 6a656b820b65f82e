/*
 * Keeps an optional wrapper name, version and build date on top of the base SDK build constants.
 * The getters compose display strings. The version gets the wrapper name and version in
 * parentheses only when both are set, and the build date gets the wrapper date whenever that is
 * set. All methods are synchronized on the instance, and reset clears all three fields.
 */
package com.kochava.measurement.base.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.module.internal.ModuleDetails;
import com.kochava.core.module.internal.ModuleDetailsApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.BuildConfig;

import java.util.Collections;
import java.util.Date;

public final class SdkVersion
	implements SdkVersionApi
{
	@Nullable
	private String wrapperName;
	
	@Nullable
	private String wrapperVersion;
	
	@Nullable
	private String wrapperBuildDate;
	
	@NonNull
	public static SdkVersionApi build()
	{
		return new SdkVersion();
	}
	
	private SdkVersion()
	{
		this.wrapperName = null;
		this.wrapperVersion = null;
		this.wrapperBuildDate = null;
	}
	
	@NonNull
	@Override
	public synchronized String getBuildDate()
	{
		// The base date is formatted from the build-time constant on each call. For example, with
		// wrapper date "W" the result is the ISO date followed by " (W)".
		final String buildTimeString = TimeUtil.formatDateIso8601(new Date(BuildConfig.SDK_BUILD_TIME_MILLIS));
		if (this.wrapperBuildDate == null) {
			return buildTimeString;
		}
		
		return buildTimeString + " (" + this.wrapperBuildDate + ")";
	}
	
	@NonNull
	@Override
	public synchronized String getVersion()
	{
		// Both name and version are required; setting only one leaves the plain "name version"
		// form.
		if (this.wrapperName == null || this.wrapperVersion == null) {
			return BuildConfig.SDK_NAME + " " + BuildConfig.SDK_VERSION;
		}
		
		// For example, wrapper "X" with version "2" gives SDK_NAME, a space, SDK_VERSION, then "
		// (X 2)".
		return BuildConfig.SDK_NAME + " " + BuildConfig.SDK_VERSION + " (" + this.wrapperName + " " + this.wrapperVersion + ")";
	}
	
	@Nullable
	@Override
	public synchronized String getWrapperBuildDate()
	{
		return this.wrapperBuildDate;
	}
	
	@NonNull
	@Override
	public synchronized ModuleDetailsApi getWrapperModuleDetails()
	{
		if (this.wrapperName == null || this.wrapperVersion == null) {
			// Without both name and version, an invalid details object is returned instead of
			// null.
			return ModuleDetails.buildInvalid();
		}
		
		// A missing build date becomes an empty string; the four list arguments are all empty.
		final String wrapperBuild = this.wrapperBuildDate == null ? "" : this.wrapperBuildDate;
		return ModuleDetails.build(this.wrapperName, this.wrapperVersion, wrapperBuild, Collections.emptyList(), Collections.emptyList(),
			Collections.emptyList(), Collections.emptyList());
	}
	
	@Nullable
	@Override
	public synchronized String getWrapperName()
	{
		return this.wrapperName;
	}
	
	@Nullable
	@Override
	public synchronized String getWrapperVersion()
	{
		return this.wrapperVersion;
	}
	
	@Override
	public synchronized void reset()
	{
		// Clears the same fields the constructor clears, so a reset instance behaves like a new
		// one.
		this.wrapperName = null;
		this.wrapperVersion = null;
		this.wrapperBuildDate = null;
	}
	
	@Override
	public synchronized void setWrapperBuildDate(@NonNull final String wrapperBuildDate)
	{
		this.wrapperBuildDate = wrapperBuildDate;
	}
	
	@Override
	public synchronized void setWrapperName(@NonNull final String wrapperName)
	{
		this.wrapperName = wrapperName;
	}
	
	@Override
	public synchronized void setWrapperVersion(@NonNull final String wrapperVersion)
	{
		this.wrapperVersion = wrapperVersion;
	}
}
