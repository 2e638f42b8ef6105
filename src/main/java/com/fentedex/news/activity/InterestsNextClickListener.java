/*
 * Moves the interests screen from the hobby step to the gender step. It saves the picked ids,
 * reports an event and swaps the visible views. It then repoints the button and GenderGroup to new
 * listeners and submits with true.
 */
package com.fentedex.news.activity;

import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.interest.InterestPrefs;
import com.transsnet.news.more.common.R;

final class InterestsNextClickListener implements android.view.View.OnClickListener {
    private final InterestsSettingActivity activity;

    InterestsNextClickListener(InterestsSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Save last selected tag IDs.
        InterestsSettingActivity activity = this.activity;
        // Ids are joined with a trailing comma, so ids a and b give "a,b,"; an empty selection
        // stores an empty string.
        StringBuilder builder = new StringBuilder();
        for (String id : activity.selectedIds) {
            builder.append(id).append(",");
        }
        InterestPrefs.setPickedHobbies(builder.toString());

        ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
        reportBuilder.referrer = "interests_gender_page";
        AnalyticsReporter.reportEvent(reportBuilder.build());
        activity.isInitialStep = false;
        activity.updateNextButton();
        activity.customButton.setContent(activity.getString(R.string.customize));
        activity.stepView.setText(activity.getString(R.string.step_prefix, 2));
        activity.picker.setVisibility(View.GONE);
        activity.genderGroup.setVisibility(View.VISIBLE);
        // The stored gender is preselected before the GenderSelectListener below is attached.
        activity.genderGroup.selectGender(activity.gender);
        activity.titleView.setText(R.string.what_is_your_gender);
        activity.subTitleView.setVisibility(View.GONE);
        // From now on the same button saves the gender and finishes, instead of moving to the next
        // step.
        activity.customButton.setOnClickListener(new InterestsSaveClickListener(activity));
        activity.genderGroup.setSelectListener(new GenderSelectListener(activity));
        // This step passes true, while the save listener passes false.
        activity.submitInterests(true);
    }
}
