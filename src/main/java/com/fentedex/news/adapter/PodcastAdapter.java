/*
 * Shows recommended podcast authors in a single-layout RecyclerView over a list the caller
 * supplies. Each bind loads the logo, sets the name and formatted view count, and installs a click
 * listener that reports an analytics event and then opens the author screen for that podcast's id.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.PodcastData;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class PodcastAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from the constructor, so changes the caller makes show only after a notify
     * call.
     */
    private List<PodcastData> podcasts;
    Activity activity;

    public PodcastAdapter(List<PodcastData> podcasts, Activity activity) {
        this.podcasts = podcasts;
        this.activity = activity;
    }

    /**
     * One layout for all rows, so any holder can be recycled for any position.
     */
    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_podcast_item, parent, false);
        return new PodcastViewHolder(inflate);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PodcastViewHolder viewHolder = (PodcastViewHolder) holder;
        PodcastData data = podcasts.get(position);
        // The row carries its PodcastData as its tag, readable by code that holds only the view.
        viewHolder.itemView.setTag(data);

        // The same default drawable is passed twice, for both of the loader's drawable arguments.
        ImageLoadUtils.loadImage(viewHolder.logoView.getContext(), data.getLogo(), viewHolder.logoView, R.drawable.ic_follow_default, R.drawable.ic_follow_default);

        viewHolder.nameText.setText(data.getName());
        // The raw view count goes through TextFormatter.formatCount before display.
        viewHolder.viewNumText.setText(TextFormatter.formatCount(data.getViewNum()));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                String id = data.getId();

                // Click report: source type 5, action 10, referrer recommend_list, with the
                // podcast id as item; it is sent before the author screen opens.
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = id;
                builder.sourceType = "5";
                builder.action = "10";
                builder.referrer = "recommend_list";
                AnalyticsReporter.reportEvent(builder.build());

                PodcastAuthorActivity.start(activity, id);
            }
        });

    }

    @Override
    public final int getItemCount() {
        return podcasts.size();
    }

    final class PodcastViewHolder extends RecyclerView.ViewHolder {

        CircleImageView logoView;

        TextView nameText;

        TextView viewNumText;

        public PodcastViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = (CircleImageView) itemView.findViewById(R.id.imageView);
            nameText = itemView.findViewById(com.facebook.R.id.title);
            viewNumText = itemView.findViewById(R.id.tvNum);
        }
    }
}
