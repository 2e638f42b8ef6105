package com.netease.mam.agent.http;

import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * For a connection opened to an IP in place of its host: the certificate is checked against the
 * hosts added here, else the wrapped verifier decides.
 */
public class HttpsHostnameVerifier implements HostnameVerifier {
    private final HostnameVerifier impl;
    private final Set<String> hosts = new HashSet<String>();

    public HttpsHostnameVerifier(HostnameVerifier impl) {
        this.impl = impl;
    }

    public void addHost(String host) {
        hosts.add(host);
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Each added host is tried against the session with the wrapped verifier, and the first
        // match accepts. The hostname passed in, an IP for these connections, is tried last.
        for (String host : hosts) {
            if (impl.verify(host, session)) {
                return true;
            }
        }
        return impl.verify(hostname, session);
    }
}
