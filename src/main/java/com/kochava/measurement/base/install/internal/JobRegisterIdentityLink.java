/*
 * Records one name/value identity link and decides whether it also needs its own payload. doAction
 * stops early when consent is restricted or the pair is already stored. Otherwise it sets or
 * clears name in the profile's identity link object and copies that object to the data point
 * instance. A non-null, allowed link is then either left for the install payload or queued as a
 * standalone IdentityLink payload. The install's gathered-or-sent state makes that choice. Adding
 * to identityLinkQueue is what JobPayloadQueueIdentityLinks listens for before sending.
 */
package com.kochava.measurement.base.install.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.payload.internal.Payload;
import com.kochava.measurement.base.payload.internal.PayloadApi;
import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.Arrays;

public final class JobRegisterIdentityLink
        extends Job<Void>
{
    public static final String id = Jobs.JobRegisterIdentityLink;
    private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger( "Base", id );

    public final String name;
    /**
     * Link value; null means name is removed and no payload is built.
     */
    public final String value;

    private JobRegisterIdentityLink( @NonNull final String name, final String value )
    {
        super( "Base", Jobs.CategoryPublicApiPriority2, id, "", Arrays.asList( Jobs.GroupPublicApiPriority2Start ), JobType.OneShot, TaskQueue.Worker, classLogger );
        this.name = name;
        this.value = value;
    }

    public static JobApi build( @NonNull final String name, final String value )
    {
        return new JobRegisterIdentityLink( name, value );
    }

    @Override @NonNull
    protected JobResultApi<Void> doAction( @NonNull final JobParams jobParams, @NonNull final JobAction action )
    {
        JsonObjectApi identityLink = jobParams.profile.install().getIdentityLink();

        // Consent is checked before anything is written, so a restricted profile keeps its
        // identity links unchanged.
        if( jobParams.profile.isConsentRestricted() ) {
            classLogger.trace( "Consent restricted, ignoring" );
            return JobResult.buildComplete();
        }

        // A repeat of the exact name and value already stored ends the job here. Storing it again
        // or queuing a duplicate payload is skipped.
        if( value != null && identityLink.contains( name, value ) ) {
            classLogger.trace( "Identity link already exists, ignoring" );
            return JobResult.buildComplete();
        }

        if( value != null ) {
            classLogger.trace( "Set custom device identifier with name " + name );
            identityLink.setString( name, value );
        } else {
            classLogger.trace( "Cleared custom device identifier with name " + name );
            identityLink.remove( name );
        }

        // Both the profile and the data point instance get the edited object before the allow-list
        // check. A denied name is therefore still stored locally even though it is never queued.
        jobParams.profile.install().setIdentityLink( identityLink );
        jobParams.dataPointManager.getDataPointInstance().setIdentityLink( identityLink );

        // Denial only stops the standalone payload, and only when a value is being set. A clear
        // with a null value skips this check.
        if( value != null && !jobParams.dataPointManager.isIdentityLinkAllowed( name ) ) {
            classLogger.trace( "Identity link is denied. dropping with name " + name );
            return JobResult.buildComplete();
        }

        // A removal has nothing to send, so it ends after the local update.
        if( value == null ) {
            return JobResult.buildComplete();
        }

        // Before the install has been gathered or sent, the stored link is expected to go out with
        // the install. Queuing a separate payload as well is skipped.
        if( !jobParams.profile.install().isGatheredOrSent() ) {
            classLogger.debugDiagnostic( "Identity link to be sent within install" );
            return JobResult.buildComplete();
        }

        classLogger.debugDiagnostic( "Identity link to be sent as stand alone" );

        // The payload carries only this one pair, not the whole stored object. For example, name
        // "email" with value "x" becomes {"identity_link":{"email":"x"}}.
        final JsonObjectApi jsonInitData = JsonObject.build();
        final JsonObjectApi tempIdentityLink = JsonObject.build();
        tempIdentityLink.setString( name, value );
        jsonInitData.setJsonObject( "identity_link", tempIdentityLink );

        final PayloadApi payload = Payload.buildPostWithInitialData(
                PayloadType.IdentityLink,
                jobParams.instanceState.getStartTimeMillis(),
                jobParams.profile.main().getStartCount(),
                TimeUtil.currentTimeMillis(),
                jobParams.sessionManager.getUptimeMillis(),
                jobParams.sessionManager.isStateActive(),
                jobParams.sessionManager.getStateActiveCount(),
                jsonInitData );

        // fill adds device and state data from the data point manager before the payload is
        // queued.
        payload.fill( jobParams.instanceState.getContext(), jobParams.dataPointManager );

        // Adding to the queue fires an Add change, and the identity link queue job responds to
        // that by sending.
        jobParams.profile.identityLinkQueue().add( payload );

        return JobResult.buildComplete();
    }

    @Override
    @NonNull
    protected JobConfigApi initialize( @NonNull final JobParams jobParams )
    {
        return JobConfig.build();
    }

    @Override
    protected boolean isActionComplete( @NonNull final JobParams jobParams )
    {
        // Always false, whatever the profile contains.
        return false;
    }

    @Override protected void doPostAction( @NonNull final JobParams jobParams, final Void payload, final boolean didActionRun, final boolean didActionTimeout )
    {

    }

    @Override protected void doPreAction( @NonNull final JobParams jobParams )
    {

    }
}
