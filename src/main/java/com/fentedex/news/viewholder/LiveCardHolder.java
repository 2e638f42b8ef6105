/*
 * Binds a live-stream card in an article list: title, first cover image, a status badge chosen by
 * the record's subStyle, publisher, publish time and comment count. initView finds the views and
 * routes taps on the whole card and on the not-interested button to onClick. refresh stores the
 * bound record as the tag of both views, and onClick reads the record back from the tapped view's
 * tag rather than from data. A card tap opens either the record's special topic or the live
 * player, and only the live-player path sends a click report.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.youtubelive.YoutubeLiveActivity;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class LiveCardHolder extends ArticleViewHolder2<ListArticle> implements View.OnClickListener {

    private TextView titleText;
    private CircleImageView coverImage;
    private View liveContainer;
    private TextView liveStatusText;
    private TextView sourceText;
    private TextView publishTimeText;
    private View commentIcon;
    private TextView commentCountText;
    private ImageView notInterestButton;

    public LiveCardHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View view) {
        super(activity, fragment, view);
    }

    /**
     * Both listeners go to the single onClick below, which tells the two apart by view id.
     */
    @Override
    public void initView(@NonNull View view) {
        titleText = view.findViewById(R.id.tv_title);
        coverImage = view.findViewById(R.id.iv_pic);
        liveContainer = view.findViewById(R.id.live_container);
        liveStatusText = view.findViewById(R.id.tv_live_status);
        sourceText = view.findViewById(R.id.source);
        publishTimeText = view.findViewById(R.id.publish_time);
        commentIcon = view.findViewById(R.id.comment_pic);
        commentCountText = view.findViewById(R.id.comment_num);
        notInterestButton = view.findViewById(R.id.not_interest);

        notInterestButton.setOnClickListener(this);
        view.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        // Nothing is bound while data is null, so the views keep whatever an earlier bind left in
        // them.
        final ListArticle record = data;
        if (record == null) {
            return;
        }
        // onClick reads the record from these tags, so a tap always acts on the record bound most
        // recently.
        itemView.setTag(record);
        notInterestButton.setTag(record);
        titleText.setText(buildSubTitle(record, record.title));
        // A clicked record's title turns grey on a later rebind; onClick also recolors it right
        // away with the blue_grey color resource.
        if (record.isClicked) {
            titleText.setTextColor(Color.parseColor("#9ca0ab"));
        } else {
            titleText.setTextColor(Color.parseColor("#1b1e25"));
        }
        // Only the first URL is loaded; with no URLs the cover view is left as it was.
        if (record.imgUrls != null && record.imgUrls.size() > 0) {
            appService.loadImage(itemView.getContext(), record.imgUrls.get(0), coverImage, R.drawable.ic_default,
                    R.drawable.ic_default);
        }
        // The badge container is made visible first because the default branch below hides it, and
        // a reused holder must not stay hidden.
        liveContainer.setVisibility(View.VISIBLE);
        // subStyle 11 shows postTime as a day and time, 12 shows the upper-cased "live" string and
        // 13 shows the upper-cased "end" string on the ended background; any other value hides the
        // badge.
        switch (record.subStyle) {
            case 11:
                liveContainer.setBackgroundResource(R.drawable.shape_live_bg);
                liveStatusText.setText(TimeUtils2.formatDayTime(record.postTime));
                break;
            case 12:
                liveContainer.setBackgroundResource(R.drawable.shape_live_bg);
                liveStatusText.setText(App.instance.getString(R.string.live).toUpperCase());
                break;
            case 13:
                liveContainer.setBackgroundResource(R.drawable.shape_live_end_bg);
                liveStatusText.setText(App.instance.getString(R.string.end).toUpperCase());
                break;
            default:
                liveContainer.setVisibility(View.GONE);
                break;
        }
        if (record.publisher != null) {
            sourceText.setVisibility(View.VISIBLE);
            sourceText.setText(record.publisher.name);
        } else {
            sourceText.setVisibility(View.GONE);
        }
        // A subStyle 11 card shown outside MainActivity gets an empty publish time, since its
        // badge already carries a time; in every other case the update time is formatted relative
        // to now.
        if (record.subStyle == 11 && !(activity instanceof MainActivity)) {
            publishTimeText.setText("");
        } else {
            publishTimeText.setText(TimeUtils2.formatRelativeTime(record.updateTime, true, isSpecialTopicFeed()));
        }
        // Only a count of exactly 0 hides the icon and the number; any other value, negative
        // included, is formatted and shown.
        if (record.commentNum == 0) {
            commentIcon.setVisibility(View.GONE);
            commentCountText.setVisibility(View.GONE);
        } else {
            commentCountText.setText(TextFormatter.formatCount(record.commentNum));
            commentIcon.setVisibility(View.VISIBLE);
            commentCountText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A view with no tag, for example one tapped before refresh ran, makes the tap do nothing.
        final ListArticle record = (ListArticle) v.getTag();
        if (record == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.not_interest:
                // Opens the report screen with the record's id, its content type and the current
                // channel.
                ReportActivity.start(activity ,record.getId(), record.contentType, channelId, false);
                break;
            default:
                // Any other id is the card itself: it marks the record clicked so the grey title
                // survives rebinding.
                record.isClicked = true;
                titleText.setTextColor(v.getResources().getColor(R.color.blue_grey));
                // The special-topic screen opens only when the record has a topic with a non-empty
                // id and the host is not already that screen; this also avoids stacking a second
                // copy of the same screen.
                if (record.specialCoverageVO != null && !TextUtils.isEmpty(record.specialCoverageVO.getId())
                        && !(activity instanceof SpecialTopicActivity)) {
                    SpecialTopicActivity.startWithArticle(activity, record.specialCoverageVO.getId(), record, getReportSource());
                } else {
                    // The live player is started before the click report is built, and the report
                    // is sent only if the builder is non-null.
                    YoutubeLiveActivity.start(activity, record.id);
                    ReportEvent.ReportEventBuilder builder = createClickReport(record);
                    if (builder != null) {
                        AnalyticsReporter.reportEvent(builder.build());
                    }
                }
                break;
        }
    }

    /**
     * Partial payload updates are ignored for this card; only a full refresh changes what it
     * shows.
     */
    @Override
    public void bindPayloads(List<Object> payloads) {

    }

    @Override
    protected ReportEvent.ReportEventBuilder createExposureReport(ListArticle data) {
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.fromType = channelId;
        builder.itemId = data.id;
        builder.progress = data.title;
        builder.sourceType = "9";
        builder.action = "01";
        builder.referrer = getReportSource();
        builder.title = getSpecialCoverageId(data);
        return builder;
    }

    @Override
    protected ReportEvent.ReportEventBuilder createClickReport(ListArticle data) {
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.fromType = channelId;
        builder.itemId = data.id;
        builder.progress = data.title;
        builder.sourceType = "9";
        builder.action = "10";
        builder.referrer = getReportSource();
        builder.title = getSpecialCoverageId(data);
        return builder;
    }
}
