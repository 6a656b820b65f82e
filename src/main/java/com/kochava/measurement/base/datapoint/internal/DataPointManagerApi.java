package com.kochava.measurement.base.datapoint.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.measurement.base.payload.internal.PayloadConsentApi;
import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.List;

/**
 * Core object which builds and maintains all datapoints.
 */
public interface DataPointManagerApi
        extends DataPointManagerFillApi
{
    /**
     * Appends a deeplink wrapper domain
     */
    void appendDeeplinkWrapperDomain(@NonNull final String appendDomain);

    /**
     * Appends a SdkTimingAction to the calculated state string
     */
    @Override
    void appendSdkTimingAction(@NonNull final SdkTimingAction sdkTimingAction);

    /**
     * Returns the identifiers submodule.
     */
    @NonNull
    DataPointCollectionIdentifiersApi getDataPointIdentifiers();

    /**
     * Returns the instance submodule.
     */
    @NonNull
    DataPointCollectionInstanceApi getDataPointInstance();

    /**
     * Checks if a domain is a known deeplink wrapper domain.
     */
    boolean isDeeplinkWrapperDomain(@NonNull final String domain);

    /**
     * Sets if consent is enabled for this device
     */
    void setConsentEnabled(boolean enabled);

    /**
     * Sets the allow list for custom id's
     */
    void setCustomIdAllowList(@NonNull final List<String> list);

    /**
     * Sets the datapoint deny list. Any keys in the list won't be saved or returned.
     * Overrides setPrivacyProfileDatapointDenyList, will stop deniedKeys being sent even for configs
     * Operates before the privacy profile datapoint deny list.
     */
    void setDatapointDenyList(@NonNull final List<String> denyListKeys);

    /**
     * Sets event allow list
     */
    void setEventNameAllowList(@NonNull final List<String> allowList,
                               final boolean allowListEnabled);

    /**
     * Sets event deny list
     */
    void setEventNameDenyList(@NonNull final List<String> denyList);

    /**
     * Sets if the SDK is allowed to gather data.
     */
    void setGatherAllowed(final boolean gatherAllowed);

    /**
     * Sets the data for the install identity link deny list.
     * Call with an empty list to clear the list.
     */
    void setIdentityLinkDenyList(@NonNull final List<String> identityLinkList);

    /**
     * Sets the payload consent token
     */
    void setPayloadConsent(@Nullable final PayloadConsentApi payloadConsent);

    /**
     * Sets the payload deny list from config.
     */
    void setPayloadDenyList(@NonNull final List<PayloadType> payloadDenyList);

    /**
     * Sets the datapoint deny list for privacy profiles.
     * Will allow deniedKeys to be sent for configs only.
     * Operates after regular deny list setting.
     */
    void setPrivacyProfileDatapointDenyList(@NonNull final List<String> denyListKeys);

    /**
     * Sets the payload deny list from privacy profile.
     */
    void setPrivacyProfilePayloadDenyList(@NonNull final List<PayloadType> payloadDenyList);
}
