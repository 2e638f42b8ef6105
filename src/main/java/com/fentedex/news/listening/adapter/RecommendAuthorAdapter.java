/*
 * Shows recommended authors as cells with a rounded cover, name and listen count, and reports an
 * exposure event each time a cell is bound. The list passed in is kept as given, with null
 * replaced by an empty list. Entries may be null, and a null entry binds a blank cell with no
 * click handling. Taps go to a RecommendAuthorClickListener, which reaches the activity through
 * the holder's adapter field.
 */
package com.fentedex.news.listening.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TextFormatter;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class RecommendAuthorAdapter extends RecyclerView.Adapter {
    private List<FollowLabelData> authors;

    /**
     * Package-visible so the click listener can start the author page from it.
     */
    Activity activity;

    public RecommendAuthorAdapter(Activity activity, List<FollowLabelData> authors) {
        this.activity = activity;
        // Keeps the caller's list itself rather than a copy. A null list becomes an empty one, so
        // getItemCount can always call size.
        if (authors != null) {
            this.authors = authors;
        } else {
            this.authors = new ArrayList<>();
        }
    }

    @Override
    public final int getItemCount() {
        return authors.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_listening_recommend_author, parent, false);
        return new RecommendAuthorViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecommendAuthorViewHolder viewHolder = (RecommendAuthorViewHolder) holder;
        FollowLabelData data = authors.get(position);
        if (data != null) {
            // The cover is center-cropped, then given 4 dp corners converted to pixels for the
            // device density.
            ImageLoadUtils.loadImageWithTransformations(viewHolder.icon.getContext(), data.logo, viewHolder.icon, new Transformation[]{new CenterCrop(), new RoundedCorners(DimenUtils.dpToPx(viewHolder.itemView.getContext(), 4))});
            viewHolder.name.setText(data.getName());

            viewHolder.listenNum.setText(TextFormatter.formatCount(data.viewNum));
            // When the count is zero or less, the whole play-count container hides, not only the
            // number.
            viewHolder.playNumContainer.setVisibility(data.viewNum <= 0 ? View.GONE : View.VISIBLE);

            // A new listener per bind captures this item, so a recycled holder never opens the
            // previous author.
            viewHolder.itemView.setOnClickListener(new RecommendAuthorClickListener(viewHolder, data));

            // Reported on every bind with the name in progress, so cells scrolled back into view
            // are reported again.
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = data.id;
            builder.progress = data.name;
            builder.sourceType = "5";
            builder.action = "01";
            builder.referrer = "listen_youmaylike";
            AnalyticsReporter.reportEvent(builder.build());
        } else {
            // A null entry clears the image, name and count, and removes the click handler so the
            // blank cell does nothing.
            viewHolder.icon.setImageResource(R.drawable.ic_default);
            viewHolder.name.setText("");
            viewHolder.listenNum.setText("");
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    final class RecommendAuthorViewHolder extends RecyclerView.ViewHolder {
        // Owning adapter, read by the click listener
        final RecommendAuthorAdapter adapter = RecommendAuthorAdapter.this;
        private AppCompatImageView icon;
        private TextView name;
        private TextView listenNum;
        private View playNumContainer;

        public RecommendAuthorViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            listenNum = itemView.findViewById(R.id.tv_listen_num);
            playNumContainer = itemView.findViewById(R.id.container_play_num);
        }
    }
}
