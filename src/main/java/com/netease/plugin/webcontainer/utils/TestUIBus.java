/*
 * Minimal UIBusService for test setups that opens a URI by starting an Intent whose only content
 * is the URI as data. Router registration, unregistration and config refresh do nothing, and
 * verifyUri accepts every URI.
 */
package com.netease.plugin.webcontainer.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.tech.uibus.UIBusService;
import com.netease.tech.uibus.UIRouter;

class TestUIBus implements UIBusService {
    Context context;

    public TestUIBus(Context context) {
        this.context = context;
    }

    @Override
    public boolean openUri(String uri, Bundle bundle) {
        return openUri(Uri.parse(uri), bundle);
    }

    @Override
    public boolean openUri(Uri uri, Bundle bundle) {
        Intent i = new Intent();
        i.setData(uri);
        // NEW_TASK lets the launch work from a non-Activity context, such as an application
        // context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }

        // Returns true even when no activity handles the URI; the ActivityNotFoundException is
        // only printed.
        return true;
    }

    @Override
    public void refreshOnlineConfig(String target) {

    }

    @Override
    public void register(UIRouter router, int position) {

    }

    @Override
    public void register(UIRouter router) {

    }

    @Override
    public void unregister(UIRouter router) {

    }

    @Override
    public boolean verifyUri(Uri uri) {
        return true;
    }
}
