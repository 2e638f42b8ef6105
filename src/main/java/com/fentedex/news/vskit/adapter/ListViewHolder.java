/*
 * Binds one row of the video list: it fills title, counts and cover, installs a ListClickListener
 * for the bound index, and reports an exposure the first time a video is fully bound. The video
 * field keeps the bound item so the click listener can report its id.
 */
package com.fentedex.news.vskit.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TextFormatter;
import com.transsnet.news.more.common.R;

import java.util.List;

final class ListViewHolder extends RecyclerView.ViewHolder {

    ListVideo video;

    ImageView coverImage;
    ImageView shadowView;
    TextView playCountText;
    TextView likeText;
    TextView titleText;
    Fragment fragment;

    public ListViewHolder(Fragment fragment, @NonNull View itemView) {
        super(itemView);
        this.fragment = fragment;
        coverImage = itemView.findViewById(R.id.iv);
        shadowView = itemView.findViewById(R.id.shadow);
        playCountText = itemView.findViewById(R.id.tv_play);
        likeText = itemView.findViewById(R.id.tv_zan);
        titleText = itemView.findViewById(R.id.tv_title);
    }

    /**
     * delta is true for payload rebinds; it only suppresses the exposure report, and every other
     * step runs again either way.
     */
    public final void bind(List<ListVideo> videos, int index, boolean delta) {
        video = videos.get(index);
        // report the exposure only once per video, and not on partial rebinds
        if (!delta && !video.isUpload) {
            // The flag lives on the video object, so binding the same video again, even in another
            // holder, does not report it twice.
            video.isUpload = true;
            AnalyticsReporter.reportNewsEvent(video.id, "1", "01", "vskit_list");
        }
        // A new listener on each bind ties the tap to the current index and list.
        itemView.setOnClickListener(new ListClickListener(this, videos, index));

        Drawable playDrwable = DrawableUtils.getTintedDrawable(likeText.getContext(), R.drawable.ic_icon_video_play, Color.WHITE);
        playCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(playDrwable, null, null, null);

        Drawable loveDrawable = DrawableUtils.getTintedDrawable(likeText.getContext(), R.drawable.ic_icon_vote, Color.WHITE);
        likeText.setCompoundDrawablesRelativeWithIntrinsicBounds(loveDrawable, null, null, null);

        titleText.setText(video.title);
        playCountText.setText(TextFormatter.formatCount(video.viewNum));
        likeText.setText(TextFormatter.formatCount(video.likeNum));
        // Resetting to the placeholder first keeps a recycled row from showing the previous cover
        // while loading, and it stays when the video has no image URL.
        coverImage.setImageResource(R.drawable.bg_vskit_video_holder);
        // An animated gifUrl wins over the first cover URL.
        if (!TextUtils.isEmpty(video.gifUrl)) {
            ImageLoadUtils.loadWebpImage(coverImage.getContext(), video.gifUrl, coverImage);
        } else if (video.coverUrls != null && video.coverUrls.size() > 0) {
            ImageLoadUtils.loadImage(coverImage.getContext(), video.coverUrls.get(0), coverImage, R.drawable.bg_vskit_video_holder, R.drawable.bg_vskit_video_holder);
        }
    }
}
