/*
 * Holds per-instance startup values in final fields: two start timestamps, the context, the input
 * app GUID and partner name, the task manager, the SDK version and build date strings, the
 * instance id, the platform and optional wrapper module details. build is the only way to create
 * one and passes every argument straight to the private constructor. Each getter returns its
 * stored field unchanged.
 */
package com.kochava.measurement.base.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.module.internal.ModuleDetailsApi;
import com.kochava.core.task.manager.internal.TaskManagerApi;

public final class InstanceState
	implements InstanceStateApi
{
	/**
	 * Start time as given to build; the controller passes it to Profile.build.
	 */
	private final long startTimeMillis;
	
	/**
	 * A second start value, stored beside startTimeMillis rather than derived from it.
	 */
	private final long startRealtimeMillis;
	
	@NonNull
	private final Context context;
	
	@NonNull
	private final String inputAppGuid;
	
	@NonNull
	private final String inputPartnerName;
	
	@NonNull
	private final TaskManagerApi taskManager;
	
	@NonNull
	private final String sdkVersion;
	
	@NonNull
	private final String sdkBuildDate;
	
	@NonNull
	private final String instanceId;
	
	@NonNull
	private final String platform;
	
	/**
	 * Null when there is no wrapper; the controller registers a wrapper module only when this is
	 * non-null.
	 */
	@Nullable
	private final ModuleDetailsApi wrapperModuleDetails;
	
	private InstanceState(final long startTimeMillis,
						   final long startRealtimeMillis,
						   @NonNull final Context context,
						   @NonNull final String inputAppGuid,
						   @NonNull final String inputPartnerName,
						   @NonNull final TaskManagerApi taskManager,
						   @NonNull final String sdkVersion,
						   @NonNull final String sdkBuildDate,
						   @NonNull final String instanceId,
						   @NonNull final String platform,
						   @Nullable final ModuleDetailsApi wrapperModuleDetails)
	{
		this.startTimeMillis = startTimeMillis;
		this.startRealtimeMillis = startRealtimeMillis;
		this.context = context;
		this.inputAppGuid = inputAppGuid;
		this.inputPartnerName = inputPartnerName;
		this.taskManager = taskManager;
		this.sdkVersion = sdkVersion;
		this.sdkBuildDate = sdkBuildDate;
		this.instanceId = instanceId;
		this.platform = platform;
		this.wrapperModuleDetails = wrapperModuleDetails;
	}
	
	@NonNull
	public static InstanceStateApi build(final long startTimeMillis,
										  final long startRealtimeMillis,
										  @NonNull final Context context,
										  @NonNull final String inputAppGuid,
										  @NonNull final String inputPartnerName,
										  @NonNull final TaskManagerApi taskManager,
										  @NonNull final String sdkVersion,
										  @NonNull final String sdkBuildDate,
										  @NonNull final String instanceId,
										  @NonNull final String platform,
										  @Nullable final ModuleDetailsApi wrapperModuleDetails)
	{
		// The argument order must match the constructor exactly. Several parameters are adjacent
		// Strings, so a swap would still compile and silently mislabel values.
		return new InstanceState(startTimeMillis, startRealtimeMillis, context, inputAppGuid, inputPartnerName, taskManager, sdkVersion, sdkBuildDate, instanceId, platform, wrapperModuleDetails);
	}
	
	@NonNull
	@Override
	public Context getContext()
	{
		return this.context;
	}
	
	@NonNull
	@Override
	public String getInputAppGuid()
	{
		return this.inputAppGuid;
	}
	
	@NonNull
	@Override
	public String getInputFullAppGuid()
	{
		return this.inputAppGuid; // Same value as the input app GUID.
	}
	
	@NonNull
	@Override
	public String getInputPartnerName()
	{
		return this.inputPartnerName;
	}
	
	@NonNull
	@Override
	public String getInstanceId()
	{
		return this.instanceId;
	}
	
	@NonNull
	@Override
	public String getPlatform()
	{
		return this.platform;
	}
	
	@NonNull
	@Override
	public String getSdkBuildDate()
	{
		return this.sdkBuildDate;
	}
	
	@NonNull
	@Override
	public String getSdkVersion()
	{
		return this.sdkVersion;
	}
	
	@Override
	public long getStartRealtimeMillis()
	{
		return this.startRealtimeMillis;
	}
	
	@Override
	public long getStartTimeMillis()
	{
		return this.startTimeMillis;
	}
	
	@NonNull
	@Override
	public TaskManagerApi getTaskManager()
	{
		// Shared task manager. The controller registers its exception handler here, and jobs reach
		// it through JobParams to post work such as UI-thread callbacks.
		return this.taskManager;
	}
	
	@Nullable
	@Override
	public ModuleDetailsApi getWrapperModuleDetails()
	{
		// May be null, so callers check before registering a wrapper.
		return this.wrapperModuleDetails;
	}
}
