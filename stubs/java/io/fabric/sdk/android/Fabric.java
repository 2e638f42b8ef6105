/*
 * Stand-in for Fabric (io.fabric.sdk.android, not served; the crash-report service can't be had):
 * starts the kits it is given, once each, and keeps them.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Fabric {
    private static Fabric singleton;

    public final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        // Starts kits every call; Fabric only on its first.
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
            singleton.kits.add(kit);
        }
        return singleton;
    }
}
