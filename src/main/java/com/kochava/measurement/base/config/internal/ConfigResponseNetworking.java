/*
 * Holds network timing settings from a config response: a tracking wait, a per-request spacing, a
 * list of URL overrides and a retry waterfall. Values are stored in seconds as received and
 * converted to milliseconds only when read through the getters, while toJson writes them back in
 * seconds under the keys buildWithJson reads. The retry waterfall is kept as the raw JSON array
 * and parsed again on each call to getRetryWaterfallMillisAsArray.
 */
package com.kochava.measurement.base.config.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.module.internal.ModuleDetailsUrl;
import com.kochava.core.module.internal.ModuleDetailsUrlApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @exclude
 **/
@SuppressWarnings("unused")
public final class ConfigResponseNetworking
        implements ConfigResponseNetworkingApi
{
    private final double trackingWaitSeconds;
    
    private final double secondsPerRequest;
    
    @NonNull private final List<ModuleDetailsUrlApi> urlOverrides;
    
    /**
     * Raw retry delays in seconds, exactly as given; getRetryWaterfallSeconds returns this array
     * unparsed, so it can be empty or hold non-numbers even when the millisecond form falls back
     * to defaults.
     */
    @NonNull private final JsonArrayApi retryWaterfallSeconds;
    
    private ConfigResponseNetworking()
    {
        this.trackingWaitSeconds = 10;
        this.secondsPerRequest = 0;
        this.urlOverrides = Collections.emptyList();
        // Starts with an empty raw waterfall, so a default instance reports no seconds but still
        // yields the four default millisecond delays.
        this.retryWaterfallSeconds =
                com.kochava.core.json.internal.JsonArray.build();
    }
    
    @NonNull
    public static ConfigResponseNetworkingApi build()
    {
        return new ConfigResponseNetworking();
    }
    
    @NonNull
    public static ConfigResponseNetworkingApi buildWithJson(
            @NonNull final JsonObjectApi data)
    {
        return new ConfigResponseNetworking(
                data.getDouble("tracking_wait", 10.0),
                data.getDouble("seconds_per_request", 0.0),
                ModuleDetailsUrl.jsonArrayToList(
                        data.getJsonArray("url_overrides", true)),
                data.getJsonArray("retry_waterfall", true)
        );
    }
    
    @Override
    public long getMillisPerRequest()
    {
        // Any negative spacing collapses to -1 before conversion, so -2.5 seconds and -0.1 seconds
        // both return -1; zero, the default, goes on to the conversion.
        if (secondsPerRequest < 0) {
            return -1;
        }
        
        return TimeUtil.secondsDecimalToMillis(secondsPerRequest);
    }
    
    @NonNull
    @Override
    public long[] getRetryWaterfallMillisAsArray()
    {
        final double[] sourceWaterfallSeconds =
                parseRetryWaterfallSeconds();
        final long[] millis = new long[sourceWaterfallSeconds.length];
        
        for (int i = 0; i < millis.length; ++i) {
            // Each entry is rounded to the nearest millisecond, so 1.5 seconds gives 1500 and
            // 0.0004 seconds gives 0; with the default waterfall the result is 7000, 30000, 300000
            // and 1800000.
            millis[i] = Math.round(sourceWaterfallSeconds[i] * 1000);
        }
        
        return millis;
    }
    
    @NonNull
    @Override
    public JsonArrayApi getRetryWaterfallSeconds()
    {
        return retryWaterfallSeconds;
    }
    
    @Override
    public long getTrackingWaitMillis()
    {
        return TimeUtil.secondsDecimalToMillis(trackingWaitSeconds);
    }
    
    @NonNull
    @Override
    public List<ModuleDetailsUrlApi> getUrlOverrides()
    {
        return urlOverrides;
    }
    
    @NonNull
    @Override
    public JsonObjectApi toJson()
    {
        final JsonObjectApi data = JsonObject.build();
        data.setDouble("tracking_wait", trackingWaitSeconds);
        data.setDouble("seconds_per_request", secondsPerRequest);
        data.setJsonArray(
                "url_overrides",
                ModuleDetailsUrl.listToJsonArray(this.urlOverrides));
        data.setJsonArray("retry_waterfall", retryWaterfallSeconds);
        return data;
    }
    
    private ConfigResponseNetworking(
            final double trackingWaitSeconds,
            final double secondsPerRequest,
            @NonNull final List<ModuleDetailsUrlApi> urlOverrides,
            @NonNull final JsonArrayApi retryWaterfallSeconds)
    {
        this.trackingWaitSeconds = trackingWaitSeconds;
        this.secondsPerRequest = secondsPerRequest;
        this.urlOverrides = urlOverrides;
        this.retryWaterfallSeconds = retryWaterfallSeconds;
    }
    
    @NonNull
    private double[] parseRetryWaterfallSeconds()
    {
        final List<Double> listSeconds = new ArrayList<>();
        for (int i = 0; i < retryWaterfallSeconds.length(); ++i) {
            // Entries that cannot be read as a double come back as the null fallback and are
            // dropped, so [5, "x", 60] parses to 5 and 60 in their original order.
            final Double element = retryWaterfallSeconds.getDouble(i, null);
            if (element != null) {
                listSeconds.add(element);
            }
        }
        
        // Falls back to the default waterfall when no valid entries exist.
        double[] retries;
        if (!listSeconds.isEmpty()) {
            retries = ObjectUtil.doubleListToArray(listSeconds);
        } else {
            retries = new double[]{7, 30, 300, 1800};
        }
        
        return retries;
    }
}
