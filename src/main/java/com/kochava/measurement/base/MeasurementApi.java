package com.kochava.measurement.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.measurement.base.attribution.RetrievedInstallAttributionListener;
import com.kochava.measurement.base.config.CompletedConfigListener;
import com.kochava.measurement.base.deeplinks.ProcessedDeeplinkListener;
import com.kochava.measurement.base.events.EventApi;
import com.kochava.measurement.base.installid.RetrievedInstallIdListener;
import com.kochava.measurement.base.internal.ExecutedAdvancedInstructionListener;
import com.kochava.measurement.base.log.LogLevel;

import java.util.Map;

import org.json.JSONObject;

/**
 * The public measurement interface.
 */
public interface MeasurementApi
{
    /**
     * Sets whether the app is sleeping.
     *
     * @param sleep Sleep value.
     */
    void setSleep(boolean sleep);

    /**
     * Registers a privacy profile.
     *
     * @param name The profile name.
     * @param keys The privacy profile keys.
     */
    void registerPrivacyProfile(
        @NonNull final String name,
        @NonNull final String... keys);

    /**
     * Enables or disables a privacy profile.
     *
     * @param name The name of the privacy profile.
     * @param isEnabled True if it should be enabled.
     */
    void setPrivacyProfileEnabled(
        @NonNull final String name,
        final boolean isEnabled);

    /**
     * Registers an identity link.
     *
     * @param name The name of this link.
     * @param value The value of this link.
     */
    void registerIdentityLink(
        @NonNull final String name,
        @NonNull final String value);

    /**
     * Sets the default user id of events.
     *
     * @param userId The user id.
     */
    void registerDefaultEventUserId(
        @NonNull final String userId);

    /**
     * Registers a default string parameter for events.
     *
     * @param name The name of the parameter to set.
     * @param value The value of the parameter.
     */
    void registerDefaultEventStringParameter(
        @NonNull final String name,
        @NonNull final String value);

    /**
     * Registers a default number parameter for events.
     *
     * @param name The name of the parameter to set.
     * @param value The value of the parameter.
     */
    void registerDefaultEventNumberParameter(
        @NonNull final String name,
        @NonNull final Double value);

    /**
     * Registers a default boolean parameter for events.
     *
     * @param name The name of the parameter to set.
     * @param value The value of the parameter.
     */
    void registerDefaultEventBoolParameter(
        @NonNull final String name,
        @NonNull final Boolean value);

    /**
     * Registers a deeplink wrapper domain.
     *
     * @param value The domain.
     */
    void registerDeeplinkWrapperDomain(
        @NonNull final String value);

    /**
     * Augments the deferred deeplink prefetch with a name and value.
     *
     * @param name The name.
     * @param value The value.
     */
    void augmentDeferredDeeplinkPrefetch(
        @NonNull final String name,
        @NonNull final String value);

    /**
     * Sets the app limit ad tracking state.
     *
     * @param enabled True to indicate the user has limit ad tracking enabled.
     */
    void setAppLimitAdTracking(
        boolean enabled);

    /**
     * Sets whether intelligent consent has been granted.
     *
     * @param consentGranted If the user has allowed consent.
     */
    void setIntelligentConsentGranted(
        boolean consentGranted);

    /**
     * Sets the log level.
     *
     * @param logLevel The log level.
     */
    void setLogLevel(
        @NonNull final LogLevel logLevel);

    /**
     * Executes an advanced instruction.
     *
     * @param context The activity or application context.
     * @param alias The instruction alias.
     * @param value The instruction value.
     * @param taskCallback Notified of the result.
     */
    void executeAdvancedInstruction(
        @NonNull final Context context,
        @NonNull final String alias,
        @Nullable final String value,
        @Nullable final ExecutedAdvancedInstructionListener taskCallback);

    /**
     * Registers a custom string value.
     *
     * @param key The key to be set.
     * @param value The value to be inserted under the key.
     */
    void registerCustomStringValue(
        @NonNull final String key,
        @NonNull final String value);

