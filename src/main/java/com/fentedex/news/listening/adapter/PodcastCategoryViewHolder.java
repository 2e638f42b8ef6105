/*
 * Binds one podcast author row: title, cover, listen count, an update hint and, for category rows,
 * an exposure report builder attached to the root view. The fromCategory flag decides whether the
 * hint can appear and whether the report builder is set here. The bound data, activity, flag and
 * hint view are package-visible so the click listener created on each bind can read and change
 * them.
 */
package com.fentedex.news.listening.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.base.exposure.view.ExConstraintLayout;
import com.transsnet.news.more.common.R;

import java.util.List;

final class PodcastCategoryViewHolder extends RecyclerView.ViewHolder {
    private final TextView title;
    private final CircleImageView cover;
    private final ImageView listenFlag;
    private final TextView viewNum;

    final TextView updateHint;

    /**
     * Last item bound. It stays unchanged when bindData receives an out-of-range position.
     */
    FollowLabelData data;
    final Activity activity;

    boolean fromCategory;

    PodcastCategoryViewHolder(Activity activity, boolean fromCategory, @NonNull View itemView) {
        super(itemView);
        this.activity = activity;
        this.fromCategory = fromCategory;

        title = itemView.findViewById(R.id.pod_title);
        cover = itemView.findViewById(R.id.pod_img);
        listenFlag = itemView.findViewById(R.id.pod_listen_flag);
        viewNum = itemView.findViewById(R.id.pod_view_num);

        updateHint = itemView.findViewById(R.id.update_hint);
    }

    public final void bindData(List<FollowLabelData> dataList, int position) {
        // Out-of-range positions return without touching any view, leaving the previously bound
        // item shown.
        if (position >= dataList.size() || position < 0) {
            return;
        }
        data = dataList.get(position);
        title.setText(data.name);

        viewNum.setText(TextFormatter.formatCount(data.viewNum));
        // A count of zero or less hides both the number and the listen flag icon.
        viewNum.setVisibility(data.viewNum <= 0 ? View.GONE : View.VISIBLE);
        listenFlag.setVisibility(data.viewNum <= 0 ? View.GONE : View.VISIBLE);

        itemView.setOnClickListener(new PodcastCategoryClickListener(this));

        // The hint shows only on subscribed-page rows whose item is flagged new.
        updateHint.setVisibility(fromCategory || !data.isNew ? View.GONE : View.VISIBLE);

        // A null or empty logo shows the default image directly. Otherwise the same default serves
        // as the error image if loading fails.
        if (TextUtils.isEmpty(data.logo)) {
            cover.setImageResource(R.drawable.ic_default);
        } else {
            ImageLoadUtils.loadImageWithError(activity, data.logo, cover, R.drawable.ic_default);
        }

        // The cast requires the inflated layout's root to be an ExConstraintLayout.
        ExConstraintLayout rootView = (ExConstraintLayout) itemView;
        if (fromCategory) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.progress = data.name;
            builder.itemId = data.id;
            builder.referrer = "podcast_category";
            builder.action = "01";
            builder.sourceType = "5";
            rootView.setViewReportBuilder(builder);
        }
    }
}
