/*
 * Stand-in for the keep-alive daemon SDK's flags (com.daemon.sdk, not served): which process this
 * is, as the app marks it at start (main, keep-alive or other).
 */
package com.daemon.sdk.core;

public final class SdkFlags {
    public static boolean receiverEnabled;
    public static boolean debugEnabled;
    public static boolean serviceEnabled;

    private SdkFlags() {
    }
}
