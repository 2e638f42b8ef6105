/*
 * Last step of the interests flow: it saves the chosen gender, submits the interests with false
 * and closes the activity.
 */
package com.fentedex.news.activity;

import android.view.View;

import com.fentedex.news.interest.InterestPrefs;

final class InterestsSaveClickListener implements android.view.View.OnClickListener {
    private final InterestsSettingActivity activity;

    InterestsSaveClickListener(InterestsSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InterestsSettingActivity activity = this.activity;
        InterestPrefs.setGender(activity.gender);
        activity.submitInterests(false);
        activity.finish();
    }
}
