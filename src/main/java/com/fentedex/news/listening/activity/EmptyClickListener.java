/*
 * Stateless click listener whose onClick does nothing, shared through its single INSTANCE.
 */
package com.fentedex.news.listening.activity;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {

    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public void onClick(View v) {

    }
}
