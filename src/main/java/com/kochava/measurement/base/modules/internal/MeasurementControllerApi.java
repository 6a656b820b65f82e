/*
 * Adds start and a termination-flagged shutdown to the module controller contract.
 */
package com.kochava.measurement.base.modules.internal;

public interface MeasurementControllerApi
		extends ModuleControllerApi
{
	void start();

	void shutdown(
			boolean isTerminating);
}
