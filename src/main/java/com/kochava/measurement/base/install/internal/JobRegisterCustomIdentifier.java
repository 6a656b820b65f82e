/*
 * Sets or clears one named custom device identifier. doAction edits the JSON object kept in the
 * install profile, and doPostAction copies the profile's object into the data point identifiers.
 * The name and value are fixed when build is called. A null value means the key is removed rather
 * than stored. When consent is restricted, doAction leaves the profile untouched and still reports
 * completion.
 */
package com.kochava.measurement.base.install.internal;

import androidx.annotation.NonNull;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.json.internal.JsonElementApi;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.Arrays;

public final class JobRegisterCustomIdentifier
        extends Job<Void>
{
    public static final String id = Jobs.JobRegisterCustomIdentifier;
    private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger( "Base", id );

    public final String name;
    /**
     * Value to store under name; null means name is removed from the object.
     */
    public final JsonElementApi value;

    private JobRegisterCustomIdentifier(  @NonNull final String name,  final JsonElementApi value )
    {
        super( "Base", Jobs.CategoryPublicApiPriority2, id, "", Arrays.asList( Jobs.GroupPublicApiPriority2Start ), JobType.OneShot, TaskQueue.Worker, classLogger );
        this.name = name;
        this.value = value;
    }

    public static JobApi build(  @NonNull final String name,  final JsonElementApi value )
    {
        return new JobRegisterCustomIdentifier( name, value );
    }

    @Override @NonNull
    protected JobResultApi<Void> doAction(  @NonNull final JobParams jobParams,  @NonNull final JobAction action )
    {
        // The consent check comes before the profile is read, so a restricted profile is not read
        // or rewritten by doAction. The result is still a complete result, not an error.
        if( jobParams.profile.isConsentRestricted() ){
            classLogger.trace( "Consent restricted, ignoring" );
            return JobResult.buildComplete();
        }

        // Read, edit, write back: the object is fetched from the install profile, changed with
        // setJsonElement or remove, then handed to setCustomDeviceIdentifiers.
        JsonObjectApi customDeviceIdentifiers = jobParams.profile.install().getCustomDeviceIdentifiers();

        if( value != null ) {
            classLogger.trace( "Set custom device identifier with name " + name );
            customDeviceIdentifiers.setJsonElement( name, value );
        } else {
            classLogger.trace( "Cleared custom device identifier with name " + name );
            customDeviceIdentifiers.remove( name );
        }

        // This write-back is the step that stores the edit in the profile. The data point layer is
        // updated later in doPostAction.
        jobParams.profile.install().setCustomDeviceIdentifiers( customDeviceIdentifiers );

        return JobResult.buildComplete();
    }

    @Override
    protected void doPostAction( @NonNull final JobParams jobParams,  final Void payload, final boolean didActionRun, final boolean didActionTimeout )
    {
        // Reads from the profile instead of using value, and ignores didActionRun and
        // didActionTimeout. The data point identifiers therefore get whatever object the profile
        // currently holds.
        jobParams.dataPointManager.getDataPointIdentifiers().setCustomDeviceIdentifiers( jobParams.profile.install().getCustomDeviceIdentifiers() );
    }

    @Override
    @NonNull
    protected JobConfigApi initialize(  @NonNull final JobParams jobParams )
    {
        return JobConfig.build();
    }

    @Override
    protected boolean isActionComplete(  @NonNull final JobParams jobParams )
    {
        // Always returns false, whatever the profile contains.
        return false;
    }

    @Override protected void doPreAction(  @NonNull final JobParams jobParams )
    {

    }
}
