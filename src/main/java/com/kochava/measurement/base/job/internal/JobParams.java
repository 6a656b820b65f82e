/*
 * Bundles the profile, instance state, data point, session, privacy profile, payload and rate
 * limit services into one parameter object. The job, group and dependency base classes in this
 * package are all typed on it. The constructor is private, so the static build method is the only
 * way to create one. Every field is public and final, so jobs read the services directly and can't
 * replace them once built.
 */
package com.kochava.measurement.base.job.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.kochava.core.job.internal.JobHostParameters;
import com.kochava.core.ratelimit.internal.RateLimitApi;
import com.kochava.measurement.base.datapoint.internal.DataPointManagerApi;
import com.kochava.measurement.base.internal.InstanceStateApi;
import com.kochava.measurement.base.payload.internal.PayloadManagerApi;
import com.kochava.measurement.base.privacy.profile.internal.PrivacyProfileManagerApi;
import com.kochava.measurement.base.profile.internal.ProfileApi;
import com.kochava.measurement.base.session.internal.SessionManagerApi;

/**
 * @exclude
 */
@Keep
@SuppressWarnings("WeakerAccess")
public final class JobParams
        extends JobHostParameters {

    @NonNull
    public final ProfileApi profile;

    @NonNull
    public final InstanceStateApi instanceState;

    @NonNull
    public final DataPointManagerApi dataPointManager;

    @NonNull
    public final SessionManagerApi sessionManager;

    @NonNull
    public final PrivacyProfileManagerApi privacyProfileManager;

    @NonNull
    public final PayloadManagerApi payloadManager;

    @NonNull
    public final RateLimitApi rateLimit;

    private JobParams(@NonNull final ProfileApi profile,
                      @NonNull final InstanceStateApi instanceState,
                      @NonNull final DataPointManagerApi dataPointManager,
                      @NonNull final SessionManagerApi sessionManager,
                      @NonNull final PrivacyProfileManagerApi privacyProfileManager,
                      @NonNull final PayloadManagerApi payloadManager,
                      @NonNull final RateLimitApi rateLimit) {
        // The superclass gets the instance start time, read once at this point. instanceState is
        // dereferenced here, before any field is assigned, so it must be non-null on entry.
        super(instanceState.getStartTimeMillis());
        this.profile = profile;
        this.instanceState = instanceState;
        this.dataPointManager = dataPointManager;
        this.sessionManager = sessionManager;
        this.privacyProfileManager = privacyProfileManager;
        this.payloadManager = payloadManager;
        this.rateLimit = rateLimit;
    }

    /**
     * Takes the services in the same order as the constructor and returns a new instance on each
     * call. The arguments are stored as given, not copied.
     */
    public static @NonNull JobParams build(@NonNull final ProfileApi profile,
                                           @NonNull final InstanceStateApi instanceState,
                                           @NonNull final DataPointManagerApi dataPointManager,
                                           @NonNull final SessionManagerApi sessionManager,
                                           @NonNull final PrivacyProfileManagerApi privacyProfileManager,
                                           @NonNull final PayloadManagerApi payloadManager,
                                           @NonNull final RateLimitApi rateLimit) {
        return new JobParams(profile, instanceState, dataPointManager, sessionManager, privacyProfileManager, payloadManager, rateLimit);
    }
}
