package com.transsion.push.utils;

import app.util.Logger2;

/**
 * The push SDK's log.
 */
public final class PushLogUtils {
    /**
     * Every push class logs through this one logger, named TPush.
     */
    public static final Logger2 LOG = new Logger2("TPush");
}
