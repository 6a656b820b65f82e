package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.network.internal.NetworkResponseApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.datapoint.internal.SdkTimingAction;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.payload.internal.Payload;
import com.kochava.measurement.base.payload.internal.PayloadApi;
import com.kochava.measurement.base.payload.internal.PayloadType;
import com.kochava.measurement.base.privacy.consent.internal.ConsentState;

import java.util.Arrays;

/**
 * Job to retrieve or update the remote configuration.
 */
public final class JobConfig
        extends Job<NetworkResponseApi>
{
	@NonNull public static final String id = Jobs.JobConfig;

	@NonNull private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", JobConfig.id);

	/**
	 * Attempt number passed to transmit. It is reset to 1 in doPreAction, so each run starts from
	 * the first attempt, and it only grows while that run keeps failing.
	 */
	private int retryCount = 1;
	
	private JobConfig()
	{
		// Persistent job on the IO queue, tied to the config start group.
		super("Base", Jobs.CategoryConfig, JobConfig.id, "", Arrays.asList(Jobs.GroupConfigStart), JobType.Persistent, TaskQueue.IO, logger);
	}
	
	/**
	 * Alter settings after receiving a new config response. Resets the device if consent was previously declined and the new response consent applicability changed, resets the install if the resend_id has changed, and applies any override values that were provided.
	 *
	 * @param params Job params.
	 * @param prevConfigResponse Previous config response.
	 * @param newConfigResponse New config response
	 */
	private void applyConfigChanges(@NonNull final JobParams params,
									@NonNull final ConfigResponseApi prevConfigResponse,
									@NonNull final ConfigResponseApi newConfigResponse)
	{
		// Reset the device if consent was declined and its applicability changed in the new config response.
		if (params.profile.privacy().getConsentState() == ConsentState.DECLINED) {
			
			// Only the applicability flag is compared. A change in whether consent is enabled
			// alone does not reset the device.
			final boolean prevApplies = prevConfigResponse.getPrivacy().getIntelligentConsent().isGdprApplies();
			final boolean newApplies = newConfigResponse.getPrivacy().getIntelligentConsent().isGdprApplies();
			
			// The reset happens only while consent is declined and applicability flips in either
			// direction. If applicability is unchanged, the declined state is kept.
			if (prevApplies != newApplies) {
				
				params.profile.resetDevice(
						params.instanceState,
						params.dataPointManager,
						params.privacyProfileManager,
						params.payloadManager,
						params.rateLimit
				);
				
				// Record the timing action only when consent stopped applying, i.e. data
				// collection is no longer gated by consent.
				if (!newApplies) {
					params.dataPointManager.appendSdkTimingAction(SdkTimingAction.ConsentUnrestricted);
				}
			}
		}
		
		// Reset install when the resend ID changes.
		{
			final String newResendId = newConfigResponse.getInstall().getResendId();
			
			// A blank new ID never resets. A null previous ID compared with a non-blank new one is
			// unequal, so the install resets.
			if (!TextUtil.isNullOrBlank(newResendId) && !newResendId.equals(prevConfigResponse.getInstall().getResendId())) {
				logger.trace("Install Resend ID changed");
				params.profile.resetInstall();
			}
		}
		
		// Override app GUID from remote config.
		{
			final String remoteAppGuidOverride = newConfigResponse.getGeneral().getAppGuidOverride();
			
			// A blank override skips the setter rather than clearing an earlier override.
			if (!TextUtil.isNullOrBlank(remoteAppGuidOverride)) {
				logger.trace("Applying App GUID override");
				
				params.profile.main().setAppGuidOverride(remoteAppGuidOverride);
			}
		}
		
		// Override Install ID from remote config.
		{
			final String remoteInstallIdOverride = newConfigResponse.getGeneral().getDeviceIdOverride();
			
			// Same rule as the app GUID: blank values leave the stored override untouched.
			if (!TextUtil.isNullOrBlank(remoteInstallIdOverride)) {
				logger.trace("Applying Install ID override");
				
				params.profile.main().setInstallIdOverride(remoteInstallIdOverride);
			}
		}
	}
	
	/**
	 * Builds the job with all necessary parameters.
	 *
	 * @return The new job object.
	 */
	@NonNull
	static public JobApi build()
	{
		return new JobConfig();
	}
	
	/**
	 * Config job specific action.
	 *
	 * @param params Job params.
	 * @param jobAction The action that this job should perform.
	 * @return The job result indicating success, failure, and any retry logic.
	 */
	@Override
	@WorkerThread
	protected @NonNull JobResultApi<NetworkResponseApi> doAction(@NonNull final JobParams params,
																 @NonNull final JobAction jobAction)
	{
		// Create a payload for transmission.
		final PayloadApi payload = Payload.buildPost(
				PayloadType.Config,
				params.instanceState.getStartTimeMillis(),
				params.profile.main().getStartCount(),
				TimeUtil.currentTimeMillis(),
				params.sessionManager.getUptimeMillis(),
				params.sessionManager.isStateActive(),
				params.sessionManager.getStateActiveCount()
		);
		
		payload.fill(params.instanceState.getContext(), params.dataPointManager);
		
		// A response is returned regardless of success or failure. Use the isSuccess method to know if it was accepted or not.
		final NetworkResponseApi payloadResponse = params.payloadManager.transmit(
				params.instanceState.getStartTimeMillis(),
				payload,
				params.instanceState.getContext(),
				retryCount
		);
		
		// Do not process more data if the job was shutdown.
		if (!isRunning()) {
			// Completing without data makes doPostAction return on its null check, so a response
			// that arrives after shutdown is never applied to the profile.
			return JobResult.buildComplete();
		}
		
		// Handle network failures.
		if (!payloadResponse.isSuccess()) {
			
			// Advance the retry attempt only when a retry delay was given.
			if (payloadResponse.getRetryDelayMillis() != -1) {
				retryCount++;
			}
			
			// The reported delay is passed through unchanged, including -1.
			return JobResult.buildGoDelay(payloadResponse.getRetryDelayMillis());
		}
		
		// The response becomes the data argument of doPostAction, where it is parsed and stored.
		return JobResult.buildCompleteWithData(payloadResponse);
	}
	
	/**
	 * Handle job completion or retry.
	 *
	 * @param params Job params.
	 * @param data Data from the action.
	 * @param jobSuccess True if the action was successful.
	 * @param jobFinished True if the job has finished processing the action.
	 */
	@Override
	@WorkerThread
	protected void doPostAction(@NonNull final JobParams params,
								@Nullable final NetworkResponseApi data,
								final boolean jobSuccess,
								final boolean jobFinished)
	{
		if (data == null) {
			logger.trace("Completed without response data");
			return;
		}
		
		// Read the old response before setResponse overwrites it. Otherwise applyConfigChanges
		// would compare the new response with itself and never detect a change.
		final ConfigResponseApi prevConfigResponse = params.profile.config().getResponse();
		
		final ConfigResponseApi configResponse = ConfigResponse.buildWithJson(data.getData().asJsonObject());
		
		// Apply the response to the profile and set the control values.
		params.profile.config().setResponse(configResponse);
		
		// Sent time is when the transmission started; received time is now. Staleness in
		// isActionComplete is measured from the received time.
		params.profile.config().setSentTimeMillis(data.getStartTimeMillis());
		
		params.profile.config().setReceivedTimeMillis(TimeUtil.currentTimeMillis());
		
		params.profile.config().setReady(true);
		
		// The reset and overrides run after the new response is stored. Settings are applied only
		// after them, so they see the updated profile.
		applyConfigChanges(params, prevConfigResponse, configResponse);
		
		params.profile.applySettings(
				params.instanceState,
				params.dataPointManager,
				params.privacyProfileManager,
				params.payloadManager,
				params.rateLimit
		);
		
		logger.trace("Config");
		logger.trace(configResponse.toJson());
		params.dataPointManager.appendSdkTimingAction(SdkTimingAction.ConfigCompleted);
		
		// Debug messaging.
		
		// Top level config.
		{
			final String gdprStatusString = "Intelligent Consent is " + (configResponse.getPrivacy().getIntelligentConsent().isGdprEnabled() ? "Enabled" : "Disabled") + " and " + (configResponse.getPrivacy().getIntelligentConsent().isGdprApplies() ? "applies" : "does not apply") + " to this user";// NON-NLS;
			logger.debugDiagnostic(gdprStatusString);
		}
		
		// Consent summary.
		if (configResponse.getPrivacy().getIntelligentConsent().isGdprEnabled()) {
			final String consentStatusString = "Intelligent Consent status is " + params.profile.privacy().getConsentState().key;// NON-NLS;
			logger.trace(consentStatusString);
		}
		
		// Current install status.
		{
			final String installSentStatusString = "The install " + (params.profile.install().isSent() ? "has already" : "has not yet") + " been sent";// NON-NLS;
			logger.debugDiagnostic(installSentStatusString);
		}
	}
	
	/**
	 * Handle job processing preparation.
	 *
	 * @param params Job params.
	 */
	@WorkerThread
	@Override
	protected void doPreAction(@NonNull JobParams params)
	{
		// Each run starts from attempt 1, and the ConfigStarted timing action is recorded once per
		// run.
		retryCount = 1;
		params.dataPointManager.appendSdkTimingAction(SdkTimingAction.ConfigStarted);
	}

    /**
     * Config job execution rules.
     *
     * @param params Job params.
     * @return Job execution configuration based on applicable logic.
     */
    @Override
    @WorkerThread
    protected @NonNull
    JobConfigApi initialize(@NonNull final JobParams params)
    {
        return com.kochava.core.job.job.internal.JobConfig.build();
    }
	
	/**
	 * Check job completion success conditions.
	 *
	 * @param params Job params.
	 * @return True if the job has been completed with a successful status.
	 */
	@Override
	@WorkerThread
	protected boolean isActionComplete(@NonNull final JobParams params)
	{
		final ConfigResponseApi configResponse = params.profile.config().getResponse();
		
		final long receivedConfigTimeMillis = params.profile.config().getReceivedTimeMillis();
		
		// Example: received at 10000 with staleness 3600000 gives completion while now is before
		// 3610000, provided 10000 is not before instance start.
		final long configTtlMillis = configResponse.getConfig().getStalenessMillis();
		
		final long currentTimeMillis = TimeUtil.currentTimeMillis();
		
		// A config received in an earlier instance counts as incomplete even inside its TTL, so
		// every instance fetches at least once.
		final boolean configReceivedAfterInstanceStart = receivedConfigTimeMillis >= params.instanceState.getStartTimeMillis();
		
		// Success if the current time has not yet exceeded the staleness TTL and the config was received during this instance.
		return receivedConfigTimeMillis + configTtlMillis > currentTimeMillis && configReceivedAfterInstanceStart;
	}
}
