package com.fentedex.news.auth;

import android.os.Bundle;

import com.fentedex.news.auth.account.LoginDialogFragment;

/**
 * The login prompt: a see-through screen whose whole content is {@link LoginDialogFragment}
 * (third-party login, or sign-up and login through the authenticator); cancelling the dialog
 * finishes it.
 */
public class LoginActivity extends AccountAuthActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup by tag prevents a second dialog after recreation, when the fragment manager
        // has already restored the first.
        if (getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG) == null) {
            new LoginDialogFragment().show(getSupportFragmentManager(), LoginDialogFragment.TAG);
        }
    }
}
