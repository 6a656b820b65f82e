/*
 * Job dependency that gates jobs on the shared rate limiter taken from JobParams. It starts met
 * and is re-evaluated on each update. An unlimited rate is met at once. Otherwise the limiter's
 * current attempt status chooses among three results: met, not met with a retry delay, or plain
 * not met.
 */
package com.kochava.measurement.base.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyConfig;
import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResult;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.ratelimit.internal.RateLimitAttemptApi;
import com.kochava.measurement.base.job.internal.Dependency;
import com.kochava.measurement.base.job.internal.DependencyApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

public final class DependencyRateLimit
	extends Dependency
{
	@NonNull
	public static final String id =
		Jobs.DependencyRateLimit;
	
	@NonNull
	private static final ClassLoggerApi logger =
		Logger.getInstance().buildClassLogger("Base", DependencyRateLimit.id);
	
	@NonNull
	public static DependencyApi build()
	{
		return new DependencyRateLimit();
	}
	
	private DependencyRateLimit()
	{
		super(
			"Base",
			Jobs.CategoryRateLimiting,
			DependencyRateLimit.id,
			DependencyRateLimit.logger
		);
	}
	
	@NonNull
	@Override
	protected DependencyConfigApi initialize(@NonNull final JobParams params)
	{
		// Starts met, so the first check before any attempt does not block.
		return DependencyConfig.buildDefaultMet();
	}
	
	@NonNull
	@Override
	protected DependencyResultApi update(@NonNull final JobParams params)
	{
		// The unlimited case returns before status() is called, so no attempt state is read.
		if (params.rateLimit.isRateUnlimited()) {
			return DependencyResult.buildMet();
		}
		
		final RateLimitAttemptApi rateLimitAttempt = params.rateLimit.status();
		
		// Only a disallowed attempt leads to a not-met result; an allowed attempt falls through to
		// met.
		if (!rateLimitAttempt.isAttemptAllowed())
		{
			if (rateLimitAttempt.isAttemptAfterDelayAllowed()) {
				// The limiter's delay is passed on unchanged; for example, a 500 ms delay yields
				// not met with a 500 ms delay.
				return DependencyResult.buildNotMetWithDelay(rateLimitAttempt.getAttemptDelayMillis());
			} else {
				// When no attempt is allowed even after a delay, the result is not met with no
				// delay hint.
				return DependencyResult.buildNotMet();
			}
		}
		
		return DependencyResult.buildMet();
	}
}
