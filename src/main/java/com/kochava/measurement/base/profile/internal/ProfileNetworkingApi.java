/*
 * Contract for looking up and recording per-host payload records in the networking profile.
 */
package com.kochava.measurement.base.profile.internal;

import com.kochava.measurement.base.payload.internal.PayloadHostApi;

public interface ProfileNetworkingApi
        extends ProfileSubApi {

    PayloadHostApi getPayloadHost(String host);

    void setPayloadHost(PayloadHostApi payloadHost);
}
