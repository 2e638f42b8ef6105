/*
 * Single shared OkHttp Dns that uses the addresses DnsProvider prefetched for a host and falls
 * back to the system resolver when none are cached.
 */
package com.fentedex.news.network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Answers from the DnsProvider's prefetched addresses, else from the system resolver.
 */
final class AppDns implements Dns {

    private static final AppDns INSTANCE = new AppDns();

    static AppDns get() {
        return INSTANCE;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = DnsProvider.getInstance().cached(hostname);
        // Until the prefetch stores an entry, or if it failed, the system resolver answers.
        return addresses != null ? addresses : Dns.SYSTEM.lookup(hostname);
    }
}
