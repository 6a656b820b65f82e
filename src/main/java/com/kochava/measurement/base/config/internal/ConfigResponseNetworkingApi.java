package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.module.internal.ModuleDetailsUrlApi;

import java.util.List;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public interface ConfigResponseNetworkingApi
{
    /**
     * Returns the nominal milliseconds that the sdk should wait between each
     * request.
     *
     * @return Returns the milliseconds per request, or -1 if negative.
     */
    long getMillisPerRequest();
    
    
    /**
     * Returns the millisecond equivalent of the retry waterfall, converted
     * from the original response seconds.
     *
     * @return The retry waterfall in seconds will be returned as millis.
     * Readonly.
     */
    @NonNull long[] getRetryWaterfallMillisAsArray();
    
    
    /**
     * Gets the sequence of seconds between network retry attempts. Readonly.
     *
     * @return Gets the seconds between network attempts.
     */
    @NonNull JsonArrayApi getRetryWaterfallSeconds();
    
    
    /**
     * Gets the amount of time that should be waited for tracking completion.
     *
     * @return The tracking wait time, in millis.
     */
    long getTrackingWaitMillis();
    
    
    /**
     * Gets the url overrides. Readonly.
     *
     * @return Returns a list of url overrides.
     */
    @NonNull List<ModuleDetailsUrlApi> getUrlOverrides();
    
    
    /**
     * Casts this instance into its json representation. Readonly.
     *
     * @return Returns this object represented as a json object.
     */
    @NonNull JsonObjectApi toJson();
}
