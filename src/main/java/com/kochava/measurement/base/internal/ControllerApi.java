/*
 * Single controller type combining the measurement and module controller interfaces, so one object
 * can serve both roles.
 */
package com.kochava.measurement.base.internal;

import com.kochava.measurement.base.modules.internal.MeasurementControllerApi;
import com.kochava.measurement.base.modules.internal.ModuleControllerApi;

public interface ControllerApi
	extends MeasurementControllerApi,
	        ModuleControllerApi
{
}
