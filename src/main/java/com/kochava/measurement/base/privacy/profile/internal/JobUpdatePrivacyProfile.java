/*
 * A one-shot job on the worker task queue that passes one of two requests to the privacy profile
 * manager: register a user privacy profile, or set a named profile's enabled state. Each factory
 * fills exactly one of the two nullable fields and leaves the other null. doAction does no work
 * and reports complete at once, so the manager call happens in doPostAction. That method checks
 * the profile field first and the name/flag pair second.
 */
package com.kochava.measurement.base.privacy.profile.internal;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.Arrays;

/**
 * Registers a privacy profile or sets a profile's enabled state.
 */
public final class JobUpdatePrivacyProfile
	extends Job<Void>
{
	/**
	 * The identifier.
	 */
	public static final String id = Jobs.JobUpdatePrivacyProfile;

	/**
	 * The logger.
	 */
	private static final ClassLoggerApi logger =
		Logger.getInstance().buildClassLogger("Base",
											  id);

	/**
	 * A privacy profile to register.
	 */
	@Nullable
	public final PrivacyProfileApi privacyProfile;

	/**
	 * A pair representing name of the profile and value for enabled or disabled.
	 */
	@Nullable
	public final Pair<String, Boolean> profileEnabled;

	/**
	 * Constructs.
	 */
	private JobUpdatePrivacyProfile(@Nullable final PrivacyProfileApi privacyProfile,
									@Nullable final Pair<String, Boolean> profileEnabled)
	{
		super(
			"Base",
			Jobs.CategoryPublicApiPriority1,
			id,
			"",
			Arrays.asList(Jobs.JobExecuteAdvancedInstruction),
			JobType.OneShot,
			TaskQueue.Worker,
			logger);
		this.privacyProfile = privacyProfile;
		this.profileEnabled = profileEnabled;
	}

	/**
	 * Leaves profileEnabled null so that doPostAction takes the registration branch.
	 */
	public static JobApi buildRegisterProfile(@NonNull final PrivacyProfileApi privacyProfile)
	{
		return new JobUpdatePrivacyProfile(privacyProfile, null);
	}

	/**
	 * The flag is boxed into the Pair, so a request for name N with true becomes
	 * setProfileEnabled(N, true) in doPostAction.
	 */
	public static JobApi buildSetProfileEnabled(@NonNull final String name,
												final boolean isEnabled)
	{
		return new JobUpdatePrivacyProfile(null, new Pair<>(name, isEnabled));
	}

	@NonNull
	@Override
	protected JobConfigApi initialize(@NonNull final JobParams params)
	{
		return JobConfig.build();
	}

	@NonNull
	@Override
	protected JobResultApi<Void> doAction(@NonNull final JobParams params,
										  @NonNull final JobAction action)
	{
		// Completes immediately because the real update runs in doPostAction, not here.
		return JobResult.buildComplete();
	}

	@Override
	protected void doPreAction(@NonNull final JobParams params)
	{
	}

	@Override
	protected void doPostAction(@NonNull final JobParams params,
								@Nullable final Void actionResult,
								final boolean isComplete,
								final boolean isAbort)
	{
		// Registration is checked first, but neither factory sets both fields, so only one branch
		// can apply. If both fields were null, the job would change nothing.
		if (privacyProfile != null) {
			params.privacyProfileManager.registerUserProfile(privacyProfile);
		}
		else if (profileEnabled != null) {
			params.privacyProfileManager.setProfileEnabled(profileEnabled.first, profileEnabled.second);
		}
	}
}
