/*
 * Shows up to two follow labels from ListArticle.follows as cards, each with an image, a name and
 * a listen count, plus a more button. initView builds parallel lists in which index 0 holds every
 * view of the first card and index 1 every view of the second; refresh, onClick and openPodcast
 * all rely on that pairing. refresh clears both cards, fills one card for each non-null entry and
 * sends an analytics event for each filled card. A click on a card's image or info area opens that
 * entry through openPodcast, and the more button moves MainActivity to the listening tab.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.TextFormatter;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

public final class FollowLabelHolder extends ArticleViewHolder2<ListArticle> implements View.OnClickListener {
    private TextView titleView;
    /**
     * After initView each of these lists holds exactly two views, in card order.
     */
    private List<ViewGroup> infoViews;
    private List<AppCompatImageView> imageViews;
    private List<TextView> titleViews;
    private List<TextView> listenNumViews;
    private List<View> playNumContainers;
    private View headerView;
    private View moreContainer;

    public FollowLabelHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void initView(@NonNull View rootView) {
        imageViews = new ArrayList<>();
        titleViews = new ArrayList<>();
        listenNumViews = new ArrayList<>();
        infoViews = new ArrayList<>();
        playNumContainers = new ArrayList<>();
        titleView = rootView.findViewById(R.id.tv_title);
        headerView = rootView.findViewById(R.id.view_header);
        moreContainer = rootView.findViewById(R.id.more_container);


        // The order of the add calls sets the index: image_1, tv_title1 and info_1 become index 0,
        // which matches openPodcast(0) in onClick.
        imageViews.add((AppCompatImageView) rootView.findViewById(R.id.image_1));
        imageViews.add((AppCompatImageView) rootView.findViewById(R.id.image_2));
        titleViews.add((TextView) rootView.findViewById(R.id.tv_title1));
        titleViews.add((TextView) rootView.findViewById(R.id.tv_title2));
        listenNumViews.add((TextView) rootView.findViewById(R.id.tv_listen_num1));
        listenNumViews.add((TextView) rootView.findViewById(R.id.tv_listen_num2));
        infoViews.add((ViewGroup) rootView.findViewById(R.id.info_1));
        infoViews.add((ViewGroup) rootView.findViewById(R.id.info_2));
        playNumContainers.add(rootView.findViewById(R.id.play_num_container1));
        playNumContainers.add(rootView.findViewById(R.id.play_num_container2));

        moreContainer.setOnClickListener(this);
        // Only the images, the info groups and the more container get this listener; the titles
        // and play-count containers have none of their own.
        for (AppCompatImageView imageView : imageViews) {
            imageView.setOnClickListener(this);
        }
        for (ViewGroup viewGroup : infoViews) {
            viewGroup.setOnClickListener(this);
        }
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {
        // Any payload triggers a full refresh, including the analytics events that refresh sends.
        refresh();
    }

    @Override
    public final void refresh() {
        // Both cards are cleared before data is checked, so the early returns below leave empty
        // cards. INVISIBLE keeps the space the info groups take in the layout.
        for (AppCompatImageView imageView : imageViews) {
            imageView.setImageDrawable(null);
        }
        for (TextView t : titleViews) {
            t.setText("");
        }
        for (TextView t : listenNumViews) {
            t.setText("");
        }
        for (ViewGroup i : infoViews) {
            i.setVisibility(View.INVISIBLE);
        }
        if (data == null) {
            return;
        }
        List<FollowLabelData> follows = data.follows;
        if (follows == null) {
            return;
        }
        // At most two entries are used. With one follow, the second card stays cleared; with five
        // follows, only entries 0 and 1 are shown.
        for (int i = 0; i < follows.size() && i < 2; i++) {
            FollowLabelData followLabelData = follows.get(i);
            // A null entry shows the default image and keeps its info group invisible, and no
            // event is sent for it.
            if (followLabelData == null) {
                imageViews.get(i).setImageResource(R.drawable.ic_default);
                titleViews.get(i).setText("");
                listenNumViews.get(i).setText("");
                infoViews.get(i).setVisibility(View.INVISIBLE);
                continue;
            }
            // The logo is center-cropped with 4dp rounded corners, converted to pixels for the
            // current context.
            ImageLoadUtils.loadImageWithTransformations(itemView.getContext(), followLabelData.logo, imageViews.get(i),
                    new Transformation[]{new CenterCrop(),
                            new RoundedCorners(DimenUtils.dpToPx(itemView.getContext(), 4))});
            titleViews.get(i).setText(followLabelData.getName());
            listenNumViews.get(i).setText(TextFormatter.formatCount(followLabelData.viewNum));
            // The listen-count text is set even when viewNum is 0 or less, but its container is
            // hidden in that case.
            playNumContainers.get(i).setVisibility(followLabelData.viewNum > 0 ? View.VISIBLE : View.GONE);
            infoViews.get(i).setVisibility(View.VISIBLE);
            // One event is sent for each shown card every time refresh runs, with source type "5",
            // action "01" and the title taken from getSpecialCoverageId(data). Refreshing the same
            // data again sends the events again.
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.fromType = channelId;
            builder.itemId = followLabelData.id;
            builder.sourceType = "5";
            builder.action = "01";
            builder.title = getSpecialCoverageId(data);
            builder.referrer = getReportSource();
            AnalyticsReporter.reportEvent(builder.build());
        }

    }

    @Nullable
    @Override
    protected final ReportEvent.ReportEventBuilder createExposureReport(ListArticle listArticle) {
        // Returns null for every article, so no exposure builder comes from this holder.
        return null;
    }

    @Override
    public final void onClick(View view) {
        // Clicks before any data is bound are ignored.
        if (data == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.image_1:
            case R.id.info_1:
                openPodcast(0);
                break;
            case R.id.image_2:
            case R.id.info_2:
                openPodcast(1);
                break;
            case R.id.more_container:
                // The more button does something only when the host activity is a MainActivity; in
                // any other activity the click does nothing.
                if (activity instanceof MainActivity) {
                    // switch the main screen to the listening tab
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.showListeningTab();
                    mainActivity.bottomNav.setSelectedItemId(R.id.tab_listening);
                    mainActivity.logoView.setImageResource(R.drawable.news_logo);
                    // After switching the tab, bottom-nav selection, logo and currentTab are set,
                    // a button_click event is sent with referrer "podcast_more".
                    mainActivity.currentTab = 4;
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.fromType = channelId;
                    builder.sourceType = "5";
                    builder.action = "button_click";
                    builder.referrer = "podcast_more";
                    AnalyticsReporter.reportEvent(builder.build());
                }
                break;
        }
    }

    private void openPodcast(int index) {
        if (data == null) {
            return;
        }
        List<FollowLabelData> follows = data.follows;
        if (follows == null) {
            return;
        }
        // Index and null checks guard the list lookup. For example, a click on card 2 when follows
        // has one entry returns here without opening anything.
        if (index >= follows.size()) {
            return;
        }
        FollowLabelData labelData = follows.get(index);
        if (labelData == null) {
            return;
        }
        // The podcast screen is opened with the label id, and then an event with action "10" is
        // sent for that id.
        PodcastAuthorActivity.start(activity, labelData.id);
        ReportEvent.ReportEventBuilder reportEventBuilder = new ReportEvent.ReportEventBuilder();
        reportEventBuilder.fromType = channelId;
        reportEventBuilder.itemId = labelData.id;
        reportEventBuilder.sourceType = "5";
        reportEventBuilder.action = "10";
        reportEventBuilder.referrer = getReportSource();
        AnalyticsReporter.reportEvent(reportEventBuilder.build());
    }
}
