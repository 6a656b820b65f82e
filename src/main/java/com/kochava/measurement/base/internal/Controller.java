/*
 * Builds the per-instance managers (rate limit, data points, profile, session, privacy profile,
 * payload, jobs, modules) around one shared InstanceStateApi, wires them together, then drives
 * their lifecycle. start asks the profile to load with this object as listener. onProfileLoaded
 * applies the stored settings, subscribes to session and privacy changes, and only then starts the
 * session manager and the job manager. Listener callbacks, queue, start and shutdown are
 * synchronized on this instance, so they never interleave with each other; onUncaughtException is
 * the only callback without that lock.
 */
package com.kochava.measurement.base.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.kochava.core.job.internal.JobManager;
import com.kochava.core.job.internal.JobManagerApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.profile.internal.ProfileLoadedListener;
import com.kochava.core.ratelimit.internal.RateLimit;
import com.kochava.core.ratelimit.internal.RateLimitApi;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.core.task.manager.internal.UncaughtExceptionHandler;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.measurement.base.BuildConfig;
import com.kochava.measurement.base.datapoint.internal.DataPointManager;
import com.kochava.measurement.base.datapoint.internal.DataPointManagerApi;
import com.kochava.measurement.base.job.internal.JobItemApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.modules.internal.Modules;
import com.kochava.measurement.base.modules.internal.ModulesApi;
import com.kochava.measurement.base.payload.internal.PayloadManager;
import com.kochava.measurement.base.payload.internal.PayloadManagerApi;
import com.kochava.measurement.base.privacy.profile.internal.PrivacyProfileManager;
import com.kochava.measurement.base.privacy.profile.internal.PrivacyProfileManagerApi;
import com.kochava.measurement.base.privacy.profile.internal.PrivacyProfileManagerChangedListener;
import com.kochava.measurement.base.profile.internal.Profile;
import com.kochava.measurement.base.profile.internal.ProfileApi;
import com.kochava.measurement.base.session.internal.SessionManager;
import com.kochava.measurement.base.session.internal.SessionManagerApi;
import com.kochava.measurement.base.session.internal.SessionManagerChangedListener;

