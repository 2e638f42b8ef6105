package com.netease.mam.agent.httpdns;

/**
 * An HTTP DNS service the app hands to the agent; the agent only keeps it.
 */
public interface HttpDns {
}
