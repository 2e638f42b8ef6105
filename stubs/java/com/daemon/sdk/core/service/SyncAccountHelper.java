/*
 * Stand-in for the keep-alive daemon SDK's SyncAccountHelper (not served): the SDK keeps one account of
 * its own type to get periodic syncs; this looks it up and removes it, which are the members the app calls.
 */
package com.daemon.sdk.core.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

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

    public static void cancelSyncAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getSyncAccount(context, accountManager);
        if (account != null) {
            accountManager.removeAccount(account, null, null);
        }
    }
}
