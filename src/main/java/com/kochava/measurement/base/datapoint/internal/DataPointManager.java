package com.kochava.measurement.base.datapoint.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.payload.internal.PayloadConsentApi;
import com.kochava.measurement.base.payload.internal.PayloadMetadataApi;
import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Core object which builds and maintains all datapoints.
 */
public final class DataPointManager
        implements DataPointManagerApi
{
    @NonNull
    private final static ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", "DataPointManager");

    @Nullable
    private PayloadConsentApi payloadConsent;

    /**
     * Keys already recorded in sdkTiming. Each SdkTimingAction key is appended at most once.
     */
    @NonNull
    private final Map<String, Boolean> sdkTimingKeys = new HashMap<>();

    /**
     * Deeplink wrapper domains, kept in insertion order and capped at 100. Adding a 101st distinct
     * domain evicts the oldest one. Re-adding a known domain neither grows the map nor changes its
     * position.
     */
    @NonNull
    private final Map<String, Boolean> deeplinkWrapperDomains = new LinkedHashMap<String, Boolean>()
    {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest)
        {
            //Maybe make this configurable?
            if (size() <= 100) return false;
            logger.debug("Deeplink Wrapper Domain Limit Reached. Removing eldest entry.");
            return true;
        }
    };

    /**
     * Time of the last recorded timing step. Each new step stores its delta from this value, not
     * from start.
     */
    private long sdkTimingLastMillis;
    @NonNull
    private String sdkTiming;

    @NonNull
    private final DataPointCollectionInstanceApi dataPointInstance;

    @NonNull
    private final DataPointCollectionIdentifiersApi dataPointIdentifiers;

    @NonNull
    private final DataPointCollectionApi dataPointCollection;

    //<editor-fold desc="Internal Data Points">
    private boolean gatherAllowed = false;
    /**
     * The only list here that is copied on set. The others keep the caller's list object.
     */
    @NonNull
    private List<String> customIdAllowList = new ArrayList<>();
    @NonNull
    private List<String> datapointDenyList = new ArrayList<>();
    @NonNull
    private List<PayloadType> payloadDenyList = new ArrayList<>();
    @NonNull
    private List<String> eventNameDenyList = new ArrayList<>();
    @NonNull
    private List<String> eventNameAllowList = new ArrayList<>();
    /**
     * While false, eventNameAllowList is ignored entirely.
     */
    private boolean eventNameAllowListActive = false;
    @NonNull
    private List<String> identityLinkDenyList = new ArrayList<>();
    @NonNull
    private List<String> privacyProfileDatapointDenyList = new ArrayList<>();
    @NonNull
    private List<PayloadType> privacyProfilePayloadDenyList = new ArrayList<>();
    private boolean consentEnabled = false;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    private DataPointManager()
    {
        payloadConsent = null;

        //Sets the first entry
        sdkTimingLastMillis = TimeUtil.currentTimeMillis();
        // The timing string starts with the absolute start time. Later entries are relative
        // deltas.
        sdkTiming = "" + sdkTimingLastMillis;

        dataPointInstance = new DataPointCollectionInstance();
        dataPointIdentifiers = new DataPointCollectionIdentifiers();
        dataPointCollection = new DataPointCollectionState();
    }
    //</editor-fold>

    //<editor-fold desc="Public Static Methods">

    /**
     * Builds an object.
     */
    @NonNull
    public static DataPointManagerApi build()
    {
        return new DataPointManager();
    }

    //</editor-fold>

    //<editor-fold desc="Interface Methods">

    /**
     * Appends a deeplink wrapper domain
     */
    @Override
    public synchronized void appendDeeplinkWrapperDomain(@NonNull final String appendDomain)
    {
        // Stored lowercased with Locale.US so lookups in isDeeplinkWrapperDomain match regardless
        // of case or device locale.
        deeplinkWrapperDomains.put(appendDomain.toLowerCase(Locale.US), true);
    }

    /**
     * Appends a SdkTimingAction to the calculated state string
     */
    @Override
    public synchronized void appendSdkTimingAction(@NonNull final SdkTimingAction sdkTimingAction)
    {
        // Repeated actions are ignored, so the first occurrence's timing wins.
        if (sdkTimingKeys.containsKey(sdkTimingAction.key)) return;

        final long lastMillis = TimeUtil.currentTimeMillis();
        final long millisDelta = lastMillis - sdkTimingLastMillis;
        sdkTimingLastMillis = lastMillis;
        // Example: start 1000, action key "a" at 1250, then "b" at 1400, gives "1000,a250,b150".
        sdkTiming += "," + sdkTimingAction.key + millisDelta;

        sdkTimingKeys.put(sdkTimingAction.key, true);
    }

    /**
     * Takes the passed in payloads and fills them with available datapoints.
     */
    @Override
    public synchronized void fillPayload(@NonNull final Context context,
                                         @NonNull final PayloadMetadataApi payloadMetadata,
                                         final boolean applyDenyLists,
                                         @NonNull final JsonObjectApi payload,
                                         @NonNull final JsonObjectApi identityLink)
    {
        // Every collection fills both objects first. The deny lists are applied only afterwards,
        // so they also strip keys any collection added.
        dataPointInstance.retrieveDataPoints(context,
                payloadMetadata,
                applyDenyLists,
                gatherAllowed,
                customIdAllowList,
                datapointDenyList,
                privacyProfileDatapointDenyList,
                identityLinkDenyList,
                payload,
                identityLink);

        dataPointIdentifiers.retrieveDataPoints(context,
                payloadMetadata,
                applyDenyLists,
                gatherAllowed,
                customIdAllowList,
                datapointDenyList,
                privacyProfileDatapointDenyList,
                identityLinkDenyList,
                payload,
                identityLink);

        dataPointCollection.retrieveDataPoints(context,
                payloadMetadata,
                applyDenyLists,
                gatherAllowed,
                customIdAllowList,
                datapointDenyList,
                privacyProfileDatapointDenyList,
                identityLinkDenyList,
                payload,
                identityLink);

        // When false, the payload keeps every gathered key, including denied ones.
        if (applyDenyLists)
        {
            //Remove any entries from the deny lists
            removeDeniedKeys(datapointDenyList, payload, identityLink);
            // Config payloads are exempt from the privacy profile list but not from the regular
            // datapoint deny list. isKeyAllowed follows the same rule.
            if (payloadMetadata.getPayloadType() != PayloadType.Config)
            {
                removeDeniedKeys(privacyProfileDatapointDenyList, payload, identityLink);
            }

            // The identity link deny list is applied only to Install payloads. The second object
            // is the payload's data object, which holds the nested identity_link object.
            if (payloadMetadata.getPayloadType() == PayloadType.Install)
            {
                removeDeniedIdentityLinks(identityLinkDenyList, identityLink);
            }
        }
    }

    /**
     * Returns the identifiers submodule.
     */
    @Override
    @NonNull
    public synchronized DataPointCollectionIdentifiersApi getDataPointIdentifiers()
    {
        return dataPointIdentifiers;
    }

    /**
     * Returns the instance submodule.
     */
    @Override
    @NonNull
    public synchronized DataPointCollectionInstanceApi getDataPointInstance()
    {
        return dataPointInstance;
    }

    /**
     * Gets the payload consent token
     */
    @Override
    @Nullable
    public synchronized PayloadConsentApi getPayloadConsent()
    {
        return payloadConsent;
    }

    /**
     * Returns the SdkTiming value string
     */
    @Override
    @NonNull
    public synchronized String getSdkTiming()
    {
        return sdkTiming;
    }

    /**
     * Indicates if consent is enabled for this device
     */
    @Override
    public synchronized boolean isConsentEnabled()
    {
        return consentEnabled;
    }

    /**
     * Checks if a domain is a known deeplink wrapper domain.
     */
    @Override
    public synchronized boolean isDeeplinkWrapperDomain(@NonNull final String domain)
    {
        // Domains are always lowercase
        return deeplinkWrapperDomains.containsKey(domain.toLowerCase(Locale.US));
    }

    /**
     * Checks if an event string is available to record.
     */
    @Override
    public synchronized boolean isEventNameAllowed(@NonNull final String eventName)
    {
        // An active allow list rejects names not on it, so an active empty list rejects every
        // event. The deny list is still checked afterwards.
        if (eventNameAllowListActive && !eventNameAllowList.contains(eventName))
        {
            return false;
        }

        return !eventNameDenyList.contains(eventName);
    }

    /**
     * Gets whether or not data gather operations are allowed.
     */
    @Override
    public synchronized boolean isGatherAllowed()
    {
        return gatherAllowed;
    }

    /**
     * Gets whether or not the identity link key is allowed to be saved
     */
    @Override
    public synchronized boolean isIdentityLinkAllowed(@NonNull final String identityLinkKey)
    {
        return !identityLinkDenyList.contains(identityLinkKey);
    }

    /**
     * Gets if a datapoint is allowed for the given payload type.
     */
    @Override
    public synchronized boolean isKeyAllowed(@NonNull PayloadType payloadType,
                                             @NonNull final String key)
    {
        // Must stay consistent with the deny list handling in fillPayload.
        if (datapointDenyList.contains(key)) return false;
        if (payloadType != PayloadType.Config &&
                privacyProfileDatapointDenyList.contains(key)) return false;

        return true;
    }

    /**
     * Gets if a payload should be disabled from running based on deny lists
     */
    @Override
    public synchronized boolean isPayloadAllowed(@NonNull PayloadType type)
    {
        // A payload type is blocked if either the config list or the privacy profile list names
        // it.
        return !payloadDenyList.contains(type) &&
                !privacyProfilePayloadDenyList.contains(type);
    }

    /**
     * Sets if consent is enabled for this device
     */
    @Override
    public synchronized void setConsentEnabled(boolean enabled)
    {
        consentEnabled = enabled;
    }

    /**
     * Sets the allow list for custom id's
     */
    @Override
    public synchronized void setCustomIdAllowList(@NonNull final List<String> customIdList)
    {
        customIdAllowList = new ArrayList<>(customIdList);
    }

    /**
     * Sets the datapoint deny list. Any keys in the list won't be saved or returned.
     * Overrides setPrivacyProfileDatapointDenyList, will stop deniedKeys being sent even for configs
     * Operates before the privacy profile datapoint deny list.
     */
    @Override
    public synchronized void setDatapointDenyList(@NonNull final List<String> denyListKeys)
    {
        // Stored by reference, so later changes the caller makes to this list take effect here.
        datapointDenyList = denyListKeys;
    }

    /**
     * Sets event allow list
     */
    @Override
    public synchronized void setEventNameAllowList(@NonNull final List<String> allowList,
                                                   final boolean allowListEnabled)
    {
        eventNameAllowList = allowList;
        eventNameAllowListActive = allowListEnabled;
    }

    /**
     * Sets event deny list
     */
    @Override
    public synchronized void setEventNameDenyList(@NonNull final List<String> denyList)
    {
        eventNameDenyList = denyList;
    }

    /**
     * Sets if the SDK is allowed to gather data.
     */
    @Override
    public synchronized void setGatherAllowed(final boolean gatherAllowed)
    {
        this.gatherAllowed = gatherAllowed;
    }

    /**
     * Sets the data for the install identity link deny list.
     * Call with an empty list to clear the list.
     */
    @Override
    public synchronized void setIdentityLinkDenyList(@NonNull final List<String> identityLinkList)
    {
        identityLinkDenyList = identityLinkList;
    }

    /**
     * Sets the payload consent token
     */
    @Override
    public synchronized void setPayloadConsent(@Nullable final PayloadConsentApi payloadConsent)
    {
        this.payloadConsent = payloadConsent;
    }

    /**
     * Sets the payload deny list from config.
     */
    @Override
    public synchronized void setPayloadDenyList(@NonNull final List<PayloadType> payloadDenyList)
    {
        this.payloadDenyList = payloadDenyList;
    }

    /**
     * Sets the datapoint deny list for privacy profiles.
     * Will allow deniedKeys to be sent for configs only.
     * Operates after regular deny list setting.
     */
    @Override
    public synchronized void setPrivacyProfileDatapointDenyList(@NonNull final List<String> denyListKeys)
    {
        privacyProfileDatapointDenyList = denyListKeys;
    }

    /**
     * Sets the payload deny list from privacy profile.
     */
    @Override
    public synchronized void setPrivacyProfilePayloadDenyList(@NonNull final List<PayloadType> payloadDenyList)
    {
        this.privacyProfilePayloadDenyList = payloadDenyList;
    }
    //</editor-fold>

    //<editor-fold desc="Private Methods">

    /**
     * Removes any keys in the key list from the payload.
     */
    private static void removeDeniedKeys(@NonNull final List<String> keyList,
                                         @NonNull JsonObjectApi payload,
                                         @NonNull JsonObjectApi identityLink)
    {
        for (final String denyKey : keyList)
        {
            // Empty keys are skipped. Each remaining key is removed from both objects.
            if (denyKey.isEmpty()) continue;
            identityLink.remove(denyKey);
            payload.remove(denyKey);
        }
    }

    /**
     * Removes any entries that are in the IdentityLink deny list
     */
    private static void removeDeniedIdentityLinks(@NonNull final List<String> keyList,
                                                  @NonNull JsonObjectApi payload)
    {
        // Only the nested "identity_link" object is filtered, not the top-level keys.
        final JsonObjectApi identityLink = payload.getJsonObject("identity_link", false);
        if (identityLink != null)
        {
            for (final String denyKey : keyList)
            {
                if (denyKey.isEmpty()) continue;
                identityLink.remove(denyKey);
            }
            // An identity link emptied by filtering is dropped rather than sent as an empty
            // object.
            if (identityLink.length() == 0)
            {
                payload.remove("identity_link");
            }
        }
    }
    //</editor-fold>
}
