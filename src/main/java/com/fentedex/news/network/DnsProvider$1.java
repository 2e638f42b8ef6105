package com.fentedex.news.network;

/**
 * Starts the DnsProvider's prefetch when the splash screen has been laid out.
 */
public final class DnsProvider$1 implements Runnable {

    private final DnsProvider dnsProvider;

    public DnsProvider$1(DnsProvider dnsProvider) {
        this.dnsProvider = dnsProvider;
    }

    @Override
    public void run() {
        // Returns at once; the resolving runs on prefetch's own thread.
        dnsProvider.prefetch();
    }
}
