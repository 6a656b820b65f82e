package com.kochava.measurement.base.payload.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.privacy.consent.internal.ConsentState;

/**
 * Immutable consent snapshot kept with a payload. toJson and buildWithJson use the keys "applies",
 * "state" and "state_time", while buildForPayload writes a different shape.
 */
public final class PayloadConsent
        implements PayloadConsentApi
{
    private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", "PayloadConsent");

    private final boolean applicable;

    @NonNull
    private final ConsentState state;

    private final long stateTimeMillis;

    private PayloadConsent(final boolean applicableArg,
                           @NonNull final ConsentState stateArg,
                           final long stateTimeMillisArg)
    {
        applicable = applicableArg;
        state = stateArg;
        stateTimeMillis = stateTimeMillisArg;
    }

    /**
     * Builds a Payload Consent instance.
     * This returns null if the payload consent is not enabled.
     *
     * @param payloadConsentEnabled The payload consent enabled state.
     * @param applicable            The payload consent applicable state.
     * @param state                 The payload consent state.
     * @param stateTimeMillis       The time of the consent state.
     * @return The newly built consent instance.
     */
    @Nullable
    public static PayloadConsentApi build(final boolean payloadConsentEnabled,
                                          final boolean applicable,
                                          @NonNull final ConsentState state,
                                          final long stateTimeMillis)
    {
        if (!payloadConsentEnabled) {
            return null;
        }
        return new PayloadConsent(applicable, state, stateTimeMillis);
    }

    /**
     * Reads back what toJson wrote. A null object gives null. Missing keys give not applicable,
     * the state for an empty key, and time 0.
     */
    @Nullable
    public static PayloadConsentApi buildWithJson(@Nullable final JsonObjectApi objArg)
    {
        if (objArg == null) {
            return null;
        }

        final boolean applicable = objArg.getBoolean("applies", false);
        final ConsentState state = ConsentState.fromKey(objArg.getString("state", ""));
        final long stateTimeMillis = objArg.getLong("state_time", 0L);

        return new PayloadConsent(applicable, state, stateTimeMillis);
    }

    /**
     * Cleanly switches between consents.
     *
     * @param oldState The old consent state.
     * @param newState The updated consent state.
     * @return The consent state to retain.
     */
    @Nullable
    public static PayloadConsentApi update(@Nullable final PayloadConsentApi oldState,
                                           @Nullable final PayloadConsentApi newState)
    {
        if (newState == null) {
            // We have no data.
            return oldState;
        }

        if (oldState == null) {
            // We have no data.
            logger.trace("Consent updated unknown to known");
            return newState;
        }

        // An answer always replaces an unanswered state, whatever the applicable flag of either
        // side.
        if (newState.isAnswered() && !oldState.isAnswered()) {
            // We now have data.
            logger.trace("Consent updated not answered to answered");
            return newState;
        }

        // Reached only while the old state is unanswered or the new one is too. An applicable
        // unanswered state may drop to not applicable; an answered one never does.
        if (oldState.isApplicable() && !newState.isApplicable() && !oldState.isAnswered()) {
            // We only update to a not applicable if unanswered.
            logger.trace("Consent updated not applies to not applies");
            return newState;
        }

        // Once answered, the state is sticky: a later answer, including a changed one, is ignored
        // here.
        return oldState;
    }

    @Override
    public JsonObjectApi buildForPayload()
    {
        final JsonObjectApi obj = JsonObject.build();
        obj.setBoolean("required", applicable);
        // Only GRANTED carries a time, sent in seconds; for example 1_500_000 ms becomes 1500.
        if (state == ConsentState.GRANTED) {
            obj.setLong("time", TimeUtil.millisToSeconds(stateTimeMillis));
        }
        return obj;
    }

    @Override
    public boolean isAllowed()
    {
        // Blocks only when consent applies and the state is neither GRANTED nor NOT_ANSWERED, so
        // unanswered counts as allowed.
        return state == ConsentState.GRANTED || state == ConsentState.NOT_ANSWERED || !applicable;
    }

    @Override
    public boolean isAnswered()
    {
        return state != ConsentState.NOT_ANSWERED;
    }

    @Override
    public boolean isApplicable()
    {
        return applicable;
    }

    @Override
    public JsonObjectApi toJson()
    {
        final JsonObjectApi obj = JsonObject.build();

        obj.setBoolean("applies", applicable);
        obj.setString("state", state.key);
        obj.setLong("state_time", stateTimeMillis);

        return obj;
    }
}
