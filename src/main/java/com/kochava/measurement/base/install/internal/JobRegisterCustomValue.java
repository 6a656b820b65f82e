/*
 * Sets or clears one named custom value in the install profile. doPostAction then copies the
 * profile's custom values into the data point instance. The name and value are captured when build
 * is called, and a null value removes the name. Unlike the custom identifier job, doAction has no
 * consent check and always changes the profile before reporting completion.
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

public final class JobRegisterCustomValue
        extends Job<Void>
{
    public static final String id = Jobs.JobRegisterCustomValue;
    private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger( "Base", id );

    public final String name;
    /**
     * Value to record under name; null means the entry for name is removed.
     */
    public final JsonElementApi value;

    private JobRegisterCustomValue( @NonNull final String name, final JsonElementApi value )
    {
        super( "Base", Jobs.CategoryPublicApiPriority2, id, "", Arrays.asList( Jobs.GroupPublicApiPriority2Start ), JobType.OneShot, TaskQueue.Worker, classLogger );
        this.name = name;
        this.value = value;
    }

    public static JobApi build( @NonNull final String name, final JsonElementApi value )
    {
        return new JobRegisterCustomValue( name, value );
    }

    @Override @NonNull
    protected JobResultApi<Void> doAction( @NonNull final JobParams jobParams, @NonNull final JobAction action )
    {
        // The object is fetched, changed in place and then passed back to setCustomValues, so the
        // profile ends up holding the edited object.
        JsonObjectApi customValues = jobParams.profile.install().getCustomValues();
        // The only branch is on value being null. Setting writes the element under name; clearing
        // removes that name.
        if( value != null ) {
            classLogger.trace( "Set custom value with name " + name );
            customValues.setJsonElement( name, value );
        } else {
            classLogger.trace( "Cleared custom value with name " + name );
            customValues.remove( name );
        }
        jobParams.profile.install().setCustomValues( customValues );

        return JobResult.buildComplete();
    }

    @Override
    protected void doPostAction( @NonNull final JobParams jobParams,  final Void payload, final boolean didActionRun, final boolean didActionTimeout )
    {
        // Copies from the profile, not from value, and ignores the run and timeout flags. The data
        // point instance therefore matches whatever custom values the profile holds.
        jobParams.dataPointManager.getDataPointInstance().setCustomValues( jobParams.profile.install().getCustomValues() );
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

    @Override protected void doPreAction( @NonNull final JobParams jobParams )
    {

    }
}
