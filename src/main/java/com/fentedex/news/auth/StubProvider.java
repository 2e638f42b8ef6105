package com.fentedex.news.auth;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The content provider the account's periodic sync runs on; it holds no data. Its authority is the
 * application id plus ".provider", read once at start (as the manifest declares it).
 */
public class StubProvider extends ContentProvider {

    /**
     * loadAuthority replaces this value with one built from the package name. The default holds
     * only until that call.
     */
    public static String authority = "com.fentedex.news.provider";

    public static void loadAuthority(Context context) {
        // For package com.fentedex.news this gives com.fentedex.news.provider.
        authority = context.getPackageName() + ".provider";
    }

    /**
     * The provider holds no data. Queries and types return null, and updates and deletes report 0
     * rows. Returning true marks the provider as loaded.
     */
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
