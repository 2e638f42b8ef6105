package com.netease.mam.agent;

/**
 * The app's own HTTP client handed to the agent; the agent only keeps it.
 */
public interface UserHttpClient {
}
