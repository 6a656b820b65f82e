/*
 * Acts as a sleep-category job dependency that is met only while the privacy profile manager does
 * not report sleep. During initialize it registers itself as a change listener on the manager, so
 * each manager change calls updateAll and re-runs update against the current sleep flag. When the
 * base class reports the dependency as met, a PrivacySleepDisabled timing action is appended to
 * the data point manager.
 */
package com.kochava.measurement.base.privacy.profile.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyConfig;
import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResult;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.measurement.base.datapoint.internal.SdkTimingAction;
import com.kochava.measurement.base.job.internal.Dependency;
import com.kochava.measurement.base.job.internal.DependencyApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

/**
 * Dependency used to manage the sending of {@link SdkTimingAction#PrivacySleepDisabled}.
 */
public final class DependencyPrivacyProfileSleep
	extends Dependency
	implements PrivacyProfileManagerChangedListener
{
	/**
	 * The identifier.
	 */
	public static final String id = Jobs.DependencyPrivacyProfileSleep;

	/**
	 * The logger.
	 */
	private static final ClassLoggerApi logger =
		Logger.getInstance().buildClassLogger("Base",
											  id);

	/**
	 * Constructs.
	 */
	private DependencyPrivacyProfileSleep()
	{
		super("Base",
			  Jobs.CategorySleep,
			  id,
			  logger);
	}

	/**
	 * Builds a new instance.
	 *
	 * @return The new instance.
	 */
	@NonNull
	public static DependencyApi build()
	{
		return new DependencyPrivacyProfileSleep();
	}

	@Override
	public void onPrivacyProfileManagerValueChanged()
	{
		updateAll();
	}

	@NonNull
	@Override
	protected DependencyConfigApi initialize(@NonNull final JobParams params)
	{
		// Registration happens here rather than in the constructor because the manager is only
		// reachable through JobParams.
		params.privacyProfileManager.addChangedListener(this);

		// The dependency starts out met; update then sets the real state from the manager's sleep
		// flag.
		return DependencyConfig.buildDefaultMet();
	}

	@NonNull
	@Override
	protected DependencyResultApi update(@NonNull final JobParams params)
	{
		// A sleep flag of true holds jobs that wait on this dependency; a flag of false releases
		// them.
		return (params.privacyProfileManager.isSleep())
			   ? DependencyResult.buildNotMet()
			   : DependencyResult.buildMet();
	}

	@Override
	protected void onIsMetUpdated(@NonNull final JobParams params,
								  final boolean isMet)
	{
		// Only becoming met records a timing action; becoming not met appends nothing.
		if (isMet) {
			params.dataPointManager.appendSdkTimingAction(
				SdkTimingAction.PrivacySleepDisabled);
		}
	}
}