public final class Controller
	implements ControllerApi,
	           ProfileLoadedListener,
	           UncaughtExceptionHandler,
	           SessionManagerChangedListener,
	           PrivacyProfileManagerChangedListener
{
	@NonNull
	private static final ClassLoggerApi logger =
		Logger.getInstance().buildClassLogger("Base", "Controller");
	
	/**
	 * Source of the context, task manager, start time and identity strings handed to the managers
	 * built here.
	 */
	@NonNull
	private final InstanceStateApi instanceState;
	
	@NonNull
	final DataPointManagerApi dataPointManager;
	
	/**
	 * Built with one JobParams that bundles the other managers, so jobs and dependencies reach
	 * their collaborators through it.
	 */
	@NonNull
	final JobManagerApi<JobParams> jobManager;
	
	@NonNull
	final ProfileApi profile;
	
	@NonNull
	final PayloadManagerApi payloadManager;
	
	@NonNull
	final SessionManagerApi sessionManager;
	
	@NonNull
	final PrivacyProfileManagerApi privacyProfileManager;
	
	@NonNull
	final ModulesApi modules;
	
	@NonNull
	final RateLimitApi rateLimit;
	
	/**
	 * Construction order follows the dependencies. The profile comes before the session and
	 * payload managers, the privacy manager before the payload manager, and all of them before
	 * JobParams captures the references.
	 */
	private Controller(@NonNull final InstanceStateApi instanceState)
	{
		this.instanceState = instanceState;
		// Registered before the remaining setup, so exceptions the task manager reports while
		// setup continues already reach this handler.
		this.instanceState.getTaskManager().addUncaughtExceptionHandler(this);
		this.rateLimit = RateLimit.build();
		this.dataPointManager = DataPointManager.build();
		this.profile = Profile.build(this.instanceState.getContext(), this.instanceState.getTaskManager(), this.instanceState.getStartTimeMillis());
		this.sessionManager = SessionManager.build(this.profile, this.instanceState, this.dataPointManager);
		this.privacyProfileManager = PrivacyProfileManager.build(instanceState.getTaskManager());
		this.payloadManager = PayloadManager.build(this.profile, this.privacyProfileManager);
		
		final JobParams jobParams = JobParams.build(this.profile, this.instanceState, this.dataPointManager, this.sessionManager, this.privacyProfileManager, this.payloadManager, this.rateLimit);
		this.jobManager = JobManager.build(this.instanceState.getTaskManager(), jobParams);
		this.modules = Modules.build(this.instanceState.getContext());
		
		// Wrapper details are optional; when they are present they are registered before the core
		// and base modules.
		if (this.instanceState.getWrapperModuleDetails() != null) {
			this.modules.registerWrapper(this.instanceState.getWrapperModuleDetails());
		}
		
		this.modules.registerCore();
		this.modules.registerMeasurementBase();
		// Passes this controller so optional measurement modules get the module controller
		// interface.
		this.modules.registerMeasurementOptional(this);
		
		Controller.logger.trace("Registered Modules");
		Controller.logger.trace(this.modules.getModules());
		
		// Read after every register call above, so these values reflect all registered modules.
		this.payloadManager.setModuleUrls(this.modules.getModuleUrls());
		this.dataPointManager.getDataPointInstance().setModules(this.modules.getModules());
		this.dataPointManager.getDataPointInstance().setSdkCapabilities(this.modules.getCapabilities());
		
		// Identity values from the instance state are set on the data point instance once, during
		// construction.
		this.dataPointManager.getDataPointInstance().setPartnerName(this.instanceState.getInputPartnerName());
		this.dataPointManager.getDataPointInstance().setPlatform(this.instanceState.getPlatform());
		this.dataPointManager.getDataPointInstance().setSdkVersion(this.instanceState.getSdkVersion());
		this.dataPointManager.getDataPointInstance().setSdkProtocol(BuildConfig.SDK_PROTOCOL);
		this.dataPointManager.getDataPointInstance().setInstanceId(this.instanceState.getInstanceId());
	}
	
	@NonNull
	public static ControllerApi build(@NonNull final InstanceStateApi instanceState)
	{
		return new Controller(instanceState);
	}
	
	@Override
	@NonNull
	public Context getContext()
	{
		return this.instanceState.getContext();
	}
	
	@Override
	@NonNull
	public TaskManagerApi getTaskManager()
	{
		return this.instanceState.getTaskManager();
	}
	
	/**
	 * Only asks the job manager to re-evaluate; the active flag itself is not used here.
	 */
	@Override
	public synchronized void onActivityActiveChanged(final boolean activityActive)
	{
		this.jobManager.update();
	}
	
	/**
	 * Copies both deny lists from the privacy profile manager into the data point manager each
	 * time the privacy value changes.
	 */
	@Override
	public synchronized void onPrivacyProfileManagerValueChanged()
	{
		this.dataPointManager.setPrivacyProfileDatapointDenyList(this.privacyProfileManager.getDatapointDenyList());
		this.dataPointManager.setPrivacyProfilePayloadDenyList(this.privacyProfileManager.getPayloadDenyList());
	}
	
	@Override
	public synchronized void onProfileLoaded()
	{
		// Stored settings are applied before listeners are added and managers start, so those
		// managers start with the loaded configuration.
		this.profile.applySettings(this.instanceState, this.dataPointManager, this.privacyProfileManager, this.payloadManager, this.rateLimit);
		
		this.privacyProfileManager.addChangedListener(this);
		this.sessionManager.addChangedListener(this);
		
		// The session manager is started before the job manager.
		this.sessionManager.start();
		this.jobManager.start();
		
		Controller.logger.debugDiagnostic("This " + (this.profile.main().isFirstStart() ? "is" : "is not") + " the first measurement SDK launch");
		// Logs the override install id when it is set, and the stored install id otherwise.
		Controller.logger.infoDiagnostic("The kochava install id is " + ObjectUtil.getFirstNotNull(this.profile.main().getInstallIdOverride(), this.profile.main().getInstallId()));
	}
	
	/**
	 * Logs the thread name and the throwable and does nothing else.
	 */
	@Override
	public void onUncaughtException(@NonNull final Thread thread, @NonNull final Throwable throwable)
	{
		Controller.logger.error("UncaughtException, " + thread.getName());
		Controller.logger.error(throwable);
	}
	
	@Override
	public synchronized void queue(@NonNull final JobItemApi jobItem)
	{
		this.jobManager.queue(jobItem);
	}
	
	@Override
	public synchronized void shutdown(final boolean isExpectedEnd)
	{
		// Jobs are stopped before the managers they use are shut down, and modules are reset last.
		// isExpectedEnd is passed only to the profile.
		this.jobManager.shutdown();
		this.profile.shutdown(isExpectedEnd);
		this.sessionManager.shutdown();
		this.privacyProfileManager.shutdown();
		this.payloadManager.shutdown();
		this.modules.reset();
	}
	
	@Override
	public synchronized void start()
	{
		// The rest of startup happens in onProfileLoaded, which the profile calls back once
		// loading is done.
		this.profile.load(this);
	}
}
