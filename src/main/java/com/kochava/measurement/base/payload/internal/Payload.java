/*
 * Carries one request: fixed metadata taken at creation, a mutable envelope and data object, and a
 * count of send attempts. The build methods make POST or GET payloads, and toJson and
 * buildWithJson store and restore each field. fill lets the data point manager write into the
 * envelope and data. transmit turns the payload into one network request whose validator decides
 * between success and the retry delay. fill, toJson, the attempt count and the building of the
 * request body synchronize on the payload, so a fill, a save and a send do not interleave.
 */
package com.kochava.measurement.base.payload.internal;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.network.internal.NetworkRequest;
import com.kochava.core.network.internal.NetworkRequestApi;
import com.kochava.core.network.internal.NetworkResponseApi;
import com.kochava.core.network.internal.NetworkValidateResult;
import com.kochava.measurement.base.datapoint.internal.DataPointManagerFillApi;

/**
 * One payload: its type and method, when and in what state it was made, its envelope and data
 * objects, and, for a GET, its URL. A POST sends the envelope with the data under "data"; an
 * answer with a 2xx status is a success, any other is retried after the retry waterfall's wait.
 */
public final class Payload implements PayloadApi, PayloadMetadataApi
{
    @NonNull private final PayloadType payloadType;
    @NonNull private final PayloadMethod payloadMethod;
    /**
     * Start time of the SDK instance in which the payload was made, as callers pass it from the
     * instance state; the start count below goes with it.
     */
    private final long creationStartTimeMillis;
    private final long creationStartCount;
    private final long creationTimeMillis;
    /**
     * Session uptime, active state and active count as the session manager gave them at creation.
     */
    private final long uptimeMillis;
    private final boolean stateActive;
    private final int stateActiveCount;
    @Nullable private final Uri url;
    @NonNull private final JsonObjectApi envelope;
    @NonNull private final JsonObjectApi data;
    /**
     * Counts transmit calls over the payload's whole stored life: toJson writes it as
     * attempt_count and buildWithJson restores it.
     */
    private int lifetimeAttemptCount;

    private Payload(@NonNull final PayloadType payloadType, @NonNull final PayloadMethod payloadMethod,
                    final long creationStartTimeMillis, final long creationStartCount, final long creationTimeMillis,
                    final long uptimeMillis, final boolean stateActive, final int stateActiveCount, @Nullable final Uri url,
                    @NonNull final JsonObjectApi envelope, @NonNull final JsonObjectApi data, final int lifetimeAttemptCount)
    {
        this.payloadType = payloadType;
        this.payloadMethod = payloadMethod;
        this.creationStartTimeMillis = creationStartTimeMillis;
        this.creationStartCount = creationStartCount;
        this.creationTimeMillis = creationTimeMillis;
        this.uptimeMillis = uptimeMillis;
        this.stateActive = stateActive;
        this.stateActiveCount = stateActiveCount;
        this.url = url;
        this.envelope = envelope;
        this.data = data;
        this.lifetimeAttemptCount = lifetimeAttemptCount;
    }

    @NonNull
    public static PayloadApi buildPost(@NonNull final PayloadType payloadType, final long startTimeMillis, final long startCount,
                                       final long creationTimeMillis, final long uptimeMillis, final boolean stateActive,
                                       final int stateActiveCount)
    {
        return buildPostWithInitialData(payloadType, startTimeMillis, startCount, creationTimeMillis, uptimeMillis, stateActive,
                stateActiveCount, JsonObject.build());
    }

    @NonNull
    public static PayloadApi buildPostWithInitialData(@NonNull final PayloadType payloadType, final long startTimeMillis,
                                                      final long startCount, final long creationTimeMillis, final long uptimeMillis,
                                                      final boolean stateActive, final int stateActiveCount,
                                                      @NonNull final JsonObjectApi data)
    {
        // The payload keeps the result of data.copy(), not the caller's object; the envelope
        // starts empty and the attempt count at zero.
        return new Payload(payloadType, PayloadMethod.Post, startTimeMillis, startCount, creationTimeMillis, uptimeMillis,
                stateActive, stateActiveCount, null, JsonObject.build(), data.copy(), 0);
    }

    @NonNull
    public static PayloadApi buildGetWithUrl(@NonNull final PayloadType payloadType, final long startTimeMillis, final long startCount,
                                             final long creationTimeMillis, @NonNull final Uri url)
    {
        // A GET carries no session state: uptime 0, inactive, active count 0, with empty envelope
        // and data.
        return new Payload(payloadType, PayloadMethod.Get, startTimeMillis, startCount, creationTimeMillis, 0L, false, 0, url,
                JsonObject.build(), JsonObject.build(), 0);
    }

