/*
 * Supplies AppInfoService values for test setups. Product, version and version code are fixed
 * strings. Channel, user agent and API level come from the first row of a content provider query
 * that runs once, in the constructor.
 */
package com.netease.plugin.webcontainer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.netease.tech.baseservice.AppInfoService;

class TestAppInfo implements AppInfoService {
    Context context;
    Cursor user;

    TestAppInfo(Context context) {
        this.context = context;
        try {
            // Any exception during the query leaves user null, and an empty result also sets it to
            // null.
            user = context.getContentResolver().query(Uri.parse("content://com.netease.caipiao/appInfo"), null, null, null, null);

            if (!user.moveToFirst()) {
                user = null;
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public String getProduct() {
        return "caipiao_client";
    }

    @Override
    public String getVersion() {
        return "4.7";
    }

    @Override
    public String getVersionCode() {
        return "4030";
    }

    @Override
    public String getChannel() {
        // Column 1 holds the channel, column 0 the user agent and column 5 the API level; when
        // there is no row, these methods return null or 0.
        if (user == null) return null;
        return user.getString(1);
    }

    @Override
    public String getUserAgent() {
        if (user == null) return null;
        return user.getString(0);
    }

    @Override
    public int getAPILevel() {
        return user == null ? 0 : user.getInt(5);
    }

    @Override
    public boolean isTest() {
        return false;
    }
}
