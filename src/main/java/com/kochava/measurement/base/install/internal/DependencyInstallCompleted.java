/*
 * Implements a dependency that starts not met and becomes met only after config has been received
 * during this launch and the install is marked sent. If the install was sent locally, it is met
 * only when the config disables the SDK or the privacy deny list contains the install payload
 * type. Otherwise update returns not met.
 */
package com.kochava.measurement.base.install.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyConfig;
import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResult;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.measurement.base.job.internal.Dependency;
import com.kochava.measurement.base.job.internal.DependencyApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.payload.internal.PayloadType;

public final class DependencyInstallCompleted
        extends Dependency
{
	@NonNull
	public static final String id = Jobs.DependencyInstallCompleted;
	
	@NonNull
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);
	
	private DependencyInstallCompleted()
	{
		super("Base", Jobs.CategoryInstall, id, logger);
	}
	
	@NonNull
	public static DependencyApi build()
	{
		return new DependencyInstallCompleted();
	}
	
	@Override
	protected @NonNull DependencyConfigApi initialize(@NonNull final JobParams jobParams)
	{
		return DependencyConfig.buildDefaultNotMet();
	}
	
	@Override
	protected @NonNull DependencyResultApi update(@NonNull final JobParams jobParams)
	{
		// Config held over from an earlier launch does not count; it must have arrived during this
		// launch.
		if ( !jobParams.profile.config().isReceivedThisLaunch() ) {
			return DependencyResult.buildNotMet();
		}
		
		// Both this check and the one before must pass before the local-send case is looked at.
		if ( !jobParams.profile.install().isSent() ) {
			return DependencyResult.buildNotMet();
		}
		
		// For a locally sent install, being sent is not enough on its own. Example: SDK enabled
		// and install not denied gives not met, while either flag alone turns the result to met.
		if ( jobParams.profile.install().isSentLocally() ) {
			final boolean isSdkDisabled = jobParams.profile.config()
			                                               .getResponse()
			                                               .getGeneral()
			                                               .isSdkDisabled();
			
			final boolean isPayloadDenied = jobParams.privacyProfileManager.getPayloadDenyList()
			                                                               .contains(PayloadType.Install);
			
			if ( !isSdkDisabled && !isPayloadDenied ) {
				return DependencyResult.buildNotMet();
			}
		}
		
		// Reached when the install was sent but not locally, or sent locally with the SDK disabled
		// or the install payload denied.
		return DependencyResult.buildMet();
	}
}
