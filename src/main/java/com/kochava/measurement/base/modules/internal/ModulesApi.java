/*
 * Contract for the module registry: register the core, base, wrapper and optional modules, ask
 * which are present, and read the combined capabilities, URLs and JSON description. Reset clears
 * all of it.
 */
package com.kochava.measurement.base.modules.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.module.internal.ModuleDetailsApi;
import com.kochava.core.module.internal.ModuleDetailsUrlApi;

import java.util.List;

public interface ModulesApi
{
	@NonNull
	String getCapabilities();

	@NonNull
	List<ModuleDetailsUrlApi> getModuleUrls();

	@NonNull
	JsonArrayApi getModules();

	boolean isCoreRegistered();

	boolean isMeasurementBaseRegistered();

	boolean isWrapperRegistered();

	void registerCore();

	void registerMeasurementBase();

	void registerMeasurementOptional(
			@NonNull final ModuleControllerApi controller
	);

	void registerWrapper(
			@NonNull final ModuleDetailsApi moduleDetail
	);

	void reset();
	
}
