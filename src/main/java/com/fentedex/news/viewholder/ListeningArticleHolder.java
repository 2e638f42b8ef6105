/*
 * Binds an audio ListArticle to a feed row with a publisher header, a follow button, a like,
 * comment and share bar, and a preview with a listening button. initView caches the views, routes
 * the clickable children to onClick and connects the like button to postLikeStatus. refresh fills
 * every part, while bindPayloads redraws only the part named by the first payload string. Like and
 * follow taps start network requests, and their callbacks write the result back into the article
 * and the buttons; a successful like is also broadcast locally with the article id and its new
 * state. Click and subscribe actions are reported through AnalyticsReporter with sourceType "6".
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.ArticleSource;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;
import com.fentedex.news.listening.activity.PodcastDetailActivity;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.google.android.gms.common.util.CollectionUtils;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.transsnet.news.more.common.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ListeningArticleHolder extends ArticleViewHolder2<ListArticle> implements View.OnClickListener, FollowButton.OnFollowClickListener {
    private View labelView;
    private CircleImageView logoView;
    private ViewGroup authorView;
    private TextView titleView;
    private TextView nameView;
    private TextView timeView;
    private FollowButton followButton;
    LikeButton likeButton;
    private AppCompatImageView notInterestIcon;
    private AppCompatImageView commentIcon;
    private TextView commentText;
    private TextView likeText;
    private AppCompatImageView shareIcon;
    private TextView shareText;
    private CircleImageView previewImage;
    private View listenLogoBg;
    private AppCompatImageView listenLogo;
    private TextView durationText;
    private TextView playNumText;
    private AppCompatImageView playNumIcon;

    public ListeningArticleHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public void initView(@NonNull View itemView) {
        labelView = itemView.findViewById(R.id.ll_label);
        logoView = itemView.findViewById(R.id.iv_logo);
        authorView = itemView.findViewById(R.id.view_group_author);
        titleView = itemView.findViewById(R.id.tv_title);
        nameView = itemView.findViewById(R.id.tv_name);
        timeView = itemView.findViewById(R.id.tv_time);
        followButton = itemView.findViewById(R.id.fb_follow);
        likeButton = itemView.findViewById(R.id.btn_like);
        notInterestIcon = itemView.findViewById(R.id.not_interest);
        commentIcon = itemView.findViewById(R.id.iv_comment);
        shareIcon = itemView.findViewById(R.id.iv_share);
        likeText = itemView.findViewById(R.id.tv_like);
        commentText = itemView.findViewById(R.id.tv_comment);
        shareText = itemView.findViewById(R.id.tv_share);
        previewImage = itemView.findViewById(R.id.iv_preview);
        listenLogoBg = itemView.findViewById(R.id.listen_logo_bg);
        listenLogo = itemView.findViewById(R.id.listen_logo);
        durationText = itemView.findViewById(R.id.tv_duration);
        playNumText = itemView.findViewById(R.id.tv_play_num);
        playNumIcon = itemView.findViewById(R.id.iv_play_num);

        // The like icons and the follow texts are set once here, so refresh and bindPayloads only
        // need to set the state.
        likeButton.setLikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_voted));
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_bluey_grey));
        followButton.setButtonTexts(App.instance.getString(R.string.btn_subscribed), App.instance.getString(R.string.btn_subscribe));


        logoView.setOnClickListener(this);
        authorView.setOnClickListener(this);
        // The like text goes through onClick, which forwards the tap to likeButton; the button
        // itself reports through OnLikeListener instead.
        likeText.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        commentText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        notInterestIcon.setOnClickListener(this);
        // The row and the listening button have no case in onClick, so both fall to the default
        // branch and open the content.
        this.itemView.setOnClickListener(this);
        listenLogoBg.setOnClickListener(this);
        // The follow button reports through onFollowClick, not onClick.
        followButton.setFollowListener(this);

        // By the time these callbacks run, the button already shows the new state, so
        // postLikeStatus only needs to revert it with setLiked(!like) when the request fails.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton button) {
                postLikeStatus(true);
            }

            @Override
            public void unLiked(LikeButton button) {
                postLikeStatus(false);
            }
        });
    }

    // 提交点赞状态，失败时恢复按钮状态
    private void postLikeStatus(final boolean like) {
        // The article is captured now because the holder may be rebound to another row before the
        // request returns. The response then updates this article; the shared likeButton is touched
        // only while the holder still shows it.
        final ListArticle article = data;
        // With no bound article, nothing is sent.
        if (article != null) {
            ApiService apiService = ApiFactory.createService(ApiService.class);
            // The request is keyed by topicId and sends "1" to like or "0" to unlike.
            apiService.circleLike(article.topicId, null, like ? "1" : "0").enqueue(new Callback<CircleBaseResponse>() {
                @Override
                public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                    // A cancelled call changes nothing, not even the button.
                    if (call.isCanceled()) {
                        return;
                    }
                    // Success needs an HTTP success, a body, and the body's own success flag; for
                    // example, an HTTP 200 whose body reports failure counts as a failure and
                    // reverts the button.
                    boolean success = response.isSuccessful() && response.body() != null && response.body().isSuccessful();
                    if (success) {
                        // The new state is stored on the captured article even if the row moved
                        // on, so a later rebind shows it.
                        article.like = like ? "1" : "0";
                        if (article == data) {
                            updateLikeState(article);
                        }
                        // Other screens listening for "action_like_status" receive the article id
                        // and the like state as a boolean, with key_is_from_bottom set to false.
                        Intent likeIntent = new Intent();
                        likeIntent.setAction("action_like_status");
                        likeIntent.putExtra("key_article_id", article.id);
                        likeIntent.putExtra("key_like_status", "1".equals(article.like));
                        likeIntent.putExtra("key_is_from_bottom", false);
                        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(likeIntent);
                    } else if (article == data) {
                        // A rejected request reverts the button only while it still shows this
                        // article.
                        likeButton.setLiked(!like);
                    }
                }

                @Override
                public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                    if (call.isCanceled() || article != data) {
                        return;
                    }
                    likeButton.setLiked(!like);
                }
            });
        }
    }

    @Override
    public void refresh() {
        if (data == null) {
            return;
        }
        // Missing fields are filled from audioVO on the bound article before the header and title
        // read them.
        if (TextUtils.isEmpty(data.id) || TextUtils.isEmpty(data.title)) {
            AudioUtils.fillArticle(data.audioVO, data);
        }
        //设置作者信息。
        ListArticle listArticle = data;
        if (listArticle != null) {
            ArticleSource publisher = listArticle.publisher;
            // The header is shown when the publisher has any one of authorId, name, logo or
            // authorLogo; with only logo set, it still appears, showing the default avatar,
            // because only authorLogo is loaded.
            if (publisher != null && (!TextUtils.isEmpty(publisher.authorId) || !TextUtils.isEmpty(publisher.name)
                    || !TextUtils.isEmpty(publisher.logo) || !TextUtils.isEmpty(publisher.authorLogo))) {
                labelView.setVisibility(View.VISIBLE);
                nameView.setText(listArticle.publisher.name);

                // The VIP flag is set only when an authorLogo is present.
                if (!TextUtils.isEmpty(listArticle.publisher.authorLogo)) {
                    logoView.setIsVip(listArticle.publisher.isVip);
                    ImageLoadUtils.loadImage(logoView.getContext(), listArticle.publisher.authorLogo, logoView,
                            R.drawable.ic_default, R.drawable.ic_default);
                } else {
                    logoView.setImageResource(R.drawable.ic_default);
                }
                timeView.setText(TimeUtils2.formatRelativeTime(listArticle.updateTime, false, true));
            } else {
                // When the header is hidden, its name, avatar and time are left as they were.
                labelView.setVisibility(View.GONE);

            }
        }
        //设置订阅信息
        loadFeedAudioList(listArticle);
        if (listArticle != null) {
            // A null title becomes "", and the title view is hidden only when the text finally set
            // is empty, which buildSubTitle can change outside the follow channel.
            String displayTitle = listArticle.title == null ? "" : listArticle.title;
            titleView.setText("follow".equals(channelId) ? displayTitle : buildSubTitle(listArticle, displayTitle));
            if (TextUtils.isEmpty(titleView.getText())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }
            // onClick marks the article clicked, so the grey title persists across rebinds.
            if (listArticle.isClicked) {
                titleView.setTextColor(Color.parseColor("#9ca0ab"));
            } else {
                titleView.setTextColor(Color.parseColor("#1b1e25"));
            }
        }
        // 设置点赞评论分享
        updateLikeState(listArticle);
        //设置评论状态
        if (listArticle != null) {
            // 为0时显示"评论"而不是0
            if (listArticle.commentNum <= 0) {
                this.commentText.setText(R.string.comment);
            } else {
                // Counts above zero go through TextFormatter.formatCount.
                this.commentText.setText(TextFormatter.formatCount(listArticle.commentNum));
            }
        }
        updateShareState(listArticle);
        // This dereferences listArticle without a check, relying on the data check at the top of
        // refresh; only the first image URL is used.
        if (!CollectionUtils.isEmpty(listArticle.imgUrls)) {
            ImageLoadUtils.loadImage(App.getInstance(), listArticle.imgUrls.get(0), previewImage,
                    R.drawable.ic_default,
                    R.drawable.ic_default);
        } else {
            previewImage.setImageResource(R.drawable.ic_default);
        }
        AudioVO audioVO = listArticle.audioVO;
        // Without audioVO, the listening button, duration and play count are left unchanged.
        if (audioVO != null) {
            if (listArticle.isAudioPlaying) {
                listenLogo.setImageResource(R.drawable.svg_listening_earphone_white);
                listenLogoBg.setBackgroundResource(R.drawable.shape_red_bg_15dp);
            } else {
                listenLogo.setImageResource(R.drawable.svg_listening_earphone_black);
                listenLogoBg.setBackgroundResource(R.drawable.shape_white_bg_15dp);
            }
            durationText.setText(AudioUtils.formatDuration(audioVO.audioTime));
            playNumText.setText(TextFormatter.formatCount(audioVO.viewNum));
            // INVISIBLE rather than GONE keeps the space, so a zero play count does not shift the
            // layout.
            playNumText.setVisibility(audioVO.viewNum > 0 ? View.VISIBLE : View.INVISIBLE);
            playNumIcon.setVisibility(audioVO.viewNum > 0 ? View.VISIBLE : View.INVISIBLE);
        }

    }

    @Override
    public void bindPayloads(List<Object> payloads) {
        // An empty or null payload list means a full redraw.
        if (CollectionUtils.isEmpty(payloads)) {
            refresh();
            return;
        }
        // Only the first payload is read, and it must be a String.
        String payload = (String) payloads.get(0);
        switch (payload) {
            case "like":
                updateLikeState(data);
                break;
            case "share":
                updateShareState(data);
                break;
            // The follow payload only re-evaluates the follow button's visibility and state.
            case "follow":
                loadFeedAudioList(data);
                break;
            // An unknown payload redraws nothing.
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        ListArticle listArticle = data;
        if (listArticle == null) {
            return;
        }
        switch (v.getId()) {
            // 评论
            case R.id.iv_comment:
            case R.id.tv_comment:
                PodcastDetailActivity.launchComments(activity, listArticle.id);
                break;
            // 作者
            case R.id.iv_logo:
            case R.id.view_group_author:
                // The author page opens only when a publisher is present.
                if (data.publisher != null) {
                    PodcastAuthorActivity.start(activity, data.publisher.authorId);
                }
                break;
            // 分享
            case R.id.iv_share:
            case R.id.tv_share:
                // Sharing needs an attached fragment manager; the link is built from the article
                // id plus the current language and country codes, with a trailing newline.
                if (fragment != null && fragment.getFragmentManager() != null) {
                    String url = "https://www.podcast-share.example/audio_detail/" + data.id + String.format("?lang=%s&country=%s", CountryManager.getLanguageCode(), CountryManager.getCountryCode()) + "\n";
                    ShareUtils.showArticleShareDialog(fragment.getFragmentManager(), data, url);
                }
                break;
            // 不感兴趣
            case R.id.not_interest:
                ReportActivity.start(activity, data.id, data.contentType, channelId, false);
                break;
            // 喜欢
            case R.id.tv_like:
                // Calling likeButton.onClick toggles the button and fires liked or unLiked, just
                // as a direct tap on it would.
                likeButton.onClick(likeButton);
                break;
            // 点击整个item
            default:
                // This covers the row and the listening button, and marks the article clicked
                // before navigating.
                listArticle.isClicked = true;
                titleView.setTextColor(v.getResources().getColor(com.transsnet.news.more.common.R.color.blue_grey));
                // An article that belongs to a topic opens the topic screen, except inside
                // SpecialTopicActivity, where the podcast detail opens in place.
                if (data.specialCoverageVO != null && !TextUtils.isEmpty(data.specialCoverageVO.getId())) {
                    if (!(activity instanceof SpecialTopicActivity) ) {//不是在专题中才跳转
                        SpecialTopicActivity.startWithArticle(activity, data.specialCoverageVO.getId(), data, getReportSource());
                    } else {
                        PodcastDetailActivity.launchInPlace(activity, listArticle.id);
                    }
                } else {
                    PodcastDetailActivity.launchInPlace(activity, listArticle.id);
                }

                // Click report: action "10", with the progress taken from getProgress.
                ReportEvent.ReportEventBuilder builder2 = new ReportEvent.ReportEventBuilder();

                builder2.fromType = channelId;
                builder2.itemId = (listArticle.id);
                builder2.sourceType = "6";
                builder2.action = "10";
                builder2.referrer = getReportSource();
                builder2.progress = getProgress(listArticle);
                AnalyticsReporter.reportEvent(builder2.build());
                break;

        }
    }

    @Override
    public void onFollowClick(FollowButton button) {
        ListArticle listArticle = data;
        if (listArticle == null) return;
        // Nothing happens unless the publisher has an authorId.
        if (listArticle.publisher != null && !TextUtils.isEmpty(listArticle.publisher.authorId)) {
            // An author who is already followed is not unfollowed here; the button stays followed
            // and the author page opens, with no request and no report.
            if (listArticle.publisher.isFollow) {
                followButton.setFollowed(true);
                PodcastAuthorActivity.start(activity, listArticle.publisher.authorId);
                return;
            }
            // The follow request carries the author's id, name and avatar, with followType
            // "Audio".
            FollowLabelData followLabelData = new FollowLabelData();
            followLabelData.id = listArticle.publisher.authorId;
            followLabelData.isFollowed = listArticle.publisher.isFollow;
            followLabelData.name = listArticle.publisher.name;
            followLabelData.displayName = listArticle.publisher.name;
            followLabelData.logo = listArticle.publisher.authorLogo;
            followLabelData.followType = "Audio";
            FollowManager.getInstance().toggleFollow(followLabelData, new FollowManager.FollowCallback() {
                @Override
                public void onSuccess(boolean isFollow) {
                    // The result is stored on the article's publisher, so a later rebind or a
                    // "follow" payload shows it.
                    listArticle.publisher.isFollow = isFollow;
                    followButton.setFollowed(listArticle.publisher.isFollow);
                }

                @Override
                public void onFailure() {
                    // On failure, the button is reset to the state stored on the publisher.
                    followButton.setFollowed(listArticle.publisher.isFollow);
                }
            });
            // The subscribe report is sent as soon as the request starts, without waiting for its
            // result.
            ReportEvent.ReportEventBuilder builder2 = new ReportEvent.ReportEventBuilder();

            builder2.fromType = channelId;
            builder2.itemId = (followLabelData.id);
            builder2.sourceType = "6";
            builder2.action = "subscribe";
            builder2.referrer = getReportSource();
            AnalyticsReporter.reportEvent(builder2.build());
        }
    }

    private void loadFeedAudioList(ListArticle listArticle) {
        if (listArticle == null) return;
        // The button is shown only for a followable publisher that has an authorId; otherwise it
        // is removed from the layout.
        if (listArticle.publisher != null && listArticle.publisher.canFollow && !TextUtils.isEmpty(listArticle.publisher.authorId)) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setFollowed(listArticle.publisher.isFollow);
        } else {
            followButton.setVisibility(View.GONE);
        }
    }

    void updateLikeState(ListArticle listArticle) {
        if (listArticle == null) {
            return;
        }
        // Only "1" counts as liked; any other value, including null, shows the unliked state.
        likeButton.setLiked("1".equals(listArticle.like));
        // A like count of zero or less shows the label text instead of a number.
        if (listArticle.likeNum <= 0) {
            likeText.setText(R.string.like);
        } else {
            likeText.setText(TextFormatter.formatCount(listArticle.likeNum));
        }
    }

    private void updateShareState(ListArticle listArticle) {
        if (listArticle == null) {
            return;
        }
        // A share count of zero or less shows the label text instead of a number.
        if (listArticle.shareNum <= 0) {
            shareText.setText(R.string.share);
        } else {
            shareText.setText(TextFormatter.formatCount(listArticle.shareNum));
        }
    }

    @Override
    protected ReportEvent.ReportEventBuilder createExposureReport(ListArticle listArticle) {
        // This fills from audioVO only when the id is empty.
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
