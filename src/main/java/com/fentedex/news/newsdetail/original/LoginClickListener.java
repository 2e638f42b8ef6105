/*
 * Click handler for the adapter's login row. It starts login with the adapter's activity, and
 * CommentLoginListener opens the comment input once an account comes back.
 */
package com.fentedex.news.newsdetail.original;

import android.view.View;

import com.fentedex.news.auth.AccountHelper;

final class LoginClickListener implements View.OnClickListener {
    private final CommentAdapter.LoginHolder holder;

    @Override
    public final void onClick(View v) {
        AccountHelper.getInstance().login(this.holder.adapter.activity, new CommentLoginListener(this.holder));
    }

    LoginClickListener(CommentAdapter.LoginHolder holder) {

        this.holder = holder;
    }
}
