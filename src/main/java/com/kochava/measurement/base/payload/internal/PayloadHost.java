/*
 * Records, for one host name, the last time a request to it succeeded and the last time one
 * failed, and derives from those two times whether the host's status is known, whether it counts
 * as working and when it was last used. Instances are immutable: a status change is made by
 * building a new instance from the old times plus a new one. Hosts round-trip through JSON objects
 * with the keys host, working_time_millis and failing_time_millis, either singly or as a JSON
 * array of them.
 */
package com.kochava.measurement.base.payload.internal;

import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import java.util.ArrayList;
import java.util.List;

public final class PayloadHost
        implements PayloadHostApi
{
    /**
     * Time in millis of the most recent failed request; 0 means no failure has been recorded.
     */
    private final long failingTimeMillis;

    @NonNull
    private final String host;

    private final long workingTimeMillis;

    private PayloadHost(@NonNull final String hostArg,
                        final long workingTimeMillisArg,
                        final long failingTimeMillisArg)
    {
        host = hostArg;
        // Negative times are clamped to 0, so they read as "never" in isStatusKnown; for example
        // -5 is stored as 0.
        workingTimeMillis = Math.max(0, workingTimeMillisArg);
        failingTimeMillis = Math.max(0, failingTimeMillisArg);
    }

    @NonNull
    public static PayloadHostApi build(@NonNull final String hostArg,
                                       final long workingTimeMillisArg,
                                       final long failingTimeMillisArg)
    {
        return new PayloadHost(hostArg, workingTimeMillisArg, failingTimeMillisArg);
    }

    @NonNull
    public static PayloadHostApi buildWithJson(@NonNull final JsonObjectApi objArg)
    {
        // Missing keys default to an empty host and zero times, which gives a host whose status is
        // unknown.
        final String host = objArg.getString("host", "");
        final long working = objArg.getLong("working_time_millis", 0L);
        final long failing = objArg.getLong("failing_time_millis", 0L);

        return new PayloadHost(host, working, failing);
    }

    @NonNull
    public static List<PayloadHostApi> jsonArrayToPayloadHostList(@NonNull final JsonArrayApi jsonArg)
    {
        final List<PayloadHostApi> list = new ArrayList<>();

        for (int i = 0; i < jsonArg.length(); i++) {
            final JsonObjectApi childObj = jsonArg.getJsonObject(i, false);
            // Entries that do not come back as objects are skipped, so the list can be shorter
            // than the array.
            if (childObj != null) {
                list.add(buildWithJson(childObj));
            }
        }

        return list;
    }

    @NonNull
    public static JsonArrayApi payloadHostListToJsonArray(@NonNull final List<PayloadHostApi> listArg)
    {
        final JsonArrayApi array = JsonArray.build();

        for (final PayloadHostApi item : listArg) {
            // Null list entries are skipped rather than written.
            if (item != null) {
                array.addJsonObject(item.toJson(), true);
            }
        }

        return array;
    }

    @Override
    public long getFailingTimeMillis()
    {
        return failingTimeMillis;
    }

    @NonNull
    @Override
    public String getHost()
    {
        return host;
    }

    @Override
    public long getLastUsedTimeMillis()
    {
        // The later of the two times; for example working 1000 and failing 3000 gives 3000.
        return Math.max(workingTimeMillis, failingTimeMillis);
    }

    @Override
    public long getWorkingTimeMillis()
    {
        return workingTimeMillis;
    }

    @Override
    public boolean isStatusKnown()
    {
        // The status is known once either time is non-zero.
        return workingTimeMillis != 0 || failingTimeMillis != 0;
    }

    @Override
    public boolean isStatusWorking()
    {
        // Working when the last success is no older than the last failure, and ties count as
        // working. Working 5000 with failing 5000 is working, but 0 and 0 is not, because that
        // status is unknown.
        return isStatusKnown() && workingTimeMillis >= failingTimeMillis;
    }

    @NonNull
    @Override
    public JsonObjectApi toJson()
    {
        final JsonObjectApi dataObj = JsonObject.build();
        dataObj.setString("host", host);
        dataObj.setLong("working_time_millis", workingTimeMillis);
        dataObj.setLong("failing_time_millis", failingTimeMillis);

        return dataObj;
    }
}
