/*
 * Feeds a strip of video tiles followed by one extra more-videos tile. Full binds fill
 * FeedViewHolder views, install FeedClickListener on video tiles, and attach an exposure report
 * builder when the item view is an ExCardView. Payload binds only refresh the play and like
 * counts. The public videos list is set by the caller, and the fragment and source given at
 * construction go to every holder.
 */
package com.fentedex.news.vskit.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.widget.base.exposure.view.ExCardView;
import com.transsnet.news.more.common.R;

import java.util.Collections;
import java.util.List;

public final class VskitFeedAdapter extends RecyclerView.Adapter {

    /**
     * Set by the caller; null means no items at all, while an empty list still yields the
     * more-videos tile.
     */
    @SuppressWarnings("WeakerAccess")
    public List<ListVideo> videos;

    private Fragment fragment;
    private String   source;

    @Override
    public int getItemViewType(int position) {
        // The last position is the extra tile: with 5 videos there are 6 items, and position 5
        // gets type 1.
        return position == getItemCount() - 1 ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vskit_feed_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vskit_feed_item, parent, false);
        }
        // Both types use the same layout; the holder's viewType decides which views binding shows.
        return new FeedViewHolder(source, fragment, view, viewType == 0 ? 0 : 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder hh, int index) {
        // A plain bind is treated as a full bind with no payloads.
        onBindViewHolder(hh, index, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder hh, int index, @NonNull List payloads) {
        FeedViewHolder holder = (FeedViewHolder) hh;
        List<ListVideo> videos = this.videos;
        if (payloads.isEmpty()) {
            // The more-videos tile hides the video overlays and shows its own label and artwork
            // instead.
            if (holder.viewType == 1) {
                holder.shadowView.setVisibility(View.GONE);
                holder.likeText.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.GONE);
                holder.moreVideosText.setVisibility(View.VISIBLE);
                holder.coverImage.setImageResource(R.drawable.vskit_more_video);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsReporter.reportNewsEvent(holder.source, null, "1", "button_click", "vskit_feed_more");
                        // The fragment may be detached by the time of the tap, so no activity
                        // means nothing is started.
                        if (holder.fragment.getActivity() == null) return;
                        Intent intent = new Intent(holder.fragment.getActivity(), MainActivity.class);
                        // Asks MainActivity to open navigation item 2; CLEAR_TOP closes activities
                        // above an existing MainActivity in the task.
                        intent.putExtra("DEFAULT_NIVAGITION_ITEM", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (holder.fragment.getActivity() != null) {
                            holder.fragment.getActivity().startActivity(intent);
                        }
                    }
                });
            } else {
                // Each full bind sets visibility explicitly rather than relying on the layout
                // defaults.
                holder.shadowView.setVisibility(View.VISIBLE);
                holder.likeText.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.moreVideosText.setVisibility(View.GONE);

                ListVideo video = videos.get(index);
                String id = video.id;

                // The listener captures the index, video and whole list so the tap can build the
                // details window.
                holder.itemView.setOnClickListener(new FeedClickListener(holder, index, video, videos));

                Drawable playDrwable = DrawableUtils.getTintedDrawable(holder.likeText.getContext(), R.drawable.ic_icon_view, Color.WHITE);
                holder.playCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(playDrwable, null, null, null);

                Drawable loveDrawable = DrawableUtils.getTintedDrawable(holder.likeText.getContext(), R.drawable.ic_icon_vote, Color.WHITE);
                holder.likeText.setCompoundDrawablesRelativeWithIntrinsicBounds(loveDrawable, null, null, null);

                holder.titleText.setText(video.title);
                holder.playCountText.setText(TextFormatter.formatCount(video.viewNum));
                holder.likeText.setText(TextFormatter.formatCount(video.likeNum));
                // The cover starts as the placeholder, then an animated gifUrl is preferred over
                // the first cover URL; with neither, the placeholder stays.
                holder.coverImage.setImageResource(R.drawable.bg_vskit_video_holder);
                if (!TextUtils.isEmpty(video.gifUrl)) {
                    ImageLoadUtils.loadWebpImage(holder.coverImage.getContext(), video.gifUrl, holder.coverImage);
                } else if (video.coverUrls != null && video.coverUrls.size() > 0) {
                    ImageLoadUtils.loadImage(holder.coverImage.getContext(), video.coverUrls.get(0), holder.coverImage, R.drawable.bg_vskit_video_holder, R.drawable.bg_vskit_video_holder);
                }
                // Only ExCardView items carry an exposure report; the builder records action 01,
                // the video id and title, the source and a 1-based referrer such as vskit_feed_1
                // for index 0.
                if (holder.itemView instanceof ExCardView) {
                    ExCardView exCardView = (ExCardView) holder.itemView;
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.itemId = video.id;
                    builder.progress = video.title;
                    builder.fromType = holder.source;
                    builder.action = "01";
                    builder.referrer = "vskit_feed_" + (index + 1);
                    builder.sourceType = "1";
                    exCardView.setViewReportBuilder(builder);
                }
            }
        } else {
            // Payload binds refresh only the two counts, leaving cover, title and listener as they
            // were.
            ListVideo video = videos.get(index);
            holder.playCountText.setText(TextFormatter.formatCount(video.viewNum));
            holder.likeText.setText(TextFormatter.formatCount(video.likeNum));
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size to make room for the trailing tile.
        return videos == null ? 0 : videos.size() + 1;
    }

    public VskitFeedAdapter(Fragment fragment, String source) {
        this.fragment = fragment;
        this.source = source;
    }
}
