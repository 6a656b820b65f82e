package com.kochava.measurement.base.privacy.consent.internal;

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
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.datapoint.internal.SdkTimingAction;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.Arrays;

/**
 * Updates the user consent state.
 */
public final class JobSetConsentState
	extends Job<Void>
{
	/**
	 * The identifier.
	 */
	public static final String id = Jobs.JobSetConsentState;

	/**
	 * The logger.
	 */
	private static final ClassLoggerApi logger =
		Logger.getInstance().buildClassLogger("Base",
											  id);

	/**
	 * The {@link ConsentState} to set.
	 */
	@NonNull
	public final ConsentState consentState;

	/**
	 * Constructor.
	 *
	 * @param consentState The consent state to set.
	 */
	private JobSetConsentState(
		@NonNull final ConsentState consentState)
	{
		// Runs once on the worker queue at public-API priority; the list passed here holds the
		// advanced-instruction job id.
		super(
			"Base",
			Jobs.CategoryPublicApiPriority1,
			id,
			"",
			Arrays.asList(Jobs.JobExecuteAdvancedInstruction),
			JobType.OneShot,
			TaskQueue.Worker,
			logger);

		this.consentState = consentState;
	}

	/**
	 * Builds with the provided {@link ConsentState}.
	 *
	 * @param consentState The {@link ConsentState} to set.
	 * @return The new instance.
	 */
	@NonNull
	public static JobApi build(@NonNull final ConsentState consentState)
	{
		return new JobSetConsentState(consentState);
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
		// No work happens in the action itself; the consent change is applied in doPostAction once
		// the job completes.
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
		// Consent is already in the correct state
		if (params.profile.privacy().getConsentState() == consentState) {
			// An unchanged state returns before the timestamp, settings, reset and timing action,
			// so repeating a call with the same state has no effect.
			return;
		}
		logger.trace("Setting new consent state " + consentState);

		// Grab previous consent state and GDPR applies value before updating consent
		final ConsentState previousState =
			params.profile.privacy().getConsentState();
		// The previous state and gdprApplies are read before setConsentState and applySettings, so
		// the transition checks below compare against the state in effect before this job.
		final boolean gdprApplies = params.profile.config()
			  .getResponse()
			  .getPrivacy()
			  .getIntelligentConsent()
			  .isGdprApplies();

		// Save new consent state
		params.profile.privacy().setConsentState(consentState);
		// The change time is stored together with the new state.
		params.profile.privacy().setConsentStateTimeMillis(
			TimeUtil.currentTimeMillis());

		// Apply new settings from new consent state
		params.profile.applySettings(params.instanceState,
									 params.dataPointManager,
									 params.privacyProfileManager,
									 params.payloadManager,
									 params.rateLimit);

		// Transition handling only runs when GDPR applies; otherwise the new state is just saved
		// and settings reapplied.
		if (gdprApplies) {
			// Event: User granted consent
			final boolean consentGranted =
				(previousState == ConsentState.DECLINED &&
				 consentState == ConsentState.GRANTED);

			// Event: User revoked consent
			final boolean consentRevoked =
				(previousState == ConsentState.GRANTED &&
				 consentState == ConsentState.DECLINED);

			// Event: User declined consent when not previously answered
			final boolean consentDeclinedAtInstall =
				(previousState == ConsentState.NOT_ANSWERED &&
				 consentState == ConsentState.DECLINED);

			// Event: User granted consent when not previously answered
			final boolean consentGrantedAtInstall =
				(previousState == ConsentState.NOT_ANSWERED &&
				 consentState == ConsentState.GRANTED);

			// Common clean up for various consent events
			if (consentGranted || consentRevoked || consentDeclinedAtInstall) {

				// Reset any data associated with previous consent state
				params.profile.resetDevice(params.instanceState,
										   params.dataPointManager,
										   params.privacyProfileManager,
										   params.payloadManager,
										   params.rateLimit);

				// Cancel all persistent jobs
				for (final String jobId : Jobs.PersistentJobs) {
					// The reset covers DECLINED to GRANTED, GRANTED to DECLINED and NOT_ANSWERED
					// to DECLINED. NOT_ANSWERED to GRANTED and any move back to NOT_ANSWERED skip
					// it.
					cancelJobById(jobId);
				}
			}

			// Post-event triggers
			if (consentGranted || consentGrantedAtInstall) {
				// Appended for both DECLINED to GRANTED and NOT_ANSWERED to GRANTED; a revoke or
				// decline appends nothing.
				params.dataPointManager.appendSdkTimingAction(
					SdkTimingAction.ConsentUnrestricted);
			}
		}
	}
}
