package com.netease.caipiao.dcsdk.log;

import android.util.Log;

/**
 * The SDK's debug log: lines tagged "dcsdk-<tag>", written only while the debug switch is on; the
 * message is a format with its arguments, and an exception given first is logged with it.
 */
public class Logger {
    private static volatile boolean debugSwitchOn = false;

    public static void setDebugSwitchOn(boolean on) {
        debugSwitchOn = on;
    }

    public static void debug(String tag, String format, Object... args) {
        if (!debugSwitchOn) {
            return;
        }
        Throwable error = null;
        // A leading Throwable is taken out. A single array left over is unwrapped, so debug(tag,
        // fmt, e, arr) formats with arr's items.
        if (args.length > 0 && args[0] instanceof Throwable) {
            error = (Throwable) args[0];
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            args = rest.length == 1 && rest[0] instanceof Object[] ? (Object[]) rest[0] : rest;
        }
        // With no arguments the format is used as is, so a stray % in it cannot throw.
        String message = args.length == 0 ? format : String.format(format, args);
        Log.d("dcsdk-" + tag, message, error);
    }
}
