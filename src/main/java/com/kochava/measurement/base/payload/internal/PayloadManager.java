/*
 * Chooses the endpoint for each payload type and sends payloads there, tracking each host's
 * success and failure times in the profile's networking store. Testing, config and module URL
 * lists are merged into activeUrls, in that priority order, whenever one of them changes.
 * getUrlPair takes the first valid entry that matches the payload type and an enabled privacy
 * profile, then selectBestUrl picks one of that entry's URLs by host health. transmit sends
 * through the payload, marks the host working or failing, and returns a response telling the
 * caller whether to retry and how long to wait. After shutdown the setters do nothing and transmit
 * returns a status 499 failure.
 */
package com.kochava.measurement.base.payload.internal;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.module.internal.ModuleDetailsUrlApi;
import com.kochava.core.network.internal.NetworkResponse;
import com.kochava.core.network.internal.NetworkResponseApi;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.privacy.profile.internal.PrivacyProfileManagerApi;
import com.kochava.measurement.base.profile.internal.ProfileApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PayloadManager
        implements PayloadManagerApi
{
    private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", "PayloadManager");

    /**
     * The active list of Urls to use in the order of preference.
     */
    @NonNull
    private final List<ModuleDetailsUrlApi> activeUrls = new ArrayList<>();

    /**
     * The urls from the config.
     */
    @Nullable
    @VisibleForTesting
    public List<ModuleDetailsUrlApi> configUrls = null;

    /**
     * The urls from the individual modules.
     */
    @Nullable
    @VisibleForTesting
    public List<ModuleDetailsUrlApi> moduleUrls = null;

    @NonNull
    private final ProfileApi profile;

    @NonNull
    private final PrivacyProfileManagerApi privacyProfileManager;

    /**
     * Set only by shutdown and never cleared; checked by the setters and by transmit.
     */
    private boolean shutDown = false;

    /**
     * A set of urls to test against.
     */
    @Nullable
    @VisibleForTesting
    public List<ModuleDetailsUrlApi> testingUrls = null;

    private PayloadManager(@NonNull final ProfileApi profileArg,
                           @NonNull final PrivacyProfileManagerApi privacyProfileManagerArg)
    {
        profile = profileArg;
        privacyProfileManager = privacyProfileManagerArg;
    }

    /**
     * Rebuilt from scratch so that earlier lists win in getUrlPair: testing, then config, then
     * module. It copies entries with addAll, so it has to run after every change to the three
     * lists. Assigning those public fields directly does not refresh it.
     */
    private void updateActiveUrls()
    {
        activeUrls.clear();

        if (testingUrls != null) {
            activeUrls.addAll(testingUrls);
        }
        if (configUrls != null) {
            activeUrls.addAll(configUrls);
        }
        if (moduleUrls != null) {
            activeUrls.addAll(moduleUrls);
        }
    }

    /**
     * Writes a new record for the host with the failure time set to now and the working time kept.
     * The next selection then sees the host as failing unless a later success is recorded.
     */
    private synchronized void markHostFailing(@NonNull final Uri urlArg)
    {
        final String host = getHostFromUri(urlArg);
        final PayloadHostApi hostDetails = profile.networking().getPayloadHost(host);

        final PayloadHostApi newHostDetails = PayloadHost.build(hostDetails.getHost(), hostDetails.getWorkingTimeMillis(), TimeUtil.currentTimeMillis());
        profile.networking().setPayloadHost(newHostDetails);
    }

    @NonNull
    public static PayloadManagerApi build(@NonNull final ProfileApi profileArg,
                                          @NonNull final PrivacyProfileManagerApi privacyProfileManagerArg)
    {
        return new PayloadManager(profileArg, privacyProfileManagerArg);
    }

    /**
     * Writes a new record with the working time set to now and the failure time kept, so
     * isStatusWorking becomes true for this host.
     */
    private synchronized void markHostWorking(@NonNull final Uri urlArg)
    {
        final String host = getHostFromUri(urlArg);
        final PayloadHostApi hostDetails = profile.networking().getPayloadHost(host);

        final PayloadHostApi newHostDetails = PayloadHost.build(hostDetails.getHost(), TimeUtil.currentTimeMillis(), hostDetails.getFailingTimeMillis());
        profile.networking().setPayloadHost(newHostDetails);
    }

    @Override
    public synchronized void appendTestingUrl(@NonNull final ModuleDetailsUrlApi urlDetailsArg)
    {
        if (shutDown) {
            return;
        }

        if (testingUrls == null) {
            testingUrls = new ArrayList<>();
        }
        // Inserting at index 0 puts the most recently appended testing URL ahead of all earlier
        // ones.
        testingUrls.add(0, urlDetailsArg);
        updateActiveUrls();
    }

    /**
     * Returns the URL to send to, with the caller's query parameters appended, together with the
     * matched entry's full candidate list; transmit uses that list to decide whether it can
     * rotate. If no entry matches, it uses the type's default URL and an empty list, so a fallback
     * send never rotates.
     */
    @NonNull
    public synchronized Pair<Uri, List<Uri>> getUrlPair(@NonNull final PayloadTypeApi type,
                                                        @Nullable final Uri uri)
    {
        for (final ModuleDetailsUrlApi urlDetails : activeUrls) {
            if (!urlDetails.isValid()) {
                continue;
            }
            if (!urlDetails.getIds().contains(type.getKey())) {
                continue;
            }
            final String privacyProfile = urlDetails.getPrivacyProfile();
            // An entry tied to a privacy profile is skipped while that profile is disabled; a null
            // or blank profile places no restriction.
            if (!TextUtil.isNullOrBlank(privacyProfile) && !privacyProfileManager.isProfileEnabled(privacyProfile)) {
                continue;
            }

            final List<Uri> urls = urlDetails.getUrls();
            final Uri urlToUse = selectBestUrl(urls);
            return new Pair<>(appendQueryParameters(urlToUse, uri), urls);
        }

        return new Pair<>(appendQueryParameters(type.getDefaultUrl(), uri), Collections.emptyList());
    }

    @Override
    public synchronized void setConfigUrls(@NonNull final List<ModuleDetailsUrlApi> configUrlsArg)
    {
        if (shutDown) {
            return;
        }

        // activeUrls keeps its own copy of the entries, so later edits to the caller's list take
        // effect only at the next update.
        configUrls = configUrlsArg;
        updateActiveUrls();
    }

    @Override
    public synchronized void setModuleUrls(@NonNull final List<ModuleDetailsUrlApi> moduleUrlsArg)
    {
        if (shutDown) {
            return;
        }

        moduleUrls = moduleUrlsArg;
        updateActiveUrls();
    }

    @Override
    public synchronized void setTestingUrls(@NonNull final List<ModuleDetailsUrlApi> testingUrlsArg)
    {
        if (shutDown) {
            return;
        }

        testingUrls = testingUrlsArg;
        updateActiveUrls();
    }

    @Override
    public synchronized void shutdown()
    {
        // Clearing every source leaves getUrlPair with only the type defaults, and the flag makes
        // any later setter a no-op.
        shutDown = true;
        configUrls = null;
        moduleUrls = null;
        testingUrls = null;
        activeUrls.clear();
    }

    @NonNull
    @Override
    public NetworkResponseApi transmit(final long startTimeMillis,
                                       @NonNull final PayloadApi payloadArg,
                                       @NonNull final Context contextArg,
                                       final int totalAttempts)
    {
        if (shutDown) {
            // Fails before any URL is chosen or any host is marked, with the retry flag false and
            // a zero wait, so the caller does not retry.
            return NetworkResponse.buildFailure(false, startTimeMillis, 0, false, 0, JsonObject.build(), 499);
        }

        final PayloadTypeApi payloadType = payloadArg.getPayloadType();
        // The payload's own URL supplies only query parameters, which are appended to the chosen
        // base URL.
        final Pair<Uri, List<Uri>> urlPair = getUrlPair(payloadType, payloadArg.getUrl());

        logger.debugDiagnostic("Sending " + payloadType.getKey() + " at " + TimeUtil.timeSecondsDecimalSinceTimeMillis(startTimeMillis) +
                               " seconds to " + urlPair.first);
        // The request itself is made by the payload, using the caller's attempt count and the
        // retry waterfall from the config response.
        final NetworkResponseApi networkResponse = payloadArg.transmit(contextArg, urlPair.first, totalAttempts, profile.config().getResponse().getNetworking().getRetryWaterfallMillisAsArray());
        logger.debugDiagnostic("Completed " + payloadType.getKey() + " at " + TimeUtil.timeSecondsDecimalSinceTimeMillis(startTimeMillis) +
                               " seconds with a network duration of " +
                               TimeUtil.millisToSecondsDecimal(networkResponse.getDurationMillis()) +
                               " seconds");
        // A shutdown during the request leaves the host records untouched and passes the raw
        // response back.
        if (shutDown) {
            // Shut down while transmitting, return the response as is.
            return networkResponse;
        }
        if (networkResponse.isResponseValid()) {
            markHostWorking(urlPair.first);
            return networkResponse;
        }
        markHostFailing(urlPair.first);

        // Update so we use a different URL next time.
        final boolean canRotate = urlPair.second.size() > 1 && hasRetryableHost(urlPair.second);
        // A possible rotation forces a retry even when the response itself disallows one.
        final boolean shouldRetry = canRotate || networkResponse.isRetryAllowed();
        // A wait of -1 asks for an immediate retry on the rotated URL; otherwise the response's
        // own delay is used.
        final long waitMillis = canRotate ? -1 : networkResponse.getRetryDelayMillis();
        if (shouldRetry) {
            if (canRotate) {
                logger.debug("Transmit failed, retrying immediately with rotated URL");
            } else {
                logger.debug("Transmit failed, retrying after " + TimeUtil.millisToSecondsDecimal(waitMillis) + " seconds");
            }
        } else {
            logger.debug("Transmit failed, out of attempts after " + totalAttempts + " attempts");
        }

        // Keeps the response's validity, timing, log and status code, and replaces only the retry
        // flag and wait.
        return NetworkResponse.buildFailure(networkResponse.isResponseValid(), networkResponse.getStartTimeMillis(), networkResponse.getDurationMillis(), shouldRetry, waitMillis, networkResponse.getLog(), networkResponse.getStatusCode());
    }

    /**
     * Pairs each URL, in its original order, with the stored record for the host key that
     * getHostFromUri gives.
     */
    @NonNull
    private List<Pair<Uri, PayloadHostApi>> getHostPairs(@NonNull final List<Uri> listArg)
    {
        final List<Pair<Uri, PayloadHostApi>> hostList = new ArrayList<>();
        for (final Uri uri : listArg) {
            final String host = getHostFromUri(uri);
            final PayloadHostApi hostDetails = profile.networking().getPayloadHost(host);
            hostList.add(new Pair<>(uri, hostDetails));
        }

        return hostList;
    }

    /**
     * True at the first host that is working or has never been used. False when every host is
     * known to be failing or the list is empty.
     */
    private synchronized boolean hasRetryableHost(@NonNull final List<Uri> listArg)
    {
        final List<Pair<Uri, PayloadHostApi>> hostList = getHostPairs(listArg);

        for (final Pair<Uri, PayloadHostApi> hostPair : hostList) {
            if (!hostPair.second.isStatusWorking() && hostPair.second.isStatusKnown()) {
                // Skip hosts known to be failing.
                continue;
            }
            // A working or unused host can be retried.
            return true;
        }

        return false;
    }

    /**
     * Null or empty parameters return the base unchanged, and an empty base returns the parameters
     * as they are. Otherwise each name and value is appended, keeping repeats and leaving existing
     * base keys in place: base a=1 with parameters b=2&b=3 gives a=1&b=2&b=3.
     */
    private Uri appendQueryParameters(@NonNull final Uri baseArg,
                                      @Nullable final Uri paramsArg)
    {
        if (paramsArg == null || Uri.EMPTY.equals(paramsArg)) {
            // We have nothing to append.
            return baseArg;
        }

        if (Uri.EMPTY.equals(baseArg)) {
            return paramsArg;
        }

        final Uri.Builder baseBuilder = baseArg.buildUpon();
        for (String param : paramsArg.getQueryParameterNames()) {
            for (String value : paramsArg.getQueryParameters(param)) {
                baseBuilder.appendQueryParameter(param, value);
            }
        }

        return baseBuilder.build();
    }

    /**
     * Gets the most optimal URL.
     * If there is a host that is known to be working, use that.
     * After that, use the first host that has a unknown working status.
     * If all hosts are known, use the one that is least recently used.
     *
     * @param listArg The list of candidate URLs.
     * @return The URL to use.
     */
    @NonNull
    private Uri selectBestUrl(@NonNull final List<Uri> listArg)
    {
        // Expects a non-empty list, since the final step reads index 0 with no fallback.
        final List<Pair<Uri, PayloadHostApi>> hostList = getHostPairs(listArg);

        // First pass looks for a working host.
        for (final Pair<Uri, PayloadHostApi> hostPair : hostList) {
            if (hostPair.second.isStatusWorking()) {
                // If we know the host is working, it is always best.
                return hostPair.first;
            }
        }

        // Second pass looks for an unused host.
        for (final Pair<Uri, PayloadHostApi> hostPair : hostList) {
            if (!hostPair.second.isStatusKnown()) {
                // If we never used the host, no reason to exclude it from rotation.
                return hostPair.first;
            }
        }

        // If all else fails, use the host that has not been used recently.
        final List<Pair<Uri, PayloadHostApi>> newList = new ArrayList<>(hostList);
        // Sorting a copy, oldest last use first, leaves hostList untouched, and the stable sort
        // keeps list order on ties. With A last used at 5000 and B at 2000, B is chosen.
        Collections.sort(newList, (item0, item1) -> Long.compare(item0.second.getLastUsedTimeMillis(), item1.second.getLastUsedTimeMillis()));

        return newList.get(0).first;
    }

    @NonNull
    private String getHostFromUri(@NonNull final Uri uriArg)
    {
        // A kva_host query parameter overrides the URI's real host as the key for host records.
        // Without it the URI's host is used, and an empty string if there is none.
        final String hostParamName = "kva_host";
        final String hostParamValue = uriArg.getQueryParameter(hostParamName);
        if (!TextUtil.isNullOrBlank(hostParamValue)) {
            return hostParamValue;
        }

        final String hostValue = uriArg.getHost();
        if (hostValue != null) {
            return hostValue;
        }

        return "";
    }
}
