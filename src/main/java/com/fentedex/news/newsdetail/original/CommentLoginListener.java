/*
 * Login callback for the adapter's login row. Once login returns an account, it opens the comment
 * input dialog for the adapter's post, tagged "TAG_ARTICLE". A null account does nothing.
 */
package com.fentedex.news.newsdetail.original;

import android.accounts.Account;
import android.support.v4.app.CommentInputDialogFragment;

final class CommentLoginListener implements com.fentedex.news.service.LoginResultListener {
    private final CommentAdapter.LoginHolder holder;

    @Override
    public final void onLoginResult(Account account, boolean isFirstLogin) {
        if (account != null) {
            CommentInputDialogFragment.newInstance(this.holder.adapter.postId).show(this.holder.adapter.activity.getSupportFragmentManager(), "TAG_ARTICLE");
        }

    }

    CommentLoginListener(CommentAdapter.LoginHolder holder) {

        this.holder = holder;
    }
}
