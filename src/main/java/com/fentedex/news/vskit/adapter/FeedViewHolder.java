/*
 * Holds the views of one feed tile plus the fragment, report source and view type that
 * VskitFeedAdapter and FeedClickListener read when binding and handling taps.
 */
package com.fentedex.news.vskit.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsnet.news.more.common.R;

final class FeedViewHolder extends RecyclerView.ViewHolder {

    ImageView coverImage;
    ImageView shadowView;
    TextView playCountText;
    ImageView playIcon;
    TextView likeText;
    TextView titleText;
    TextView moreVideosText;

    Fragment fragment;
    String source;
    /**
     * 1 marks the trailing more-videos tile and 0 a normal video tile; the adapter picks which
     * views to show from this.
     */
    int viewType;

    public FeedViewHolder(String source, Fragment fragment, @NonNull View itemView, int viewType) {
        super(itemView);
        this.fragment = fragment;
        this.source = source;
        this.viewType = viewType;
        coverImage = itemView.findViewById(R.id.iv);
        shadowView = itemView.findViewById(R.id.shadow);
        playCountText = itemView.findViewById(R.id.tv_play);
        playIcon = itemView.findViewById(R.id.iv_play);
        likeText = itemView.findViewById(R.id.tv_zan);
        titleText = itemView.findViewById(R.id.tv_title);
        // The adapter shows this label only on the more-videos tile.
        moreVideosText = itemView.findViewById(R.id.more_videos);
    }
}
