/*
 * Keeps a registry of module details. Each entry is built from a module's BuildConfig class by
 * name and kept only if valid, so absent modules stay null. From the registered details it builds
 * a capability string, a JSON list and a URL list. Registering the optional modules also looks up
 * each one's singleton by reflection and hands it the controller, which starts that module; reset
 * detaches the modules before clearing the registry. Every public method locks on this instance.
 */
package com.kochava.measurement.base.modules.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.module.internal.ModuleDetails;
import com.kochava.core.module.internal.ModuleDetailsApi;
import com.kochava.core.module.internal.ModuleDetailsUrlApi;
import com.kochava.core.util.internal.SdkUtil;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.ArrayList;
import java.util.List;

public final class Modules
	implements ModulesApi
{
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", "Modules");
	
	@NonNull private final Context context;

	/**
	 * Each field is null when its module is absent, invalid or not yet registered, and every
	 * reader skips null entries.
	 */
	@Nullable private ModuleDetailsApi wrapper = null;
	@Nullable private ModuleDetailsApi core = null;
	@Nullable private ModuleDetailsApi measurementBase = null;
	@Nullable private ModuleDetailsApi r8config = null;

	@Nullable private ModuleDetailsApi amazon = null;
	@Nullable private ModuleDetailsApi amazonTracking = null;
	@Nullable private ModuleDetailsApi google = null;
	@Nullable private ModuleDetailsApi googleTracking = null;
	@Nullable private ModuleDetailsApi huawei = null;
	@Nullable private ModuleDetailsApi huaweiTracking = null;
	@Nullable private ModuleDetailsApi meta = null;
	@Nullable private ModuleDetailsApi metaTracking = null;
	@Nullable private ModuleDetailsApi samsung = null;
	@Nullable private ModuleDetailsApi samsungTracking = null;

	private Modules(
			@NonNull final Context context)
	{
		this.context = context;
	}

	@NonNull
	public static ModulesApi build(@NonNull final Context context)
	{
		return new Modules(context);
	}

	@Override
	@NonNull
	public synchronized String getCapabilities()
	{
		// Capabilities are collected in getAllDetails order and may repeat across modules; SdkUtil
		// does the formatting.
		final List<Integer> capabilities = new ArrayList<>();

		for( final ModuleDetailsApi moduleDetails : getAllDetails() ) {
			if( moduleDetails != null ) {
				capabilities.addAll(moduleDetails.getCapabilities());
			}
		}

		return SdkUtil.buildCapabilityString(capabilities);
	}

	@Override
	@NonNull
	public synchronized List<ModuleDetailsUrlApi> getModuleUrls()
	{
		final List<ModuleDetailsUrlApi> moduleUrls = new ArrayList<>();

		// Add the first non-empty URL list from the tracking modules.
		for( final ModuleDetailsApi moduleDetails : new ModuleDetailsApi[] {amazonTracking, googleTracking, huaweiTracking, metaTracking, samsungTracking} ) {
			if( moduleDetails != null ) {
				final List<ModuleDetailsUrlApi> urls = moduleDetails.getUrls();
				if( !urls.isEmpty() ) {
					moduleUrls.addAll(urls);
					break;
				}
			}
		}

		// Add the URLs of the measurement base.
		if( measurementBase != null ) {
			// Base URLs always come after the tracking URLs, so the result is empty only when
			// neither supplies any.
			moduleUrls.addAll(measurementBase.getUrls());
		}

		return moduleUrls;
	}

	@Override
	@NonNull
	public synchronized JsonArrayApi getModules()
	{
		final JsonArrayApi jsonArray = JsonArray.build();

		for( final ModuleDetailsApi moduleDetails : getAllDetails() ) {
			if( moduleDetails != null ) {
				// One JSON object per registered module, in getAllDetails order.
				jsonArray.addJsonObject(moduleDetails.toJson(), true);
			}
		}

		return jsonArray;
	}

	@Override
	public boolean isCoreRegistered()
	{
		// Locks the same monitor as the synchronized methods, so a check sees the state either
		// before or after a reset, never partway through.
		synchronized( this ) {
			return (core != null);
		}
	}

	@Override
	public boolean isMeasurementBaseRegistered()
	{
		synchronized( this ) {
			return (measurementBase != null);
		}
	}

	@Override
	public boolean isWrapperRegistered()
	{
		synchronized( this ) {
			return (wrapper != null);
		}
	}

	@Override
	public synchronized void registerCore()
	{
		// Overwrites any earlier value, and the field becomes null if the details are invalid.
		this.core = buildDetails("com.kochava.core.BuildConfig");
	}

	@Override
	public synchronized void registerMeasurementBase()
	{
		this.measurementBase = buildDetails("com.kochava.measurement.base.BuildConfig");
	}

	@Override
	public synchronized void registerMeasurementOptional(@NonNull final ModuleControllerApi controller)
	{
		// The r8config details are recorded, but no controller is attached for it.
		this.r8config = buildDetails("com.kochava.measurement.r8config.BuildConfig");

		this.amazon = buildDetails("com.kochava.measurement.amazon.BuildConfig");
		// Details and controller are handled separately: a module whose details are invalid still
		// gets the controller if its class and getInstance exist.
		attachController(controller, "com.kochava.measurement.amazon.Amazon");

		this.amazonTracking = buildDetails("com.kochava.measurement.amazontracking.BuildConfig");
		attachController(controller, "com.kochava.measurement.amazontracking.AmazonTracking");

		this.google = buildDetails("com.kochava.measurement.google.BuildConfig");
		attachController(controller, "com.kochava.measurement.google.Google");

		this.googleTracking = buildDetails("com.kochava.measurement.googletracking.BuildConfig");
		attachController(controller, "com.kochava.measurement.googletracking.GoogleTracking");

		this.huawei = buildDetails("com.kochava.measurement.huawei.BuildConfig");
		attachController(controller, "com.kochava.measurement.huawei.Huawei");

		this.huaweiTracking = buildDetails("com.kochava.measurement.huaweitracking.BuildConfig");
		attachController(controller, "com.kochava.measurement.huaweitracking.HuaweiTracking");

		this.meta = buildDetails("com.kochava.measurement.meta.BuildConfig");
		attachController(controller, "com.kochava.measurement.meta.Meta");

		this.metaTracking = buildDetails("com.kochava.measurement.metatracking.BuildConfig");
		attachController(controller, "com.kochava.measurement.metatracking.MetaTracking");

		this.samsung = buildDetails("com.kochava.measurement.samsung.BuildConfig");
		attachController(controller, "com.kochava.measurement.samsung.Samsung");

		this.samsungTracking = buildDetails("com.kochava.measurement.samsungtracking.BuildConfig");
		attachController(controller, "com.kochava.measurement.samsungtracking.SamsungTracking");
	}

	@Override
	public synchronized void registerWrapper(@NonNull final ModuleDetailsApi wrapper)
	{
		// An invalid wrapper replaces any earlier one with null instead of being ignored.
		if( wrapper.isValid() ) {
			this.wrapper = wrapper;
		} else {
			this.wrapper = null;
		}
	}

	@Override
	public synchronized void reset()
	{
		this.wrapper = null;
		this.core = null;
		this.measurementBase = null;
		this.r8config = null;

		// Detaching first makes each present module shut down and clear its queued jobs, and only
		// then are its details dropped.
		this.attachController(null, "com.kochava.measurement.amazon.Amazon");
		this.amazon = null;
		this.attachController(null, "com.kochava.measurement.amazontracking.AmazonTracking");
		this.amazonTracking = null;

		this.attachController(null, "com.kochava.measurement.google.Google");
		this.google = null;
		this.attachController(null, "com.kochava.measurement.googletracking.GoogleTracking");
		this.googleTracking = null;

		this.attachController(null, "com.kochava.measurement.huawei.Huawei");
		this.huawei = null;
		this.attachController(null, "com.kochava.measurement.huaweitracking.HuaweiTracking");
		this.huaweiTracking = null;

		this.attachController(null, "com.kochava.measurement.meta.Meta");
		this.meta = null;
		this.attachController(null, "com.kochava.measurement.metatracking.MetaTracking");
		this.metaTracking = null;

		this.attachController(null, "com.kochava.measurement.samsung.Samsung");
		this.samsung = null;
		this.attachController(null, "com.kochava.measurement.samsungtracking.SamsungTracking");
		this.samsungTracking = null;
	}

	@Nullable
	private ModuleDetailsApi buildDetails(@NonNull final String buildConfigClass)
	{
		// Returns null instead of an invalid object, so the registry fields never hold invalid
		// details.
		final ModuleDetailsApi moduleDetails = ModuleDetails.buildFromClass(context, buildConfigClass);
		return moduleDetails.isValid() ? moduleDetails : null;
	}

	private void attachController(@Nullable final ModuleControllerApi controller, @NonNull final String moduleClass)
	{
		// Looks up the optional module's singleton by reflection.
		try {
			// getInstance is invoked as a static method with no arguments; a missing class or
			// method throws and lands in the catch.
			final Object object = Class.forName(moduleClass).getMethod("getInstance").invoke(null);
			// An object that is not a ModuleApi is skipped without logging.
			if( !(object instanceof ModuleApi) ) {
				return;
			}

			//noinspection rawtypes,unchecked
			((ModuleApi)object).setController(controller);
		} catch( final Throwable ex ) {
			// Failures are logged at debug and trace levels and not rethrown, so one missing
			// module does not stop the rest from registering.
			logger.debug("failed to set module controller for " + moduleClass);
			logger.trace(Logger.getExceptionMessageWithCause(ex));
		}
	}

	@NonNull
	private ModuleDetailsApi[] getAllDetails()
	{
		// This order fixes the order of both the capabilities and the JSON array; entries may be
		// null.
		return new ModuleDetailsApi[] {wrapper, core, measurementBase, r8config, amazon, amazonTracking, google, googleTracking, huawei, huaweiTracking, meta, metaTracking, samsung, samsungTracking};
	}
}
