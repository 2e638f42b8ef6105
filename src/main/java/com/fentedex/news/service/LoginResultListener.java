/*
 * Callback told which account a login concerned and whether it succeeded.
 */
package com.fentedex.news.service;

import android.accounts.Account;

public interface LoginResultListener {
    void onLoginResult(Account account, boolean success);
}
