/*
 * Handles a tap on a list video: it reports the click for the video bound to the holder, then
 * opens the details screen with up to twenty neighbouring videos.
 */
package com.fentedex.news.vskit.adapter;

import android.support.v4.math.MathUtils;
import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.vskit.activity.VskitDetailsActivity;

import java.util.ArrayList;
import java.util.List;

final class ListClickListener implements View.OnClickListener {

    private final ListViewHolder  holder;
    private final List<ListVideo> videos;
    private final int             position;

    ListClickListener(ListViewHolder holder, List<ListVideo> videos, int position) {
        this.holder = holder;
        this.videos = videos;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ListViewHolder holder = this.holder;
        List<ListVideo> videos = this.videos;
        int index = this.position;

        AnalyticsReporter.reportNewsEvent(holder.video.id, "1", "10", "vskit_list");
        int size = videos.size();
        // Start is at most ten before and end at most ten after the tapped index; for index 15 in
        // 18 videos that gives 5 to 18, and position 10 in the copy.
        int start = MathUtils.clamp(index - 10, 0, size);
        int end = MathUtils.clamp(index + 10, 0, size);
        List<ListVideo> subList = videos.subList(start, end);
        ArrayList<ListVideo> videoList = new ArrayList<>(subList);
        VskitDetailsActivity.start(holder.fragment.getActivity(), videoList, index - start);
    }
}
