/*
 * Stand-in for the keep-alive daemon SDK's SyncAccountHelper (not served): the SDK keeps one account of
 * its own type to get periodic syncs on DataSyncProvider; this sets it up, looks it up and removes it, which
 * are the members the app calls.
 */
package com.daemon.sdk.core.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.daemon.sdk.core.provider.DataSyncProvider;

public final class SyncAccountHelper {

    private SyncAccountHelper() {
    }

    static String accountType(Context context) {
        return context.getPackageName() + ".daemon";
    }

    public static Account getSyncAccount(Context context, AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType(accountType(context));
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static void setupSyncAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getSyncAccount(context, accountManager);
        try {
            if (account == null) {
                account = new Account(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), accountType(context));
                accountManager.addAccountExplicitly(account, null, null);
            }
            ContentResolver.setIsSyncable(account, DataSyncProvider.authority, 1);
            ContentResolver.setSyncAutomatically(account, DataSyncProvider.authority, true);
            ContentResolver.addPeriodicSync(account, DataSyncProvider.authority, new Bundle(), 60 * 60);
        } catch (RuntimeException e) {
            // no authenticator for the SDK's account type on this device
        }
    }

    public static void cancelSyncAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getSyncAccount(context, accountManager);
        if (account != null) {
            accountManager.removeAccount(account, null, null);
        }
    }
}