    /**
     * A payload as toJson wrote it.
     */
    @NonNull
    public static PayloadApi buildWithJson(@NonNull final JsonObjectApi json)
    {
        // When fromKeyNullable gives null for the stored type, Event is used.
        final PayloadType type = PayloadType.fromKeyNullable(json.getString("type", ""));
        final String url = json.getString("url", null);
        return new Payload(type != null ? type : PayloadType.Event, PayloadMethod.fromKey(json.getString("method", "")),
                json.getLong("creation_start_time_millis", 0L), json.getLong("creation_start_count", 0L),
                json.getLong("creation_time_millis", 0L), json.getLong("uptime_millis", 0L), json.getBoolean("state_active", false),
                json.getInt("state_active_count", 0), url != null ? Uri.parse(url) : null, json.getJsonObject("envelope", true),
                json.getJsonObject("data", true), json.getInt("attempt_count", 0));
    }

    @NonNull
    @Override
    public JsonObjectApi getEnvelope()
    {
        return envelope;
    }

    @NonNull
    @Override
    public PayloadType getPayloadType()
    {
        return payloadType;
    }

    @NonNull
    @Override
    public PayloadMethod getPayloadMethod()
    {
        return payloadMethod;
    }

    @Override
    public long getCreationStartTimeMillis()
    {
        return creationStartTimeMillis;
    }

    @Override
    public long getCreationStartCount()
    {
        return creationStartCount;
    }

    @Override
    public long getCreationTimeMillis()
    {
        return creationTimeMillis;
    }

    @Override
    public int getStateActiveCount()
    {
        return stateActiveCount;
    }

    @Override
    public long getUptimeMillis()
    {
        return uptimeMillis;
    }

    @Override
    public boolean isStateActive()
    {
        return stateActive;
    }

    @NonNull
    @Override
    public JsonObjectApi getData()
    {
        return data;
    }

    @Nullable
    @Override
    public Uri getUrl()
    {
        return url;
    }

    @Override
    public boolean isAllowed(@NonNull final Context context, @NonNull final DataPointManagerFillApi fillApi)
    {
        // Only the payload type is checked; the context is not used here.
        return fillApi.isPayloadAllowed(payloadType);
    }

    @Override
    public synchronized void fill(@NonNull final Context context, @NonNull final DataPointManagerFillApi fillApi)
    {
        // The action is written before fillPayload runs, and each fill writes it again, so
        // refilling a queued payload keeps the envelope current.
        envelope.setString("action", payloadType.getAction());
        fillApi.fillPayload(context, this, true, envelope, data);
    }

    @NonNull
    @Override
    public synchronized JsonObjectApi toJson()
    {
        final JsonObjectApi json = JsonObject.build();
        json.setString("type", payloadType.getKey());
        json.setString("method", payloadMethod.key);
        json.setLong("creation_start_time_millis", creationStartTimeMillis);
        json.setLong("creation_start_count", creationStartCount);
        json.setLong("creation_time_millis", creationTimeMillis);
        json.setLong("uptime_millis", uptimeMillis);
        json.setBoolean("state_active", stateActive);
        json.setInt("state_active_count", stateActiveCount);
        if (url != null) {
            json.setString("url", url.toString());
        }
        // The envelope and data objects are put in as they are, so the saved form holds what the
        // last fill wrote.
        json.setJsonObject("envelope", envelope);
        json.setJsonObject("data", data);
        json.setInt("attempt_count", lifetimeAttemptCount);
        return json;
    }

    /**
     * One attempt at the URL; never null.
     */
    @NonNull
    @Override
    public NetworkResponseApi transmit(@NonNull final Context context, @NonNull final Uri fallbackNetworkUri, final int retryCount,
                                       @NonNull final long[] retryDelaysMillis)
    {
        final NetworkRequestApi request;
        // The attempt count and the request body are taken together under the lock. The network
        // call below runs outside it, so fill and toJson are not held up while the request waits.
        synchronized (this) {
            lifetimeAttemptCount++;
            if (payloadMethod == PayloadMethod.Get) {
                request = NetworkRequest.buildGet(context, fallbackNetworkUri);
            } else {
                // The data key is set on envelope.copy(), not on the envelope the payload keeps.
                final JsonObjectApi body = envelope.copy();
                body.setJsonObject("data", data);
                request = NetworkRequest.buildPost(context, fallbackNetworkUri, body);
            }
        }
        // The retry count picks the waterfall step, clamped at both ends. With delays {5000,
        // 30000, 60000}, count 1 gives 5000 and 2 gives 30000. Count 5 gives min(5,3)-1 = index 2,
        // so 60000, and count 0 gives index 0, so 5000. An empty array gives 0.
        final long retryDelayMillis = retryDelaysMillis.length == 0 ? 0
                : retryDelaysMillis[Math.max(0, Math.min(retryCount, retryDelaysMillis.length) - 1)];
        // Success needs the request's own success flag and a status whose integer hundreds digit
        // is 2: 204/100 = 2 succeeds, while 304/100 = 3 fails and asks for the computed delay.
        return request.transmit(1, (attempt, isSuccess, response) ->
                isSuccess && response.getStatusCode() / 100 == 2
                        ? NetworkValidateResult.buildSuccess()
                        : NetworkValidateResult.buildFailureRetryWithDelay(retryDelayMillis));
    }

    @Override
    public synchronized int getLifetimeAttemptCount()
    {
        return lifetimeAttemptCount;
    }
}
