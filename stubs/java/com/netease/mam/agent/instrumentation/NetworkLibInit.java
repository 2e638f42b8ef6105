package com.netease.mam.agent.instrumentation;

/**
 * Stand-in for the agent's native network hook library (a .so that hooks the system's socket
 * calls on API 16 to 25), which can't be had here: no hook is installed, and setHook says so by
 * returning 0.
 */
public class NetworkLibInit {
    public int setHook(int sdkVersion) {
        return 0;
    }
}
