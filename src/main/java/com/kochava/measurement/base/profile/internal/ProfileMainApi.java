package com.kochava.measurement.base.profile.internal;

/**
 * App-wide profile state: the first start time and start count, the install id in its current,
 * original, override and resolved forms, and an app GUID override. isFirstStart and
 * getResolvedInstallId have no setters, so through this interface they can only be read.
 */
public interface ProfileMainApi
        extends ProfileSubApi
{
    // region First Start

    /**
     * The first moment in Epoch milliseconds that the SDK was started for this Android Application.
     */
    long getFirstStartTimeMillis();

    /**
     * Sets the epoch time in milliseconds of the first start
     * date and time that the SDK has recorded for this Android Application.
     */
    void setFirstStartTimeMillis(long value);

    /**
     * {@code true} if the SDK has not been started before for this Android Application.
     */
    boolean isFirstStart();

    /**
     * The number of times the SDK has been started for this Android Application.
     */
    long getStartCount();

    /**
     * Sets the number of times the SDK has been started for this Android Application.
     */
    void setStartCount(long value);

    // endregion First Start

    // region Identifier

    /**
     * Regenerate the installId value.
     */
    void generateInstallId();

    /**
     * Unique installId identifier for this device.
     */
    String getInstallId();

    /**
     * Sets the installID of the Android Application.
     */
    void setInstallId(String value);

    // endregion Identifier

    // region App GUID Override

    /**
     * An override value for the app GUID.
     */
    String getAppGuidOverride();

    /**
     * Sets the override value for the app GUID.
     */
    void setAppGuidOverride(String value);

    // endregion App GUID Override

    // region Installed App Store

    /**
     * The original installId.
     */
    String getInstallIdOriginal();

    /**
     * Sets the original installId.
     */
    void setInstallIdOriginal(String value);

    /**
     * An override value for the installId.
     */
    String getInstallIdOverride();

    /**
     * Sets the override value for the installId.
     */
    void setInstallIdOverride(String value);

    // endregion Installed App Store

    // region Resolved App GUID

    /**
     * The resolved installId.
     */
    String getResolvedInstallId();

    // endregion Resolved App GUID
}
