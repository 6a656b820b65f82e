package com.kochava.measurement.base.profile.internal;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.measurement.base.attribution.internal.InstallAttributionResponseApi;
import com.kochava.measurement.base.install.internal.LastInstallApi;
import com.kochava.measurement.base.payload.internal.PayloadApi;
import com.kochava.measurement.base.store.google.referrer.internal.GoogleReferrerApi;
import com.kochava.measurement.base.store.huawei.referrer.internal.HuaweiReferrerApi;
import com.kochava.measurement.base.store.meta.referrer.internal.MetaReferrerApi;
import com.kochava.measurement.base.store.samsung.referrer.internal.SamsungReferrerApi;

/**
 * Holds the state of one install within the profile. It covers send bookkeeping, last-install
 * info, the limit-ad-tracking flag with its update time, attribution, custom values and device
 * identifiers, payload, update watchlist, identity link, and one referrer per app store. Setters
 * are documented to take whatever value is passed. The interface states no range or consistency
 * rule between related fields, such as isSent, getSentCount and getSentTimeMillis, or the
 * watchlist and its initialized flag.
 */
public interface ProfileInstallApi
        extends ProfileSubApi
{
    // region Gathered and Sent

    /**
     * {@code true} if this {@code Install} has been gathered or sent.
     */
    boolean isGatheredOrSent();

    /**
     * {@code true} if this {@code Install} has been sent to the server.
     */
    boolean isSent();

    /**
     * {@code true} if this {@code Install} has been sent locally.
     */
    boolean isSentLocally();

    /**
     * Sets the {@code sentLocally} state to whatever value is passed in.
     */
    void setSentLocally(boolean value);

    /**
     * The number of times this {@code Install} has been sent to the server.
     */
    long getSentCount();

    /**
     * Sets the {@code sentCount} value to whatever value is passed in.
     */
    void setSentCount(long value);

    /**
     * The epoch based time in milliseconds in which this {@code Install} was sent to the server.
     */
    long getSentTimeMillis();

    /**
     * Sets the {@code sentTime} value to whatever value is passed in.
     */
    void setSentTimeMillis(long value);

    // endregion Gathered and Sent

    // region Last Install Info

    /**
     * The {@link LastInstallApi} of this {@code Install}.
     */
    LastInstallApi getLastInstallInfo();

    /**
     * Updates the local value.
     */
    void setLastInstallInfo(LastInstallApi lastInstallInfo);

    // endregion Last Install Info

    // region App Limit Ad Tracking

    /**
     * Indicates if the user or device doesn't want their Advertising Identifiers to be available or accessible.
     */
    boolean isAppLimitAdTracking();

    /**
     * Sets the appLimitAdTracking value to whatever value is passed in.
     */
    void setAppLimitAdTracking(boolean value);

    /**
     * The epoch milliseconds that the {@link #isAppLimitAdTracking()} value was last updated.
     */
    long getAppLimitAdTrackingUpdatedTimeMillis();

    /**
     * Sets the epoch milliseconds that the {@link #isAppLimitAdTracking()} value was last updated.
     */
    void setAppLimitAdTrackingUpdatedTimeMillis(long value);

    // endregion App Limit Ad Tracking

    // region Attribution

    /**
     * Holds the data appropriate for Install Attribution.
     */
    InstallAttributionResponseApi getAttribution();

    /**
     * Sets the attribution value to whatever value is passed in.
     */
    void setAttribution(InstallAttributionResponseApi value);

    // endregion Attribution

    // region Custom Values

    /**
     * Holds the custom values of the {@code Install}.
     */
    JsonObjectApi getCustomValues();

    /**
     * Sets the custom values to whatever value is passed in.
     */
    void setCustomValues(JsonObjectApi value);

    // endregion Custom Values

    // region Custom Device Identifiers

    /**
     * Holds the custom device identifiers data.
     */
    JsonObjectApi getCustomDeviceIdentifiers();

    /**
     * Sets the custom device identifiers data.
     */
    void setCustomDeviceIdentifiers(JsonObjectApi value);

    // endregion Custom Device Identifiers

    // region Payload

    /**
     * Holds the payload data of the install.
     */
    PayloadApi getPayload();

    /**
     * Sets the payload data to whatever value is passed in.
     */
    void setPayload(PayloadApi value);

    // endregion Payload

    // region Update Watchlist

    /**
     * {@code true} if the {@link #getUpdateWatchlist()} value has been initialized.
     */
    boolean isUpdateWatchlistInitialized();

    /**
     * Sets the {@link #isUpdateWatchlistInitialized()} state.
     */
    void setUpdateWatchlistInitialized(boolean value);

    /**
     * The update watchlist of the {@code Install}.
     */
    JsonObjectApi getUpdateWatchlist();

    /**
     * Sets the update watchlist to whatever value is passed in.
     */
    void setUpdateWatchlist(JsonObjectApi value);

    // endregion Update Watchlist

    // region Identity Link

    /**
     * Holds the Identity Link info for the {@code Install}.
     */
    JsonObjectApi getIdentityLink();

    /**
     * Sets the {@code Identity Link} value to whatever value is passed in.
     */
    void setIdentityLink(JsonObjectApi value);

    // endregion Identity Link

    // region Referrer

    GoogleReferrerApi getGoogleReferrer();

    /**
     * Each app store's referrer has its own getter and setter pair. A Google, Samsung, Huawei or
     * Meta referrer is therefore held in a separate slot, and the interface offers no single
     * shared referrer field.
     */
    void setGoogleReferrer(GoogleReferrerApi value);

    /**
     * Samsung referrer slot, kept apart from the Google one above.
     */
    SamsungReferrerApi getSamsungReferrer();

    void setSamsungReferrer(SamsungReferrerApi value);

    /**
     * Huawei referrer slot, read and written independently of the other stores.
     */
    HuaweiReferrerApi getHuaweiReferrer();

    void setHuaweiReferrer(HuaweiReferrerApi value);

    /**
     * Meta referrer slot, read and written independently of the other stores.
     */
    MetaReferrerApi getMetaReferrer();

    void setMetaReferrer(MetaReferrerApi value);

    // endregion Referrer
}
