/*
 * Contract for keeping the consent state along with a time in milliseconds, each read and written
 * separately.
 */
package com.kochava.measurement.base.profile.internal;

import com.kochava.measurement.base.privacy.consent.internal.ConsentState;

public interface ProfilePrivacyApi
        extends ProfileSubApi {

    ConsentState getConsentState();

    long getConsentStateTimeMillis();

    void setConsentState(ConsentState consentState);

    void setConsentStateTimeMillis(long timeMillis);
}
