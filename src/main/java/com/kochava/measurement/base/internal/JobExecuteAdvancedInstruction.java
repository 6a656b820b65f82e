/*
 * Applies one named instruction with an optional string value as a one-shot job on the primary
 * queue. doAction switches on the instruction name. It can join JSON into the install update
 * watchlist, forward an active-state boolean to the session manager, or hand parsed URL entries to
 * the payload manager as testing URLs. Unknown names are ignored. Every path reports the job
 * complete, and doPostAction does nothing.
 */
package com.kochava.measurement.base.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.module.internal.ModuleDetailsUrl;
import com.kochava.core.module.internal.ModuleDetailsUrlApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.Arrays;
import java.util.List;

public final class JobExecuteAdvancedInstruction
	extends Job<Void>
{
	@NonNull
	public static final String id =
		Jobs.JobExecuteAdvancedInstruction;
	
	@NonNull
	private static final ClassLoggerApi logger =
		Logger.getInstance().buildClassLogger("Base", JobExecuteAdvancedInstruction.id);
	
	@NonNull
	private final String instruction;
	
	@Nullable
	private final String instructionValue;
	
	@NonNull
	public static JobApi build(@NonNull final String instruction, @Nullable final String instructionValue)
	{
		return new JobExecuteAdvancedInstruction(instruction, instructionValue);
	}
	
	private JobExecuteAdvancedInstruction(@NonNull final String instruction, @Nullable final String instructionValue)
	{
		// Uses the priority-1 public API category with an empty group list.
		super(
			"Base",
			Jobs.CategoryPublicApiPriority1,
			JobExecuteAdvancedInstruction.id,
			"",
			Arrays.asList(new String[0]),
			JobType.OneShot,
			TaskQueue.Primary,
			JobExecuteAdvancedInstruction.logger
		);
		
		this.instruction = instruction;
		this.instructionValue = instructionValue;
	}
	
	@NonNull
	@Override
	protected JobConfigApi initialize(@NonNull final JobParams params)
	{
		return JobConfig.build();
	}
	
	@Override
	protected void doPreAction(@NonNull final JobParams params)
	{
	}
	
	@Override
	protected boolean isActionComplete(@NonNull final JobParams params)
	{
		return false;
	}
	
	@NonNull
	@Override
	protected JobResultApi<Void> doAction(@NonNull final JobParams params, @NonNull final JobAction action)
	{
		// Null is replaced so the JSON parsers below always receive a non-null string.
		String instructionValue = this.instructionValue != null ? this.instructionValue : "";
		
		switch (this.instruction) {
			case "install_watched_values": {
				// Joins the parsed value into the object returned by copy() and then sets that
				// object back on the install profile.
				final @NonNull JsonObjectApi installWatchedValues = params.profile.install().getUpdateWatchlist().copy();
				installWatchedValues.join(JsonObject.buildWithString(instructionValue));
				params.profile.install().setUpdateWatchlist(installWatchedValues);
				break;
			}
			case "state_active": {
				// Parsed from the raw nullable field with null as the fallback. When optBoolean
				// yields null, the branch does nothing.
				final Boolean isAppIntegrated = ObjectUtil.optBoolean(this.instructionValue, null);
				
				if (isAppIntegrated == null) {
					break;
				}
				
				params.sessionManager.onActivityActiveChanged(isAppIntegrated);
				break;
			}
			case "networking_url_overrides": {
				// Parsed as a JSON array with true as the second argument, converted to URL
				// entries and given to setTestingUrls.
				final @NonNull List<ModuleDetailsUrlApi> urls = ModuleDetailsUrl.jsonArrayToList(JsonArray.buildWithString(instructionValue, true));
				params.payloadManager.setTestingUrls(urls);
				break;
			}
			// Unrecognized instructions change nothing but still complete the job.
			default:
				break;
		}
		
		return JobResult.buildComplete();
	}
	
	@Override
	protected void doPostAction(@NonNull final JobParams params, @Nullable final Void data, final boolean isComplete, final boolean exceededTimeout)
	{
	}
}
