/*
 * Tracks whether the app is active, as reported through onActivityActiveChanged, but only between
 * start() and shutdown(). Each real change of state updates the counters under this object's lock,
 * then builds a session begin or session end payload, fills it from the data point manager, and
 * adds it to the profile's session queue. Listeners are then called on the worker task queue.
 * Uptime and the active count live in memory for this launch only.
 */
package com.kochava.measurement.base.session.internal;

import androidx.annotation.NonNull;

import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.datapoint.internal.DataPointManagerApi;
import com.kochava.measurement.base.internal.InstanceStateApi;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.payload.internal.Payload;
import com.kochava.measurement.base.payload.internal.PayloadApi;
import com.kochava.measurement.base.payload.internal.PayloadType;
import com.kochava.measurement.base.profile.internal.ProfileApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's active state, as the host reports it: becoming active begins a session, going to the
 * background ends it; each queues its payload in the session queue. Uptime counts the active time
 * of this launch.
 */
public final class SessionManager implements SessionManagerApi
{
    @NonNull private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", "SessionManager");

    @NonNull private final ProfileApi profile;
    @NonNull private final InstanceStateApi instanceState;
    @NonNull private final DataPointManagerApi dataPointManager;
    private final List<SessionManagerChangedListener> listeners = new ArrayList<>();
    /**
     * While false (before start() or after shutdown()), reports of the active state are ignored.
     */
    private boolean started = false;
    private boolean stateActive = false;
    /**
     * Incremented on each switch to active.
     */
    private int stateActiveCount = 0;
    private long stateActiveStartTimeMillis = 0L;
    /**
     * The sum of finished active spans; getUptimeMillis adds the span still open.
     */
    private long uptimeMillis = 0L;

    private SessionManager(@NonNull final ProfileApi profile, @NonNull final InstanceStateApi instanceState,
                           @NonNull final DataPointManagerApi dataPointManager)
    {
        this.profile = profile;
        this.instanceState = instanceState;
        this.dataPointManager = dataPointManager;
    }

    @NonNull
    public static SessionManagerApi build(@NonNull final ProfileApi profile, @NonNull final InstanceStateApi instanceState,
                                          @NonNull final DataPointManagerApi dataPointManager)
    {
        return new SessionManager(profile, instanceState, dataPointManager);
    }

    @Override
    public void addChangedListener(@NonNull final SessionManagerChangedListener listener)
    {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized int getStateActiveCount()
    {
        return stateActiveCount;
    }

    @Override
    public synchronized long getStateActiveStartTimeMillis()
    {
        return stateActiveStartTimeMillis;
    }

    @Override
    public synchronized long getUptimeMillis()
    {
        // Example: 5000 ms already counted, active since 10000, now 12000, gives 7000. While in
        // the background, the open-span term is 0.
        return uptimeMillis + (stateActive ? TimeUtil.currentTimeMillis() - stateActiveStartTimeMillis : 0L);
    }

    @Override
    public synchronized boolean isStateActive()
    {
        return stateActive;
    }

    @Override
    public synchronized boolean isStateBackgrounded()
    {
        return started && !stateActive;
    }

    @Override
    public void onActivityActiveChanged(final boolean isActive)
    {
        final PayloadType payloadType;
        synchronized (this) {
            // A report matching the current state changes nothing, so two "active" reports in a
            // row count as one.
            if (!started || stateActive == isActive) {
                return;
            }
            final long now = TimeUtil.currentTimeMillis();
            if (isActive) {
                stateActiveCount++;
                stateActiveStartTimeMillis = now;
            } else {
                // Closes the current span. Together with stateActive now being false, this makes a
                // session end payload carry the full uptime.
                uptimeMillis += now - stateActiveStartTimeMillis;
            }
            stateActive = isActive;
            payloadType = isActive ? PayloadType.SessionBegin : PayloadType.SessionEnd;
        }
        logger.debugDiagnostic("Application is " + (isActive ? "active" : "in the background") + ", queueing " + payloadType.getKey());
        // Built after the lock is released. Uptime and the active count are read again through the
        // synchronized getters.
        final PayloadApi payload = Payload.buildPost(payloadType, instanceState.getStartTimeMillis(), profile.main().getStartCount(),
                TimeUtil.currentTimeMillis(), getUptimeMillis(), isActive, getStateActiveCount());
        payload.fill(instanceState.getContext(), dataPointManager);
        profile.sessionQueue().add(payload);
        final List<SessionManagerChangedListener> listenersCopy;
        synchronized (listeners) {
            // Copies the list and releases the lock before dispatching.
            listenersCopy = ObjectUtil.synchronizedListCopy(listeners);
        }
        for (final SessionManagerChangedListener listener : listenersCopy) {
            // Each listener runs later on the worker queue, not on the caller's thread; isActive
            // is captured for that call.
            instanceState.getTaskManager().runOnQueue(TaskQueue.Worker, () -> listener.onActivityActiveChanged(isActive));
        }
    }

    @Override
    public void shutdown()
    {
        // Clears listeners and stops reacting to reports. The counters, uptime and stateActive are
        // kept, so after start() a report equal to the old state is still ignored.
        synchronized (listeners) {
            listeners.clear();
        }
        synchronized (this) {
            started = false;
        }
    }

    @Override
    public synchronized void start()
    {
        started = true;
    }
}
