/*
 * Binds one ListArticle into a feed row and handles taps on it. initView must run first: it looks
 * up every child view and attaches this holder as click listener on the two audio badges. refresh
 * resets badges, live tag, cover and line limit, fills them by article type (20, 22 or any other),
 * then tags itemView with the article. onClick reads the article back from the clicked view's tag,
 * routes to a topic screen, a live screen or the detail screen via openArticle, and sends an
 * analytics event; createExposureReport builds the matching impression event.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.SpecialCoverageVOBean;
import com.fentedex.news.listening.player.PlaylistCache;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.youtubelive.YoutubeLiveActivity;
import com.transsnet.news.more.common.R;

import java.util.List;

/**
 * The inherited data, appService, presenter, activity, fragment and channelId are read throughout;
 * this final class fills in the binding, click and exposure hooks.
 */
public final class ArticleHolder extends ArticleViewHolder2<ListArticle> implements View.OnClickListener {

    private CircleImageView coverImage;
    private TextView titleText;
    private TextView sourceText;
    private TextView publishTimeText;

    /**
     * Audio badge pair: the error container is used when the audio has no size or URL, the normal
     * one shows size and earphone otherwise; at most one is visible at a time.
     */
    private View listeningErrorContainer;
    private ImageView listeningErrorEarphone;
    private View listeningNormalContainer;
    private TextView listeningSizeText;
    private ImageView listeningNormalEarphone;
    private TextView listeningDurationText;

    /**
     * Exactly one of these is visible after refresh: the topic container when the article has a
     * special coverage id, the normal container otherwise.
     */
    private ViewGroup normalContainer;
    private ViewGroup specialTopicContainer;
    private TextView specialTopicText;

    /**
     * Live tag, left visible only for type 22 rows whose subStyle is 11, 12 or 13.
     */
    private View liveContainer;
    private TextView liveStatusText;

