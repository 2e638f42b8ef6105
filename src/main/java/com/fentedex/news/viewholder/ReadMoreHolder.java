/*
 * A row that holds ReadMoreData and has nothing to draw: refresh and bindPayloads do nothing.
 * Through ReadMoreClickListener, a click anywhere on the row opens the special-topic sub-list for
 * the data's group.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fentedex.news.specialtopic.SpecialTopicSubListActivity;
import com.fentedex.news.specialtopic.data.ReadMoreData;

import java.util.List;

public final class ReadMoreHolder extends ArticleViewHolder2<ReadMoreData> {

    public ReadMoreHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void bindPayloads(List payloads) {

    }

    @Override
    public final void initView(@NonNull View rootView) {
        rootView.setOnClickListener(new ReadMoreClickListener(this));
    }

    @Override
    public final void refresh() {

    }

    /**
     * Does nothing when data or its group is null. Otherwise it passes the special topic id and
     * the group's subtitleId and subtitleName to the sub-list screen.
     */
    final void openSpecialTopic() {
        if (data == null) {
            return;
        }
        if (data.getGroup() == null) {
            return;
        }
        SpecialTopicSubListActivity.start(activity, data.getSpecialTopicId(), data.getGroup().subtitleId,
                data.getGroup().subtitleName);
    }
}
