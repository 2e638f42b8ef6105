/*
 * Process-wide holder for one Android Context, read and written through the public field of an
 * eagerly created single instance.
 */
package com.netease.plugin;

import android.content.Context;

public final class ContextHolder {

    public Context context;
    private static ContextHolder instance = new ContextHolder();

    private ContextHolder(){}

    public static ContextHolder getInstance() {
        return instance;
    }
}
