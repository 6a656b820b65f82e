/*
 * Read-only contract for per-instance startup state. The controller and jobs reach the context,
 * task manager and identity strings through it.
 */
package com.kochava.measurement.base.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.module.internal.ModuleDetailsApi;
import com.kochava.core.task.manager.internal.TaskManagerApi;

public interface InstanceStateApi
{
	@NonNull Context getContext();
	
	@NonNull String getInputAppGuid();
	
	@NonNull String getInputFullAppGuid();
	
	@NonNull String getInputPartnerName();
	
	@NonNull String getInstanceId();
	
	@NonNull String getPlatform();
	
	@NonNull String getSdkBuildDate();
	
	@NonNull String getSdkVersion();
	
	/**
	 * Both start values are plain longs with no null case, unlike the nullable wrapper details.
	 */
	long getStartRealtimeMillis();
	
	long getStartTimeMillis();
	
	@NonNull TaskManagerApi getTaskManager();
	
	@Nullable ModuleDetailsApi getWrapperModuleDetails();
}
