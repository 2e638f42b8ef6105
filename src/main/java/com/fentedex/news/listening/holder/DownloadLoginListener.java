/*
 * Login callback for a download tap: once login finishes it passes the resulting account to the
 * holder's playAudio.
 */
package com.fentedex.news.listening.holder;

import android.accounts.Account;

import com.fentedex.news.service.LoginResultListener;

final class DownloadLoginListener implements LoginResultListener {

    private final PodcastHolder holder;

    DownloadLoginListener(PodcastHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onLoginResult(Account account, boolean success) {
        // The success flag is ignored; playAudio itself returns when the account is null.
        holder.playAudio(account);
    }
}
