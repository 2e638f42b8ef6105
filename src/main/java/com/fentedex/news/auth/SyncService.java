/*
 * Keeps one sync adapter for the whole process, built by the first service instance, and returns
 * its binder on every bind. Each sync run calls fetchAccountInfo with null and ignores the
 * account, authority, provider and result it is given.
 */
package com.fentedex.news.auth;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The sync adapter behind the account's periodic sync on {@link StubProvider}: each sync refreshes
 * the account info.
 */
public class SyncService extends Service {

    private static AbstractThreadedSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        // The adapter is static, so it outlives each service instance. The class lock keeps two
        // creations from building two adapters.
        synchronized (SyncService.class) {
            if (syncAdapter == null) {
                // The true argument asks the framework to auto-initialize the adapter.
                syncAdapter = new AbstractThreadedSyncAdapter(getApplicationContext(), true) {
                    @Override
                    public void onPerformSync(Account account, Bundle extras, String authority,
                                              ContentProviderClient provider, SyncResult syncResult) {
                        AccountHelper.getInstance().fetchAccountInfo(null);
                    }
                };
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
