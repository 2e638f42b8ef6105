/*
 * Shows a channel row with a title header and up to three podcast author tiles (logo, name, listen
 * count). The row is built once in initViews, refilled on every bind, and hidden when the data is
 * not a ChannelAuthors. bind keeps the bound data in channelAuthors, and onClick reads it to open
 * either an author page or the channel's category page. Each bound author and each click is
 * reported to analytics.
 */
package com.fentedex.news.listening.holder;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.listening.activity.PodCastCategoryActivity;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;
import com.fentedex.news.listening.data.ChannelAuthors;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TextFormatter;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class ChannelAuthorsHolder extends BaseHolder implements View.OnClickListener {

    private TextView title;
    private View header;
    /**
     * These lists are filled in the same order in initViews, so index 0, 1 and 2 in each list
     * belong to the same tile.
     */
    private List<AppCompatImageView> images;
    private List<TextView> titles;
    private List<TextView> listenNums;
    private List<ViewGroup> infos;
    private List<View> viewNumContainers;

    /**
     * Set by bind and read by onClick and openAuthor; it stays null until a ChannelAuthors has
     * been bound, so clicks before then do nothing.
     */
    private ChannelAuthors channelAuthors;

    public ChannelAuthorsHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    protected final void initViews(View itemView) {
        images = new ArrayList<>();
        titles = new ArrayList<>();
        listenNums = new ArrayList<>();
        infos = new ArrayList<>();
        viewNumContainers = new ArrayList<>();

        title = itemView.findViewById(R.id.tv_title);
        header = itemView.findViewById(R.id.view_header);
        images.add((AppCompatImageView) itemView.findViewById(R.id.image_1));
        images.add((AppCompatImageView) itemView.findViewById(R.id.image_2));
        images.add((AppCompatImageView) itemView.findViewById(R.id.image_3));
        titles.add((TextView) itemView.findViewById(R.id.tv_title1));
        titles.add((TextView) itemView.findViewById(R.id.tv_title2));
        titles.add((TextView) itemView.findViewById(R.id.tv_title3));
        listenNums.add((TextView) itemView.findViewById(R.id.tv_listen_num1));
        listenNums.add((TextView) itemView.findViewById(R.id.tv_listen_num2));
        listenNums.add((TextView) itemView.findViewById(R.id.tv_listen_num3));
        infos.add((ViewGroup) itemView.findViewById(R.id.info_1));
        infos.add((ViewGroup) itemView.findViewById(R.id.info_2));
        infos.add((ViewGroup) itemView.findViewById(R.id.info_3));
        viewNumContainers.add(itemView.findViewById(R.id.view_num_container1));
        viewNumContainers.add(itemView.findViewById(R.id.view_num_container2));
        viewNumContainers.add(itemView.findViewById(R.id.view_num_container3));

        // Image and info area both route to onClick, which maps each pair of ids to the same tile
        // index.
        header.setOnClickListener(this);
        for (AppCompatImageView image : images) {
            image.setOnClickListener(this);
        }
        for (ViewGroup info : infos) {
            info.setOnClickListener(this);
        }
    }

    @Override
    public final void bind(BaseData data) {
        // do clean first
        title.setText("");
        for (AppCompatImageView image : images) {
            image.setImageDrawable(null);
        }
        for (TextView textView : titles) {
            textView.setText("");
        }
        for (TextView textView : listenNums) {
            textView.setText("");
        }
        for (ViewGroup info : infos) {
            info.setVisibility(View.INVISIBLE);
        }

        // Any other data type, including null, hides the whole row.
        if (data instanceof ChannelAuthors) {
            channelAuthors = (ChannelAuthors) data;
            itemView.setVisibility(View.VISIBLE);
            title.setText(channelAuthors.channelName);
            if (channelAuthors.follows != null) {
                // At most three tiles exist, so the loop stops at the smaller of the list size and
                // 3. With five authors only indexes 0 to 2 are shown; with two authors, tile 3
                // keeps its reset, invisible state.
                for (int i = 0; i < channelAuthors.follows.size() && i < 3; i++) {
                    FollowLabelData labelData = channelAuthors.follows.get(i);
                    if (labelData != null) {
                        ImageLoadUtils.loadImageWithTransformations(itemView.getContext(),
                                labelData.logo,
                                images.get(i),
                                new Transformation[]{new CenterCrop(),
                                        new RoundedCorners(DimenUtils.dpToPx(itemView.getContext(), 4))});
                        titles.get(i).setText(labelData.getName());
                        listenNums.get(i).setText(TextFormatter.formatCount(labelData.viewNum));
                        // A count of zero or less hides the count container, while the formatted
                        // text is still set.
                        viewNumContainers.get(i).setVisibility(labelData.viewNum > 0 ? View.VISIBLE : View.GONE);
                        infos.get(i).setVisibility(View.VISIBLE);

                        // An exposure event with action "01" is sent for every shown author each
                        // time bind runs, so a row rebound after scrolling reports again.
                        ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
                        reportBuilder.itemId = labelData.id;
                        reportBuilder.progress = labelData.name;
                        reportBuilder.fromType = channelAuthors.channelId;
                        reportBuilder.sourceType = "5";
                        reportBuilder.action = "01";
                        reportBuilder.referrer = "listen_podcast";
                        AnalyticsReporter.reportEvent(reportBuilder.build());
                    } else {
                        images.get(i).setImageResource(R.drawable.ic_default);
                        titles.get(i).setText("");
                        listenNums.get(i).setText("");
                        infos.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            // Hiding the row leaves channelAuthors pointing at the previously bound data.
            itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View v) {
        // Nothing to open until bind has stored channel data.
        if (channelAuthors == null) return;
        switch (v.getId()) {
            case R.id.image_1:
            case R.id.info_1:
                openAuthor(0);
                break;
            case R.id.image_2:
            case R.id.info_2:
                openAuthor(1);
                break;
            case R.id.image_3:
            case R.id.info_3:
                openAuthor(2);
                break;
            // The header opens the channel's category page in podcast mode, then reports the click
            // with the "listen_podcast_more" referrer.
            case R.id.view_header: {
                Intent intent = new Intent(activity, PodCastCategoryActivity.class);
                intent.putExtra("is_pod_cast", true);
                intent.putExtra("channel_id", channelAuthors.channelId);
                intent.putExtra("channel_name", channelAuthors.channelName);
                activity.startActivity(intent);

                ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
                reportBuilder.progress = channelAuthors.channelName;
                reportBuilder.itemId = channelAuthors.channelId;
                reportBuilder.fromType = channelAuthors.channelId;
                reportBuilder.action = "button_click";
                reportBuilder.referrer = "listen_podcast_more";
                AnalyticsReporter.reportEvent(reportBuilder.build());

                break;
            }
        }
    }

    /**
     * Opens the author in tile index (0 to 2) and reports action "10"; it returns silently when
     * the list is missing, shorter than index + 1, or holds null at that index, which matches the
     * tiles that bind left blank.
     */
    private void openAuthor(int index) {
        if (channelAuthors == null) return;
        if (channelAuthors.follows == null) return;
        if (index >= channelAuthors.follows.size()) return;
        FollowLabelData labelData = channelAuthors.follows.get(index);
        if (labelData == null) return;
        PodcastAuthorActivity.start(activity, labelData.id);

        ReportEvent.ReportEventBuilder reportBuilder = new ReportEvent.ReportEventBuilder();
        reportBuilder.itemId = labelData.id;
        reportBuilder.progress = labelData.name;
        reportBuilder.fromType = channelAuthors.channelId;
        reportBuilder.sourceType = "5";
        reportBuilder.action = "10";
        reportBuilder.referrer = "listen_podcast";
        AnalyticsReporter.reportEvent(reportBuilder.build());
    }
}
