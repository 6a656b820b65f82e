/*
 * Lets a caller read or replace a module's controller; null detaches it.
 */
package com.kochava.measurement.base.modules.internal;

import androidx.annotation.Nullable;

public interface ModuleApi<T extends ModuleControllerApi>
{
	@Nullable
	T getController();

	void setController(@Nullable final T controller);
}