    public ArticleHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void refresh() {
        ListArticle article = data;
        SpecialCoverageVOBean specialCoverageVO = article.specialCoverageVO;

        // The holder is recycled across articles, so line limit, badges, live tag and cover are
        // reset before branching; otherwise a previous row's state would stay on screen for rows
        // that don't set it.
        titleText.setMaxLines(3);

        listeningErrorContainer.setVisibility(View.GONE);
        listeningNormalContainer.setVisibility(View.GONE);
        listeningDurationText.setVisibility(View.GONE);
        liveContainer.setVisibility(View.GONE);
        coverImage.setImageResource(R.drawable.ic_default);

        // Type 20 takes title and cover from the special coverage object, loading only the first
        // thumbnail and only when the list is non-empty; with a null object neither is set here.
        if (20 == article.getType()) {
            if (specialCoverageVO != null) {
                titleText.setText(specialCoverageVO.getTitle());
                if (specialCoverageVO.getThumbnails() != null && specialCoverageVO.getThumbnails().size() > 0) {
                    appService.loadImage(coverImage.getContext(), specialCoverageVO.getThumbnails().get(0), coverImage, R.drawable.ic_default, R.drawable.ic_default);
                }
            }
        } else if (22 == article.getType()) {
            // Type 22 rows get a two-line title and the live tag, styled by subStyle.
            titleText.setMaxLines(2);
            titleText.setText(article.title);
            if (article.imgUrls != null && article.imgUrls.size() > 0) {
                appService.loadImage(coverImage.getContext(), article.imgUrls.get(0), coverImage, R.drawable.ic_default, R.drawable.ic_default);
            }
            liveContainer.setVisibility(View.VISIBLE);
            // Example: subStyle 12 shows the uppercased live string on shape_live_bg; 13 uses the
            // end string on shape_live_end_bg; any value outside 11 to 13 hides the tag again.
            switch (article.subStyle) {
                case 11:
                    liveContainer.setBackgroundResource(R.drawable.shape_live_bg);
                    // For subStyle 11 the tag shows the formatted postTime, and the publish time
                    // text below is blanked for this same case.
                    liveStatusText.setText(TimeUtils2.formatDayTime(article.postTime));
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
        } else {
            titleText.setText(article.title);
            if (article.imgUrls != null && article.imgUrls.size() > 0) {
                appService.loadImage(coverImage.getContext(), article.imgUrls.get(0), coverImage, R.drawable.ic_default, R.drawable.ic_default);
            }
            // 如果是声音新闻
            if (article.isAudio && (article.audioVO != null)) {
                // Both badges carry the article as tag so onClick can read it back from whichever
                // badge is tapped.
                listeningErrorContainer.setTag(article);
                listeningNormalContainer.setTag(article);

                AudioVO audioVO = article.audioVO;
                // TextUtils.isEmpty is true for null or empty, so e.g. audioSize 0.0F with a valid
                // URL, or a positive size with a null URL, both count as an error.
                boolean error = audioVO.audioSize <= 0.0F || TextUtils.isEmpty(audioVO.audioUrl);
                if (!error) {
                    listeningNormalContainer.setVisibility(View.VISIBLE);
                    listeningSizeText.setText(AudioUtils.formatFileSize(audioVO.audioSize));
                    // A playing article switches to a white earphone on a red background and white
                    // size text; otherwise black earphone, white background, charcoal grey text.
                    if (article.isAudioPlaying) {
                        listeningNormalEarphone.setImageResource(R.drawable.svg_listening_earphone_white);
                        listeningNormalContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                        listeningSizeText.setTextColor(Color.WHITE);
                    } else {
                        listeningNormalEarphone.setImageResource(R.drawable.svg_listening_earphone_black);
                        listeningNormalContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                        listeningSizeText.setTextColor(listeningSizeText.getContext().getResources().getColor(R.color.charcoal_grey));
                    }
                    listeningErrorContainer.setVisibility(View.GONE);
                } else {
                    listeningErrorContainer.setVisibility(View.VISIBLE);
                    if (article.isAudioPlaying) {
                        listeningErrorEarphone.setImageResource(R.drawable.svg_listening_earphone_white);
                        listeningErrorContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                    } else {
                        listeningErrorEarphone.setImageResource(R.drawable.svg_listening_earphone_black);
                        listeningErrorContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                    }
                    listeningNormalContainer.setVisibility(View.GONE);
                }

                // Duration is shown whenever audioTime is positive, whether or not the badge is in
                // its error state.
                if (audioVO.audioTime > 0) {
                    listeningDurationText.setVisibility(View.VISIBLE);
                    listeningDurationText.setText(AudioUtils.formatDuration(audioVO.audioTime));
                } else {
                    listeningDurationText.setVisibility(View.GONE);
                }
            } else {
                listeningErrorContainer.setVisibility(View.GONE);
                listeningNormalContainer.setVisibility(View.GONE);
                listeningDurationText.setVisibility(View.GONE);
            }
        }

        if (article.publisher != null) {
            sourceText.setVisibility(View.VISIBLE);
            sourceText.setText(article.publisher.name);
        } else {
            sourceText.setVisibility(View.GONE);
        }
        // Blank publish time only for type 22 with subStyle 11; every other row gets relative
        // time, with isSpecialTopicFeed passed as the third argument.
        if (22 == article.getType() && (article.subStyle == 11)) {
            publishTimeText.setText("");
        } else {
            publishTimeText.setText(TimeUtils2.formatRelativeTime(article.postTime, true, isSpecialTopicFeed()));
        }

        // The tag set here is what onClick casts back to ListArticle for row taps.
        itemView.setOnClickListener(this);
        itemView.setTag(article);

        if (specialCoverageVO != null && !TextUtils.isEmpty(specialCoverageVO.getId())) {
            normalContainer.setVisibility(View.GONE);
            specialTopicContainer.setVisibility(View.VISIBLE);
            // E.g. tips "Elections" is shown as "#Elections".
            specialTopicText.setText(String.format("#%s", specialCoverageVO.getTips()));
        } else {
            normalContainer.setVisibility(View.VISIBLE);
            specialTopicContainer.setVisibility(View.GONE);
        }

        // Reapplied on every bind so a recycled view shows this article's read state, not the last
        // one's.
        updateTextColor(article.isClicked);
    }

    @Override
    public final void initView(@NonNull View view) {
        coverImage = (CircleImageView) view.findViewById(R.id.iv_pic);

        titleText = (TextView) view.findViewById(R.id.title_text);
        sourceText = (TextView) view.findViewById(R.id.source);
        publishTimeText = (TextView) view.findViewById(R.id.publish_time);

        listeningErrorContainer = view.findViewById(R.id.listening_error_container_layout);
        listeningNormalContainer = view.findViewById(R.id.listening_normal_container_layout);

        listeningErrorEarphone = (ImageView) view.findViewById(R.id.listening_error_earphone_view);
        listeningNormalEarphone = (ImageView) view.findViewById(R.id.listening_normal_earphone_view);
        listeningSizeText = (TextView) view.findViewById(R.id.listening_size_view);
        listeningDurationText = (TextView) view.findViewById(R.id.listening_duration_view);

        normalContainer = (ViewGroup) view.findViewById(R.id.rl);
        specialTopicContainer = (ViewGroup) view.findViewById(R.id.view_special_topic);
        specialTopicText = (TextView) view.findViewById(R.id.tv_special_topic);

        liveContainer = itemView.findViewById(R.id.live_container);
        liveStatusText = (TextView) itemView.findViewById(R.id.tv_live_status);

        // Only the badges get the listener here; itemView gets it in refresh.
        listeningErrorContainer.setOnClickListener(this);
        listeningNormalContainer.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        ListArticle article = (ListArticle) view.getTag();
        int id = view.getId();
        // A badge tap on an article not already playing starts playback, and then still falls
        // through to marking it read and navigating below.
        if ((id == R.id.listening_error_container_layout || id == R.id.listening_normal_container_layout)
                && !article.isAudioPlaying) {
            playAudio(article);
        }

        // Marks the model read and recolors at once, so the row looks read without waiting for a
        // rebind.
        article.isClicked = true;
        updateTextColor(true);

        SpecialCoverageVOBean specialCoverageVO = article.specialCoverageVO;
        // 如果不是特殊专题页
        if (specialCoverageVO != null && !TextUtils.isEmpty(specialCoverageVO.getId())
                && !(activity instanceof SpecialTopicActivity)) {
            SpecialTopicActivity.startWithArticleId(activity, specialCoverageVO.getId(), 20 == article.getType() ? null : article.id, getReportSource());
        } else if (22 == article.getType()) {
            YoutubeLiveActivity.start(activity, article.id);
        } else {
            openArticle(article);
        }

        // Extra event for type 20 rows with coverage; since 20 is not 22, the else branch below
        // also fires, so such a tap sends two events.
        if (20 == article.getType() && specialCoverageVO != null) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.fromType = channelId;
            builder.itemId = specialCoverageVO.getId();
            builder.sourceType = "8";
            builder.referrer = "headline_list";
            builder.action = "10";
            AnalyticsReporter.reportEvent(builder.build());
        }

        if (22 == article.getType()) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.fromType = channelId;
            builder.itemId = article.id;
            builder.progress = article.title;
            builder.sourceType = "9";
            builder.referrer = "headline_list";
            builder.action = "10";
            builder.title = getSpecialCoverageId(article);
            AnalyticsReporter.reportEvent(builder.build());
        } else {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.fromType = channelId;
            builder.itemId = article.id;
            builder.sourceType = "0";
            builder.referrer = "headline_list";
            builder.action = "10";
            // Audio articles are tagged with "listen"; others leave actionParam null.
            builder.actionParam = article.isAudio ? "listen" : null;
            builder.title = getSpecialCoverageId(article);
            AnalyticsReporter.reportEvent(builder.build());
        }
    }

    @Override
    protected final void openArticle(ListArticle article) {
        // The audio playlist is cached under the presenter's name before launch, and the same name
        // goes to the detail screen as play_list_name so both sides refer to one list.
        PlaylistCache.getInstance().putArticleList(presenter.getPlayListName(), presenter.getAudioArticleList());
        presenter.setClicked(article.id, true);
        logClickEvent(article.id);

        // Detail screen receives id, channel, like count, the whole article and the playlist name
        // as extras.
        Intent intent = new Intent(activity, NewsDetailActivity.class);
        intent.putExtra("key_news_id", article.id);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("key_like_number", article.likeNum);
        intent.putExtra("article", article);
        intent.putExtra("play_list_name", presenter.getPlayListName());
        activity.startActivity(intent);

        AnalyticsReporter.logEvent("news_clicked", "channel", channelId);
    }

    private void updateTextColor(boolean read) {
        // Read rows use blue_grey, unread rows white, for title, source and time alike.
        int color = App.instance.getResources().getColor(read ? R.color.blue_grey : R.color.white);
        titleText.setTextColor(color);
        sourceText.setTextColor(color);
        publishTimeText.setTextColor(color);
    }

    @Override
    protected final ReportEvent.ReportEventBuilder createExposureReport(ListArticle article) {
        // Branches mirror the click events but use action "01" and getReportSource() as referrer
        // instead of the fixed "headline_list".
        if (article.getType() == 20) {
            SpecialCoverageVOBean specialCoverageVO = article.specialCoverageVO;
            if (specialCoverageVO != null) {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = specialCoverageVO.getId();
                builder.progress = specialCoverageVO.getTitle();
                builder.action = "01";
                builder.referrer = getReportSource();
                builder.fromType = channelId;
                builder.sourceType = "8";
                builder.title = getSpecialCoverageId(article);
                return builder;
            }
        } else if (article.getType() == 22) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = article.id;
            builder.progress = article.title;
            builder.action = "01";
            builder.referrer = getReportSource();
            builder.fromType = channelId;
            builder.sourceType = "9";
            builder.title = getSpecialCoverageId(article);
            return builder;
        } else {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = article.id;
            builder.progress = article.title;
            builder.action = "01";
            builder.referrer = getReportSource();
            builder.fromType = channelId;
            builder.actionParam = article.isAudio ? "listen" : null;
            builder.sourceType = "0";
            builder.title = getSpecialCoverageId(article);
            return builder;
        }

        // Reached only for type 20 without a coverage object, so callers must handle a null
        // builder.
        return null;
    }

    @Override
    public final void bindPayloads(List payloads) {
    }
}
