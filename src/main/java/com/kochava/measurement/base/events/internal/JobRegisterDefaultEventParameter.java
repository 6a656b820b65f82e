/*
 * Runs a one-shot job on the worker task queue that sets or clears a single named default event
 * parameter in the profile's event store. The build call captures the name and an optional value.
 * doAction takes a copy of the current default parameters, and then either writes the value under
 * the name or removes the name when the value is null. It then hands the whole object back to
 * setDefaultParameters. The job carries the events order id and depends on the start group for
 * priority-3 public API jobs.
 */
package com.kochava.measurement.base.events.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.json.internal.JsonElementApi;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.Arrays;

public final class JobRegisterDefaultEventParameter
        extends Job<Void>
{
	@NonNull
	public static final String id = Jobs.JobRegisterDefaultEventParameter;
	
	@NonNull
	public static final String orderId = Jobs.OrderIdEvents;
	
	@NonNull
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);
	
	@NonNull
	public final String name;
	
	/**
	 * A null value means the name is removed from the defaults rather than set.
	 */
	@Nullable
	public final JsonElementApi value;
	
	private JobRegisterDefaultEventParameter(
			@NonNull final String name,
			@Nullable final JsonElementApi value)
	{
		super("Base",
		      Jobs.CategoryPublicApiPriority3,
		      id,
		      orderId,
		      Arrays.asList(Jobs.GroupPublicApiPriority3Start),
		      JobType.OneShot,
		      TaskQueue.Worker,
		      logger);
		
		this.name = name;
		this.value = value;
	}
	
	@NonNull
	public static JobApi build(
			@NonNull final String name,
			@Nullable final JsonElementApi value)
	{
		return new JobRegisterDefaultEventParameter(name, value);
	}
	
	@Override
	protected @NonNull JobResultApi<Void> doAction(
			@NonNull final JobParams jobParams,
			@NonNull final JobAction jobAction)
	{
		// The object from copy() is edited and then passed to setDefaultParameters, so the stored
		// defaults change through that setter call in one step.
		final JsonObjectApi parameters = jobParams.profile.event().getDefaultParameters().copy();
		
		if ( value != null ) {
			logger.trace("Set default event parameter with name " + name);
			
			// Example: name "level" with a non-null value leaves "level" mapped to that element in
			// the stored defaults; a later job for "level" with a null value takes the else branch
			// and removes it.
			parameters.setJsonElement(name, value);
		}
		else {
			logger.trace("Cleared default event parameter with name " + name);
			
			parameters.remove(name);
		}
		
		// Writes the full parameter object back, including every entry the edit did not touch.
		jobParams.profile.event().setDefaultParameters(parameters);
		
		// Completes on the first run; there is no retry path for this one-shot job.
		return JobResult.buildComplete();
	}
	
	@Override
	protected @NonNull JobConfigApi initialize(@NonNull final JobParams jobParams)
	{
		return JobConfig.build();
	}
	
	@Override
	protected void doPostAction(
			@NonNull final JobParams jobParams,
			@Nullable final Void result,
			final boolean success,
			final boolean actionFinished)
	{
	}
	
	@Override
	protected void doPreAction(@NonNull final JobParams jobParams)
	{
	}
	
	@Override
	protected boolean isActionComplete(@NonNull final JobParams jobParams)
	{
		// Always false, so this job never reports its action as finished before doAction runs.
		return false;
	}
}
