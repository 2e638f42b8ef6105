/*
 * Shows an article's list of videos in a nested RecyclerView, capped at the first five. initView
 * must run before refresh because refresh uses the RecyclerView that initView looks up. Each
 * refresh builds a new adapter, and bindPayloads refreshes the video items of whichever adapter
 * was set most recently.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.vskit.adapter.VskitFeedAdapter;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class VideoListHolder extends ArticleViewHolder2<ListArticle> {

    RecyclerView recyclerView;
    private VskitFeedAdapter adapter;

    public VideoListHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View view) {
        super(activity, fragment, view);
    }

    @Override
    public void refresh() {
        // A null list is passed on to the adapter as is; subList returns a view over the first
        // five entries, not a copy.
        List<ListVideo> videos = data.videos;
        // max 5
        if (videos != null && videos.size() > 5) {
            videos = videos.subList(0, 5);
        }
        // A fresh adapter on every bind means no videos from a previous record stay behind in a
        // reused holder.
        adapter = new VskitFeedAdapter(fragment, channelId);
        recyclerView.setAdapter(adapter);
        adapter.videos = videos;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.ry);
    }

    @Override
    public void bindPayloads(List payloads) {
        // Before the first refresh there is no adapter, so a payload arriving then is dropped.
        if (adapter != null) {
            // The trailing "more" tile has no video and is left out, so every video is notified.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount() - 1, "update");
        }
    }
}
