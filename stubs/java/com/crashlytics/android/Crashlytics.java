/*
 * Stand-in for Crashlytics (com.crashlytics.android, not served; the crash-report service can't be
 * had): a Fabric kit that keeps the user identifier crash reports would carry.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static String userIdentifier;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
