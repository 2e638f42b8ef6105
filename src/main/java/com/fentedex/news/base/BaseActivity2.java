/*
 * Activity base that adds nothing to AccountAuthActivity; its onCreate and onStop overrides only
 * call the superclass versions.
 */
package com.fentedex.news.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fentedex.news.auth.AccountAuthActivity;

public class BaseActivity2 extends AccountAuthActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
