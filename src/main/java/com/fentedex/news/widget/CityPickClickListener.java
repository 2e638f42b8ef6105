/*
 * Opens SelectCityOrStateActivity through the fragment's startActivityForResult, so the result
 * comes back to that fragment under request code 1001. It then sets a bottom push-in and push-out
 * transition on the host activity.
 */
package com.fentedex.news.widget;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fentedex.news.activity.SelectCityOrStateActivity;
import com.transsnet.news.more.common.R;

final class CityPickClickListener implements View.OnClickListener {

    private final LoadingMoreNew hostView;
    private final Fragment fragment;
    private final Activity activity;

    @Override
    public final void onClick(View v) {
        fragment.startActivityForResult(new Intent(hostView.getContext(), SelectCityOrStateActivity.class), 1001);
        // The transition override applies to the activity start just requested, so it has to come
        // right after that call.
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    CityPickClickListener(LoadingMoreNew hostView, Fragment fragment, Activity activity) {
        this.hostView = hostView;
        this.fragment = fragment;
        this.activity = activity;
    }
}