    /**
     * Registers a custom number value.
     *
     * @param key The key to be set.
     * @param value The value of the number to be inserted under the key.
     */
    void registerCustomNumberValue(
        @NonNull final String key,
        @NonNull final Double value);

    /**
     * Registers a custom boolean value.
     *
     * @param key The key to be set.
     * @param value The value to be inserted under the key.
     */
    void registerCustomBoolValue(
        @NonNull final String key,
        @NonNull final Boolean value);

    /**
     * Registers a custom device identifier.
     *
     * @param key The key of the device identifier.
     * @param value The value of the device identifier.
     */
    void registerCustomDeviceIdentifier(
        @NonNull final String key,
        @NonNull final String value);

    /**
     * Sets the listener notified when the config has completed.
     *
     * @param listener The listener to be registered.
     */
    void setCompletedConfigListener(
        @Nullable final CompletedConfigListener listener);

    /**
     * Retrieves the install attribution.
     *
     * @param listener The listener to be notified.
     */
    void retrieveInstallAttribution(
        @NonNull final RetrievedInstallAttributionListener listener);

    /**
     * Retrieves the install id.
     *
     * @param listener The listener to be notified.
     */
    void retrieveInstallId(
        @NonNull final RetrievedInstallIdListener listener);

    /**
     * Starts the tracking service with an app guid.
     *
     * @param context - The activity or application context.
     * @param appGuid - The app guid.
     */
    void startWithAppGuid(
        @NonNull final Context context,
        @Nullable final String appGuid);

    /**
     * Starts the tracking service with a partner name.
     *
     * @param context - The activity or application context.
     * @param partnerName - The partner name.
     */
    void startWithPartnerName(
        @NonNull final Context context,
        @Nullable final String partnerName);

    /**
     * Shuts down the tracking service.
     *
     * @param context - The context.
     * @param clearData - True to clear the stored data.
     */
    void shutdown(
        @NonNull final Context context,
        boolean clearData);

    /**
     * @return true if started.
     */
    boolean isStarted();

    /**
     * Processes a deeplink.
     *
     * @param url The url to invoke.
     * @param taskTimeoutSeconds How long until the task should be told to time out.
     * @param listener The listener to be notified of the task results.
     */
    void processDeeplink(
        @NonNull final String url,
        final double taskTimeoutSeconds,
        @Nullable final ProcessedDeeplinkListener listener);

    /**
     * Processes a deeplink.
     *
     * @param url The url to invoke.
     * @param listener The listener to be notified of the task results.
     */
    void processDeeplink(
        @NonNull final String url,
        @Nullable final ProcessedDeeplinkListener listener);

    /**
     * Sends an event.
     *
     * @param eventName The name of the event.
     */
    void sendEvent(
        @NonNull final String eventName);

    /**
     * Sends an event with a dictionary.
     *
     * @param eventName The name of the event.
     * @param dictionary The dictionary payload of the event to be sent.
     */
    void sendEventWithDictionary(
        @NonNull final String eventName,
        @Nullable final Bundle dictionary);

    /**
     * Sends an event with a dictionary.
     *
     * @param eventName The name of the event.
     * @param dictionary The dictionary payload of the event to be sent.
     */
    void sendEventWithDictionary(
        @NonNull final String eventName,
        @Nullable final Map<String, Object> dictionary);

    /**
     * Sends an event with a dictionary.
     *
     * @param eventName The name of the event.
     * @param dictionary The json dictionary payload of the event to be sent.
     */
    void sendEventWithDictionary(
        @NonNull final String eventName,
        @Nullable final JSONObject dictionary);

    /**
     * Sends an event.
     *
     * @param record The event record to be sent.
     */
    void sendEventWithEvent(
        @Nullable final EventApi record);

    /**
     * Sends an event with a string value.
     *
     * @param name The name of event.
     * @param value The data for the payload.
     */
    void sendEventWithString(
        @Nullable final String name,
        @Nullable final String value);
}
