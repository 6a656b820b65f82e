/*
 * Keeps per-host payload records in memory, loaded from the "networking.payload_hosts" JSON array
 * in preferences and written back after each change. getPayloadHost returns the record matching a
 * host name, or creates, stores and returns one with zero times. setPayloadHost replaces by host
 * name or appends. Every save reorders the list newest-used first and keeps only the first 100
 * records.
 */
package com.kochava.measurement.base.profile.internal;

import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.measurement.base.payload.internal.PayloadHost;
import com.kochava.measurement.base.payload.internal.PayloadHostApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Networking profile methods.
 */
public final class ProfileNetworking
        extends ProfileSubBase
        implements ProfileNetworkingApi {

    /**
     * Replaced as a whole by loadProfile and by a reusable shutdown, so references to the old list
     * go stale.
     */
    public List<PayloadHostApi> payloadHosts = new ArrayList<>();

    ProfileNetworking(final StoragePrefsApi storagePrefs) {
        super(storagePrefs);
    }

    /**
     * Sorts the hosts by most recent use, keeps at most 100 of them and stores the list.
     */
    private void savePayloadHosts() {
        // Descending by last-used time: with times 5 and 9, the host used at 9 sorts first.
        Collections.sort(payloadHosts, (first, second) -> {
            if (first.getLastUsedTimeMillis() == second.getLastUsedTimeMillis()) {
                return 0;
            }

            if (first.getLastUsedTimeMillis() >= second.getLastUsedTimeMillis()) {
                return -1;
            } else {
                return 1;
            }
        });

        // Sorting puts the least recently used hosts at the end, so removing from the end drops
        // those.
        while (payloadHosts.size() > 100) {
            payloadHosts.remove(payloadHosts.size() - 1);
        }

        storagePrefs.setJsonArray("networking.payload_hosts", PayloadHost.payloadHostListToJsonArray(payloadHosts));
    }

    @Override
    public synchronized PayloadHostApi getPayloadHost(final String host) {
        for (final PayloadHostApi payloadHost : payloadHosts) {
            if (payloadHost.getHost().equals(host)) {
                return payloadHost;
            }
        }

        // Both times are zero, so this record sorts behind any host with a later use time.
        final PayloadHostApi payloadHost = PayloadHost.build(host, 0L, 0L);
        setPayloadHost(payloadHost);
        savePayloadHosts();

        return payloadHost;
    }

    @Override
    protected synchronized void loadProfile() {
        payloadHosts = PayloadHost.jsonArrayToPayloadHostList(storagePrefs.getJsonArray("networking.payload_hosts", true));
    }

    @Override
    public synchronized void setPayloadHost(final PayloadHostApi payloadHost) {
        // Matching is by host name, so a list never holds two records for the same host.
        for (int i = 0; i < payloadHosts.size(); ++i) {
            if (payloadHosts.get(i).getHost().equals(payloadHost.getHost())) {
                payloadHosts.set(i, payloadHost);
                savePayloadHosts();
                return;
            }
        }

        payloadHosts.add(payloadHost);
        savePayloadHosts();
    }

    @Override
    protected synchronized void shutdownProfile(final boolean isReusable) {
        if (isReusable) {
            // Only the in-memory list is cleared; the stored array is kept, and a non-reusable
            // shutdown changes nothing.
            payloadHosts = new ArrayList<>();
            return;
        }
    }
}
