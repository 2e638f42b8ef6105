package com.fentedex.news.auth.account;

import android.os.Bundle;

import com.fentedex.news.activity.CountryManagerActivity;

/**
 * "Change region" of the login screen: the country screen with its close button, since the phone
 * prefix and the accounts follow the app's country.
 */
public class ChangeRegionActivity extends CountryManagerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the extra is already on the intent when the parent's
        // onCreate runs.
        getIntent().putExtra("show_close", true);
        super.onCreate(savedInstanceState);
    }
}
