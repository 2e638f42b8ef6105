package com.netease.mam.agent.httpdns;

import java.util.List;

/**
 * The app's own resolver: the IPs to try for a host, or null to use the system's.
 */
public interface Dns {
    List<String> lookup(String host);
}
