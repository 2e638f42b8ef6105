/*
 * Handles a tap on a feed video tile: it reports the click with a 1-based feed referrer, then
 * opens the details screen with a window of the videos around the tapped one.
 */
package com.fentedex.news.vskit.adapter;

import android.support.v4.math.MathUtils;
import android.view.View;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.vskit.activity.VskitDetailsActivity;

import java.util.ArrayList;
import java.util.List;

final class FeedClickListener implements View.OnClickListener {

    private final FeedViewHolder holder;
    private final int            position;
    private final ListVideo      video;
    private final List<ListVideo> videos;

    FeedClickListener(FeedViewHolder holder, int position, ListVideo video, List<ListVideo> videos) {
        this.holder = holder;
        this.position = position;
        this.video = video;
        this.videos = videos;
    }

    @Override
    public void onClick(View v) {
        FeedViewHolder holder = this.holder;
        int index = this.position;
        ListVideo video = this.video;
        List<ListVideo> videos = this.videos;

        String id = video.id;
        AnalyticsReporter.reportNewsEvent(holder.source, id, "1", "10", "vskit_feed_" + (index + 1));
        int size = videos.size();
        // The window runs from ten before to ten after the tapped index, clamped to the list; for
        // index 3 in 30 videos it is 0 to 13, and the position passed on is 3.
        int start = MathUtils.clamp(index - 10, 0, size);
        int end = MathUtils.clamp(index + 10, 0, size);
        List<ListVideo> subList = videos.subList(start, end);
        // Copies the range, since subList is only a view over the adapter's list.
        ArrayList<ListVideo> videoList = new ArrayList<>(subList);
        VskitDetailsActivity.start(holder.fragment.getActivity(), videoList, index - start);
    }
}
