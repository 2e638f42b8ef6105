/*
 * Picks the first screen of the account flow from three boolean intent extras and places it in
 * android.R.id.content. KEY_CHANGE_PASSWORD wins over KEY_IS_SIGN_UP, and with neither set the
 * login password screen opens. KEY_IS_EMAIL chooses between the email and mobile variants in each
 * branch.
 */
package com.fentedex.news.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fentedex.news.auth.account.EnterEmailFragment;
import com.fentedex.news.auth.account.EnterMobileFragment;
import com.fentedex.news.auth.account.EnterOldPasswordFragment;
import com.fentedex.news.auth.account.EnterPasswordFragment;

/**
 * The authenticator's screen: it hosts the sign-up, login, reset and change-password fragments in
 * android.R.id.content, starting with the one that the AccountManager options (KEY_IS_SIGN_UP,
 * KEY_IS_EMAIL) or KEY_CHANGE_PASSWORD ask for.
 */
public class AuthActivity extends AccountAuthActivity {

    public static final String KEY_CHANGE_PASSWORD = "KEY_CHANGE_PASSWORD";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the fragment manager brings back the fragments already shown, so adding one
        // here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        boolean isEmail = getIntent().getBooleanExtra("KEY_IS_EMAIL", false);
        Fragment fragment;
        Bundle args = new Bundle();
        if (getIntent().getBooleanExtra(KEY_CHANGE_PASSWORD, false)) {
            fragment = new EnterOldPasswordFragment();
            args.putBoolean(EnterOldPasswordFragment.KEY_IS_EMAIL, isEmail);
            fragment.setArguments(args);
        } else if (getIntent().getBooleanExtra("KEY_IS_SIGN_UP", false)) {
            // The sign-up entries get no arguments; only the other two screens are told whether
            // the account is an email.
            fragment = isEmail ? new EnterEmailFragment() : new EnterMobileFragment();
        } else {
            fragment = new EnterPasswordFragment();
            args.putBoolean(EnterPasswordFragment.KEY_IS_EMAIL, isEmail);
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
