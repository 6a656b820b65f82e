/*
 * Contract for per-window session bookkeeping: counts, start time and uptime in milliseconds, a
 * pause payload and a flag for whether the pause was sent, each with a matching getter and setter.
 */
package com.kochava.measurement.base.profile.internal;

import com.kochava.measurement.base.payload.internal.PayloadApi;

public interface ProfileSessionApi
        extends ProfileSubApi {

    PayloadApi getPausePayload();

    long getWindowCount();

    long getWindowStartTimeMillis();

    int getWindowStateActiveCount();

    long getWindowUptimeMillis();

    boolean isWindowPauseSent();

    void setPausePayload(PayloadApi payload);

    void setWindowCount(long windowCount);

    void setWindowPauseSent(boolean sent);

    void setWindowStartTimeMillis(long startTimeMillis);

    void setWindowStateActiveCount(int stateActiveCount);

    void setWindowUptimeMillis(long uptimeMillis);
}
