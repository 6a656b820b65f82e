/*
 * Gives attached modules a task manager, the Android context they start with, and a sink for the
 * job items they queue.
 */
package com.kochava.measurement.base.modules.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.measurement.base.job.internal.JobItemApi;

public interface ModuleControllerApi
{
	@NonNull
	TaskManagerApi getTaskManager();

	@NonNull
	Context getContext();
	
	void queue(@NonNull final JobItemApi jobItem);
	
}
