/*
 * Mutable holder for one platform Account; the public field starts null and callers read and
 * replace it directly.
 */
package com.fentedex.news.service;

import android.accounts.Account;

public final class AccountHolder {
    public Account account;
}
