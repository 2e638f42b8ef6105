package com.fentedex.news.auth.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.auth.AccountHelper;

/**
 * Last step of a password change: the reset step with the token that the old-password check gave,
 * for the signed-in account, whose session it renews.
 */
public class ChangePasswordFragment extends ResetPasswordFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before super.onCreateView, which reads the arguments. The fragment must be
        // created with an arguments bundle, or this throws.
        getArguments().putString(KEY_MOBILE, AccountHelper.getInstance().lastAccount);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
