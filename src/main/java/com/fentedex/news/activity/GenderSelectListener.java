/*
 * Stores each gender chosen in GenderGroup on the interests activity.
 */
package com.fentedex.news.activity;

import com.fentedex.news.widget.GenderGroup;

final class GenderSelectListener implements GenderGroup.OnGenderSelectListener {
    private final InterestsSettingActivity activity;

    GenderSelectListener(InterestsSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGenderSelected(int genderCode, boolean isUserSelect) {
        InterestsSettingActivity activity = this.activity;
        // Only user-made selections enable the button; other selections still update gender but
        // leave the button as it was.
        if (isUserSelect) {
            activity.customButton.setButtonEnabled(true);
        }
        activity.gender = genderCode;
    }
}
