/*
 * Stand-in for the keep-alive daemon SDK's sync provider (com.daemon.sdk, not served): the empty
 * authority its sync account syncs on; it holds no data.
 */
package com.daemon.sdk.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class DataSyncProvider extends ContentProvider {
    public static String authority = "com.fentedex.news.datasync";

    public static void initAuthority(Context context) {
        authority = context.getPackageName() + ".datasync";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
