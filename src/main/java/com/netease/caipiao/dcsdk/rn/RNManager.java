package com.netease.caipiao.dcsdk.rn;

/**
 * The React Native component shown now, which names a React Native page; null while none has
 * said so.
 */
public class RNManager {
    /**
     * Volatile, so readers on other threads see the latest name.
     */
    private static volatile String rnComponentName;

    public static String getRNComponentName() {
        return rnComponentName;
    }

    public static void setRNComponentName(String name) {
        rnComponentName = name;
    }
}
