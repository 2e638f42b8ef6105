/*
 * Binds an audio ListArticle to a compact list card with title, picture, listening button, source,
 * time and a view count. initView looks up the child views once and sends taps on the listening
 * button, the not-interested icon and the whole row to onClick. refresh copies the inherited data
 * into those views, and onClick opens either a report screen or a topic or detail screen and then
 * sends a click event. Both methods use the fields initView sets, so they rely on initView having
 * run for this itemView. Exposure reports use action "01" and click reports use "10", both with
 * sourceType "6".
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.util2.ImageLoadUtils;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.listening.activity.PodcastDetailActivity;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.facebook.R;

import java.util.List;

/**
 * 音频列表卡片
 */
public final class ArticleCardHolder extends ArticleViewHolder2<ListArticle>
        implements View.OnClickListener{
    private TextView titleText;
    private ImageView picView;
    private View listeningContainer;
    private ImageView earphoneIcon;
    private TextView durationText;
    private TextView sourceText;
    private TextView publishTimeText;
    private TextView commentNumText;
    private View commentPicView;
    private ImageView notInterestIcon;

    public ArticleCardHolder(
            @NonNull Activity activity,
            @NonNull Fragment fragment,
            @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public void initView(@NonNull View itemView) {
        // The title id comes from the imported R class and every other id from the common module's
        // R, so each id must exist in the inflated layout under that class.
        titleText = itemView.findViewById(R.id.title);
        picView = itemView.findViewById(com.transsnet.news.more.common.R.id.pic);
        listeningContainer = itemView.findViewById(com.transsnet.news.more.common.R.id.listening_normal_container_layout);
        earphoneIcon = itemView.findViewById(com.transsnet.news.more.common.R.id.listening_normal_earphone_view);
        durationText = itemView.findViewById(com.transsnet.news.more.common.R.id.listening_duration_view);
        sourceText = itemView.findViewById(com.transsnet.news.more.common.R.id.source);
        publishTimeText = itemView.findViewById(com.transsnet.news.more.common.R.id.publish_time);
        commentNumText = itemView.findViewById(com.transsnet.news.more.common.R.id.comment_num);
        notInterestIcon = itemView.findViewById(com.transsnet.news.more.common.R.id.not_interest);
        commentPicView = itemView.findViewById(com.transsnet.news.more.common.R.id.comment_pic);

        // onClick matches only not_interest, so a tap on the listening container takes the same
        // open-detail path as a tap on the row.
        listeningContainer.setOnClickListener(this);
        notInterestIcon.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void refresh() {
        // With no data, refresh returns before touching any view, so a recycled row keeps what it
        // last showed.
        if (data == null) {
            return;
        }
        // This fills missing fields from audioVO on the bound article itself, before the title is
        // read below.
        if (TextUtils.isEmpty(data.id) || TextUtils.isEmpty(data.title)) {
            AudioUtils.fillArticle(data.audioVO, data);
        }
        String displayTitle = getDisplayTitle(data);
        // The follow channel shows the plain title, and every other channel passes it through
        // buildSubTitle.
        titleText.setText("follow".equals(channelId) ? displayTitle : buildSubTitle(data, displayTitle));

        // onClick sets isClicked, so the greyed title stays after the row is rebound; this literal
        // colour applies on rebind, while onClick applies a colour resource at tap time.
        if (data.isClicked) {
            titleText.setTextColor(Color.parseColor("#9ca0ab"));
        } else {
            titleText.setTextColor(Color.parseColor("#1b1e25"));
        }
        // Only the first image URL is loaded; a null or empty list shows the default drawable.
        if (data.imgUrls != null && data.imgUrls.size() > 0) {
            ImageLoadUtils.loadImage(picView.getContext(), data.imgUrls.get(0), picView,
                    com.transsnet.news.more.common.R.drawable.ic_default,
                    com.transsnet.news.more.common.R.drawable.ic_default);
        } else {
            picView.setImageResource(com.transsnet.news.more.common.R.drawable.ic_default);
        }

        // Both branches set the icon and the background, so a recycled row never keeps the other
        // playing state.
        if (data.isAudioPlaying) {
            earphoneIcon.setImageResource(com.transsnet.news.more.common.R.drawable.svg_listening_earphone_white);
            listeningContainer.setBackgroundResource(com.transsnet.news.more.common.R.drawable.shape_red_bg_15dp);
        } else {
            earphoneIcon.setImageResource(com.transsnet.news.more.common.R.drawable.svg_listening_earphone_black);
            listeningContainer.setBackgroundResource(com.transsnet.news.more.common.R.drawable.shape_white_bg_15dp);
        }

        if (data.publisher != null) {
            sourceText.setText(data.publisher.name);
        } else {
            sourceText.setText("");
        }
        // The third argument depends on whether this holder sits in a special-topic feed.
        publishTimeText.setText(TimeUtils2.formatRelativeTime(data.updateTime, true, isSpecialTopicFeed()));
        AudioVO audioVO = data.audioVO;
        if (audioVO != null) {
            durationText.setText(AudioUtils.formatDuration(audioVO.audioTime));
            // A zero view count clears the text and hides the count icon, so only positive counts
            // are shown.
            if (audioVO.viewNum > 0) {
                commentNumText.setText(TextFormatter.formatCount(audioVO.viewNum));
                commentPicView.setVisibility(View.VISIBLE);
            } else {
                commentNumText.setText("");
                commentPicView.setVisibility(View.GONE);
            }
        } else {
            // Without audioVO, the duration and count texts are cleared so that a recycled row
            // does not show the previous article's numbers.
            durationText.setText("");
            commentNumText.setText("");
        }
    }

    /**
     * Partial updates are ignored here, so this card changes only through refresh.
     */
    @Override
    public void bindPayloads(List<Object> payloads) {

    }

    @Override
    public void onClick(View v) {
        if (data == null) {
            return;
        }
        // not_interest is the only id checked; every other view that reaches onClick opens
        // content.
        if (v.getId() == com.transsnet.news.more.common.R.id.not_interest) {
            // 不感兴趣
            ReportActivity.start(activity, data.id, data.contentType, channelId, false);
        } else {
            // 点击整个item
            data.isClicked = true;
            titleText.setTextColor(v.getResources().getColor(com.transsnet.news.more.common.R.color.blue_grey));
            // An article that belongs to a topic opens the topic screen with the article, except
            // inside SpecialTopicActivity, where the podcast detail opens in place.
            if (data.specialCoverageVO != null && !TextUtils.isEmpty(data.specialCoverageVO.getId())) {
                if (!(activity instanceof SpecialTopicActivity)) {//不是在专题中才跳转
                    SpecialTopicActivity.startWithArticle(activity, data.specialCoverageVO.getId(), data, getReportSource());
                } else {
                    PodcastDetailActivity.launchInPlace(activity, data.id);
                }
            } else {
                PodcastDetailActivity.launchInPlace(activity, data.id);
            }

            // Click report for the tapped article: action "10", with the progress taken from
            // getProgress.
            ReportEvent.ReportEventBuilder builder2 = new ReportEvent.ReportEventBuilder();
            builder2.fromType = channelId;
            builder2.itemId = (data.id);
            builder2.sourceType = "6";
            builder2.action = "10";
            builder2.referrer = getReportSource();
            builder2.progress = getProgress(data);
            AnalyticsReporter.reportEvent(builder2.build());
        }
    }

    @Override
    protected ReportEvent.ReportEventBuilder createExposureReport(ListArticle listArticle) {
        // Unlike refresh, this fills from audioVO only when the id is empty, not when only the
        // title is.
        if (TextUtils.isEmpty(listArticle.id)) {
            AudioUtils.fillArticle(listArticle.audioVO, listArticle);
        }
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.title = listArticle.title;
        builder.fromType = channelId;
        // itemId is read from the bound data field, while title and progress come from the
        // argument.
        builder.itemId = data.id;
        builder.sourceType = "6";
        builder.action = "01";
        builder.referrer = getReportSource();
        builder.progress = getProgress(listArticle);
        return builder;
    }
}
