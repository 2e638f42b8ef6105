package com.fentedex.news.network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

/**
 * Resolves the API's host ahead of the first request and keeps the addresses it found.
 */
public final class DnsProvider {

    private static final DnsProvider INSTANCE = new DnsProvider();

    /**
     * A concurrent map, because the prefetch thread writes it while request threads read it.
     */
    private final Map<String, List<InetAddress>> cache = new ConcurrentHashMap<>();

    public static DnsProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Resolves the host of the API's base URL on a background thread.
     */
    public void prefetch() {
        final HttpUrl base = HttpUrl.parse(HttpClientHolder.BASE_URL);
        // An unparseable base URL skips the prefetch, and every lookup goes to the system
        // resolver.
        if (base == null) {
            return;
        }
        // Each call starts a new thread, and a later result overwrites the host's entry.
        new Thread(() -> {
            try {
                // Nothing ever removes an entry, so the first addresses found stay for the life of
                // the process.
                cache.put(base.host(), Arrays.asList(InetAddress.getAllByName(base.host())));
            } catch (UnknownHostException | SecurityException e) {
                // left to the system resolver at request time
            }
        }, "dns-prefetch").start();
    }

    /**
     * The addresses found for host, or null.
     */
    List<InetAddress> cached(String host) {
        return cache.get(host);
    }
}
