/*
 * Setters store instance and install values as they become known. retrieveDataPoints then writes
 * them into a payload's envelope and data objects, choosing which keys to write from the payload
 * type in the metadata. All public methods are synchronized on this instance, so a retrieval sees
 * one consistent set of values. Null fields are skipped rather than written as null. Per-payload
 * values such as timing and launch state come from the metadata, not from stored fields.
 */
package com.kochava.measurement.base.datapoint.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.measurement.base.config.internal.ConfigResponseDeeplinksDeferredPrefetchApi;
import com.kochava.measurement.base.install.internal.LastInstallApi;
import com.kochava.measurement.base.payload.internal.PayloadMetadataApi;
import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.List;
import java.util.UUID;

/**
 * The data points of this SDK instance and its install: the envelope names the app, the device and
 * the SDK; the data carries the launch state, custom values and, for the install, its identity
 * links, last install and deeplink augmentation.
 */
final class DataPointCollectionInstance implements DataPointCollectionInstanceApi
{
    @Nullable private String appGuid;
    @Nullable private String configToken;
    @Nullable private JsonObjectApi customValues;
    @Nullable private ConfigResponseDeeplinksDeferredPrefetchApi deeplinksDeferredPrefetch;
    @Nullable private JsonObjectApi identityLink;
    @Nullable private String installId;
    @Nullable private String instanceId;
    @Nullable private LastInstallApi lastInstall;
    @Nullable private JsonArrayApi modules;
    @Nullable private String partnerName;
    @Nullable private String platform;
    @Nullable private String sdkCapabilities;
    @Nullable private String sdkProtocol;
    @Nullable private String sdkVersion;
    private long startCount;
    /**
     * Maps a source name to a URL string. A repeated source name replaces its earlier URL.
     */
    @NonNull private final JsonObjectApi deeplinksAugmentation = JsonObject.build();

    @Override
    public synchronized void retrieveDataPoints(@NonNull final Context context, @NonNull final PayloadMetadataApi payloadMetadata,
                                                final boolean applyDenyLists, final boolean gatherAllowed,
                                                @NonNull final List<String> customIdAllowList, @NonNull final List<String> datapointDenyList,
                                                @NonNull final List<String> privacyProfileDatapointDenyList,
                                                @NonNull final List<String> identityLinkDenyList,
                                                @NonNull final JsonObjectApi envelopeJson, @NonNull final JsonObjectApi dataJson)
    {
        final PayloadType type = payloadMetadata.getPayloadType();
        putString(envelopeJson, "kochava_app_id", appGuid);
        putString(envelopeJson, "kochava_device_id", installId);
        putString(envelopeJson, "sdk_version", sdkVersion);
        putString(envelopeJson, "sdk_protocol", sdkProtocol);
        // nt_id is the instance id followed by a fresh random UUID, so it differs on every
        // retrieval. It is left out when no instance id is set.
        putString(envelopeJson, "nt_id", instanceId != null ? instanceId + "-" + UUID.randomUUID() : null);

        putString(dataJson, "platform", platform);
        putString(dataJson, "partner_name", partnerName);
        putString(dataJson, "init_token", configToken);
        // starts is always written, and is 0 until setStartCount is called.
        dataJson.setLong("starts", startCount);
        // Millisecond metadata times become seconds with a fraction: 1500 ms gives 1.5.
        dataJson.setDouble("usertime", payloadMetadata.getCreationTimeMillis() / 1000.0);
        dataJson.setDouble("uptime", payloadMetadata.getUptimeMillis() / 1000.0);
        dataJson.setBoolean("state_active", payloadMetadata.isStateActive());
        dataJson.setInt("state_active_count", payloadMetadata.getStateActiveCount());
        // Capabilities and modules go only into config and install payloads.
        if (type == PayloadType.Config || type == PayloadType.Install) {
            putString(dataJson, "sdk_capabilities", sdkCapabilities);
            if (modules != null) {
                dataJson.setJsonArray("modules", modules);
            }
        }
        // Custom values go into every payload type except config, and only when there is at least
        // one entry.
        if (type != PayloadType.Config && customValues != null && customValues.length() > 0) {
            dataJson.setJsonObject("custom", customValues.copy());
        }
        if (type == PayloadType.Install) {
            // The stored links are joined into any identity_link object already in dataJson, which
            // is then set back. This keeps links that were written into this payload earlier.
            if (identityLink != null && identityLink.length() > 0) {
                final JsonObjectApi links = dataJson.getJsonObject("identity_link", true);
                links.join(identityLink);
                dataJson.setJsonObject("identity_link", links);
            }
            if (lastInstall != null) {
                dataJson.setJsonObject("last_install", lastInstall.toJson());
            }
        }
        // Augmentation goes only into install and get-attribution payloads, and only after
        // something has been appended.
        if ((type == PayloadType.Install || type == PayloadType.GetAttribution) && deeplinksAugmentation.length() > 0) {
            dataJson.setJsonObject("deeplinks_augmentation", deeplinksAugmentation.copy());
        }
    }

    /**
     * A null value leaves the key absent instead of writing a JSON null.
     */
    private static void putString(@NonNull final JsonObjectApi json, @NonNull final String key, @Nullable final String value)
    {
        if (value != null) {
            json.setString(key, value);
        }
    }

    @Override
    public synchronized void setAppGuid(@Nullable final String value)
    {
        appGuid = value;
    }

    @Override
    public synchronized void setConfigToken(@Nullable final String value)
    {
        configToken = value;
    }

    @Override
    public synchronized void setCustomValues(@Nullable final JsonObjectApi values)
    {
        customValues = values;
    }

    @Override
    public synchronized void setDeeplinksDeferredPrefetch(@Nullable final ConfigResponseDeeplinksDeferredPrefetchApi value)
    {
        deeplinksDeferredPrefetch = value;
    }

    @Override
    public synchronized void setIdentityLink(@Nullable final JsonObjectApi value)
    {
        identityLink = value;
    }

    @Override
    public synchronized void setInstallId(@Nullable final String value)
    {
        installId = value;
    }

    @Override
    public synchronized void setInstanceId(@Nullable final String value)
    {
        instanceId = value;
    }

    @Override
    public synchronized void setLastInstall(@Nullable final LastInstallApi value)
    {
        lastInstall = value;
    }

    @Override
    public synchronized void setModules(@Nullable final JsonArrayApi value)
    {
        modules = value;
    }

    @Override
    public synchronized void setPartnerName(@Nullable final String value)
    {
        partnerName = value;
    }

    @Override
    public synchronized void setPlatform(@Nullable final String value)
    {
        platform = value;
    }

    @Override
    public synchronized void setSdkCapabilities(@Nullable final String value)
    {
        sdkCapabilities = value;
    }

    @Override
    public synchronized void setSdkProtocol(@Nullable final String value)
    {
        sdkProtocol = value;
    }

    @Override
    public synchronized void setSdkVersion(@Nullable final String value)
    {
        sdkVersion = value;
    }

    @Override
    public synchronized void setStartCount(final long value)
    {
        startCount = value;
    }

    @Override
    public synchronized void appendDeeplinksAugmentation(@Nullable final String sourceName, @Nullable final String urlString)
    {
        // A call with either argument null is ignored.
        if (sourceName != null && urlString != null) {
            deeplinksAugmentation.setString(sourceName, urlString);
        }
    }

    @Override
    public synchronized void clearDeeplinksAugmentation()
    {
        // The field is final, so it is emptied in place rather than replaced.
        for (final String key : deeplinksAugmentation.keys()) {
            deeplinksAugmentation.remove(key);
        }
    }
}
