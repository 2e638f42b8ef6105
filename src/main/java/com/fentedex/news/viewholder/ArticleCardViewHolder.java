/*
 * Binds a ListArticle to a feed card and turns taps on it into navigation, audio playback, follow
 * and like actions. The card has an author or source header, a title, a cover, like, comment and
 * share counts, a not-interested icon that opens a report screen, and an optional audio chip.
 * initView must run before refresh, because refresh and every bind helper write to the views it
 * looks up. refresh redraws the whole card and attaches new small listener objects; each captures
 * the current article and calls back into one of this holder's package-private handlers, while
 * bindPayloads redraws only the like, share or follow part. Like toggles reach the server through
 * one cancellable call, and a success is announced as a local broadcast; several actions also send
 * an analytics event tagged with the channel id.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.common.util.DensityUtils;
import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.follow.homepage.ArticleAuthorActivity;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.original.OriginalCommentPageActivity;
import com.fentedex.news.remoteconfig.ReaderModeConfig;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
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

public final class ArticleCardViewHolder extends ArticleViewHolder2<ListArticle> {

    // with author
    private View headerWithAuthorContainer;
    private View authorContainer;
    private CircleImageView authorIconView;
    private TextView authorNameView;
    private TextView updateTimeView;
    private FollowButton followButton;

    // without author
    private View headerWithoutAuthorContainer;
    private TextView updateTimeWithoutAuthorView;
    private TextView sourceOriginWithoutAuthorView;

    // title
    private TextView newsTitleView;
    // cover
    private ImageView newsCoverView;
    // actions
    LikeButton likeButton;
    private View likeContainer;
    private View commentContainer;
    private View shareContainer;
    private TextView likeTextView;
    private TextView commentTextView;
    private TextView shareTextView;
    private ImageView notInterestView;

    // audio error
    private View listeningErrorContainer;
    private ImageView listeningErrorEarphoneView;
    // audio
    private View listeningNormalContainer;
    private ImageView listeningNormalEarphoneView;
    private TextView listeningSizeView;
    private TextView listeningDurationView;

    /**
     * The like request still pending, if any; requestCircleLike cancels it before starting
     * another, so only the latest toggle is acted on.
     */
    private Call<CircleBaseResponse> circleLikeCall;
    /**
     * One-shot flag that onCommentClick sets before opening the article in reader mode;
     * createDetailIntent copies it into the next intent it builds and clears it, so later plain
     * taps open the article without it.
     */
    private boolean fromBigPictureComment;

    public ArticleCardViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public void initView(@NonNull View itemView) {
        // Every child view is looked up once here and the other methods assume these fields are
        // set; an id missing from the layout would leave its field null.
        headerWithAuthorContainer = itemView.findViewById(R.id.header_with_author_container);
        authorContainer = itemView.findViewById(R.id.author_container);
        authorIconView = (CircleImageView) itemView.findViewById(R.id.author_icon_view);
        authorNameView = (TextView) itemView.findViewById(R.id.author_name_view);
        updateTimeView = (TextView) itemView.findViewById(R.id.update_time_view);
        followButton = (FollowButton) itemView.findViewById(R.id.follow_button);

        headerWithoutAuthorContainer = itemView.findViewById(R.id.header_without_author_container);
        sourceOriginWithoutAuthorView = (TextView) itemView.findViewById(R.id.source_origin_without_author_view);
        updateTimeWithoutAuthorView = (TextView) itemView.findViewById(R.id.update_time_without_author_view);

        newsTitleView = (TextView) itemView.findViewById(R.id.news_title_view);
        newsCoverView = (ImageView) itemView.findViewById(R.id.news_cover_view);

        likeButton = itemView.findViewById(R.id.btn_like);
        likeContainer = itemView.findViewById(R.id.like_container);
        commentContainer = itemView.findViewById(R.id.comment_container);
        shareContainer = itemView.findViewById(R.id.share_container);
        likeTextView = (TextView) itemView.findViewById(R.id.tv_like);
        commentTextView = (TextView) itemView.findViewById(R.id.tv_comment);
        shareTextView = (TextView) itemView.findViewById(R.id.tv_share);
        notInterestView = (ImageView) itemView.findViewById(R.id.not_interest);

        listeningErrorContainer = itemView.findViewById(R.id.listening_error_container_layout);
        listeningNormalContainer = itemView.findViewById(R.id.listening_normal_container_layout);
        listeningErrorEarphoneView = itemView.findViewById(R.id.listening_error_earphone_view);
        listeningNormalEarphoneView = itemView.findViewById(R.id.listening_normal_earphone_view);
        listeningSizeView = itemView.findViewById(R.id.listening_size_view);
        listeningDurationView = itemView.findViewById(R.id.listening_duration_view);
    }

    @Override
    public void refresh() {
        // The bound item is read once; the listeners created below capture this article, so a
        // later tap acts on the item bound at this refresh.
        final ListArticle article = data;
        // header
        switch (article.sourceType) {
            // Source types 1 and 2 use the author header with avatar, name, time and follow
            // button; any other value uses the compact source header.
            case 1:
            case 2:
                headerWithAuthorContainer.setVisibility(View.VISIBLE);
                authorContainer.setOnClickListener(new AuthorClickListener2(this, article));
                headerWithoutAuthorContainer.setVisibility(View.GONE);
                // With no publisher or no author id the author header is hidden again, but
                // bindFollowState below still runs and hides the follow button for a null
                // publisher.
                if (article.publisher == null || TextUtils.isEmpty(article.publisher.authorId)) {
                    headerWithAuthorContainer.setVisibility(View.GONE);
                } else {
                    // Avatar choice: a logo URL is loaded with the default icon as placeholder and
                    // error image; without a logo, a generated avatar shows the name's first
                    // character (name "Daily" gives "D"); with neither, the default icon is shown.
                    if (TextUtils.isEmpty(article.publisher.authorLogo)) {
                        if (TextUtils.isEmpty(article.publisher.name)) {
                            authorIconView.setImageResource(R.drawable.ic_default);
                        } else {
                            authorIconView.setImageBitmap(ImageLoadUtils.createDefaultAvatar(App.getInstance(),
                                    article.publisher.name.substring(0, 1)));
                        }
                    } else {
                        authorIconView.setIsVip(article.publisher.isVip);
                        ImageLoadUtils.loadImage(
                                App.getInstance(),
                                article.publisher.authorLogo,
                                authorIconView,
                                R.drawable.ic_default,
                                R.drawable.ic_default);
                    }

                    if (!TextUtils.isEmpty(article.publisher.name)) {
                        authorNameView.setText(article.publisher.name);
                    } else {
                        // Set even when the name is empty so no text from an earlier bind stays on
                        // the card.
                        authorNameView.setText("");
                    }
                    updateTimeView.setText(TimeUtils2.formatRelativeTime(article.updateTime, false, true));
                }
                bindFollowState(article);
                break;
            default:
                headerWithAuthorContainer.setVisibility(View.GONE);
                headerWithoutAuthorContainer.setVisibility(View.VISIBLE);
                // The compact header never offers a follow button.
                followButton.setVisibility(View.GONE);
                updateTimeWithoutAuthorView.setText(" " + TimeUtils2.formatRelativeTime(article.updateTime, true, true));
                // The whole compact header is hidden when no author id is known, even though its
                // time text was already set above.
                if (article.publisher == null || TextUtils.isEmpty(article.publisher.authorId)) {
                    headerWithoutAuthorContainer.setVisibility(View.GONE);
                } else {
                    // Caps the source name at 120 dp, converted to pixels for this screen's
                    // density.
                    sourceOriginWithoutAuthorView.setMaxWidth(DensityUtils.dpToPx(sourceOriginWithoutAuthorView.getContext(), 120));
                    sourceOriginWithoutAuthorView.setText(article.publisher.name);
                }
                break;
        }

        // title
        String title = getDisplayTitle(article);
        newsTitleView.setText(buildSubTitle(article, title));

        // cover
        if (!CollectionUtils.isEmpty(article.imgUrls)) {
            // Only the first image URL is used; with no images the default drawable is set, which
            // also replaces a cover left from an earlier bind.
            ImageLoadUtils.loadImage(App.getInstance(), article.imgUrls.get(0),
                    newsCoverView, R.drawable.ic_default, R.drawable.ic_default);
        } else {
            newsCoverView.setImageResource(R.drawable.ic_default);
        }

        // bind actions
        likeButton.setLikeDrawable(AppCompatResources.getDrawable(App.getInstance(), R.drawable.ic_news_like_voted));
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(App.getInstance(), R.drawable.ic_news_like_bluey_grey));
        bindLikeState(article);
        // A new listener per bind keeps the analytics event tied to this article; liking sends the
        // request and an event, unliking sends only the request.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // requestCircleLike reads the holder's current data, not the article captured by
                // this listener.
                requestCircleLike(true);

                ReportEvent.ReportEventBuilder reportEventBuilder = new ReportEvent.ReportEventBuilder();
                reportEventBuilder.itemId = article.id;
                reportEventBuilder.fromType = channelId;//频道id
                reportEventBuilder.sourceType = "0";
                reportEventBuilder.action = "action_like";
                reportEventBuilder.referrer = "channel_list";
                reportEventBuilder.actionParam = "abstract";
                AnalyticsReporter.reportEvent(reportEventBuilder.build());
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                requestCircleLike(false);
            }
        });
        // Taps on the surrounding container are forwarded as a click on the like button, so both
        // areas toggle the like the same way.
        likeContainer.setOnClickListener(new LikeClickListener(this));

        // A positive count is shown through TextFormatter; zero or a negative count shows the
        // plain comment label instead.
        if (article.commentNum > 0) {
            commentTextView.setText(TextFormatter.formatCount(article.commentNum));
        } else {
            commentTextView.setText(R.string.comment);
        }
        // Each tap target gets a listener holding this holder and the article, which calls the
        // matching handler below.
        commentContainer.setOnClickListener(new CommentClickListener(this, article));

        bindShareCount(article);
        shareContainer.setOnClickListener(new ShareClickListener(this, article));
        notInterestView.setOnClickListener(new NotInterestClickListener(this, article));
        itemView.setOnClickListener(new ItemClickListener(this, article));

        // dim color
        setContentDimmed(article.isClicked);

        // 音频
        AudioVO audioVO = article.audioVO;
        // The audio chip appears only for audio articles that have audio metadata; both containers
        // carry the article as their tag.
        if (article.isAudio && audioVO != null) {
            listeningErrorContainer.setTag(article);
            listeningNormalContainer.setTag(article);
            // A size of zero or less, or no URL, selects the error chip; for example, size 0.0
            // with a valid URL still shows the error chip.
            if (audioVO.audioSize <= 0.0F || TextUtils.isEmpty(audioVO.audioUrl)) {
                listeningErrorContainer.setVisibility(View.VISIBLE);
                if (article.isAudioPlaying) {
                    listeningErrorEarphoneView.setImageResource(R.drawable.svg_listening_earphone_white);
                    listeningErrorContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                } else {
                    listeningNormalEarphoneView.setImageResource(R.drawable.svg_listening_earphone_black);
                    listeningNormalContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                }
                listeningNormalContainer.setVisibility(View.GONE);
            } else {
                // Playable audio: while this article is playing, the size text and earphone turn
                // white on a red background; otherwise dark text and a black earphone sit on
                // white.
                listeningNormalContainer.setVisibility(View.VISIBLE);
                listeningSizeView.setText(AudioUtils.formatFileSize(audioVO.audioSize));
                if (article.isAudioPlaying) {
                    listeningSizeView.setTextColor(Color.WHITE);
                    listeningNormalEarphoneView.setImageResource(R.drawable.svg_listening_earphone_white);
                    listeningNormalContainer.setBackgroundResource(R.drawable.shape_red_bg_15dp);
                } else {
                    listeningSizeView.setTextColor(listeningSizeView.getContext().getResources().getColor(R.color.charcoal_grey));
                    listeningNormalEarphoneView.setImageResource(R.drawable.svg_listening_earphone_black);
                    listeningNormalContainer.setBackgroundResource(R.drawable.shape_white_bg_15dp);
                }
                listeningErrorContainer.setVisibility(View.GONE);
            }
            // The duration is shown for either chip when it is positive and hidden otherwise.
            if (audioVO.audioTime > 0L) {
                listeningDurationView.setVisibility(View.VISIBLE);
                listeningDurationView.setText(AudioUtils.formatDuration(audioVO.audioTime));
            } else {
                listeningDurationView.setVisibility(View.GONE);
            }
        } else {
            // All audio views are hidden for non-audio items so a rebound card shows no chip from
            // its previous item.
            listeningErrorContainer.setVisibility(View.GONE);
            listeningNormalContainer.setVisibility(View.GONE);
            listeningDurationView.setVisibility(View.GONE);
        }
        // These listeners are attached even when both containers are hidden.
        listeningNormalContainer.setOnClickListener(new AudioClickListener(this, article));
        listeningErrorContainer.setOnClickListener(new AudioErrorClickListener(this, article));
    }

    /**
     * Opens the author page when an author id exists; otherwise the tap acts like a tap on the
     * card, opening the article and dimming its text.
     */
    final void onAuthorClick(ListArticle article) {
        if (article.publisher == null || TextUtils.isEmpty(article.publisher.authorId)) {
            openArticle(article);
            setContentDimmed(true);
        } else {
            ArticleAuthorActivity.start(activity, article.publisher.authorId);
        }
    }

    final void onCommentClick(ListArticle article) {
        // Starts from the remote reader-mode setting, and the checks below override it in order:
        // an audio article forces reader mode, then a sensitive publisher name or a sensitive host
        // in originUrl forces the comment page. For example, a non-audio article whose origin host
        // is listed as sensitive opens the comment page even when reader mode is on.
        boolean readerMode = ReaderModeConfig.isReaderMode();
        try {
            // audio articles always open the article page
            if (article.isAudio) {
                readerMode = true;
            } else if (article.publisher != null && RemoteConfigManager.isSensitivePublisher(article.publisher.name)) {
                readerMode = false;
            } else if (article.originUrl != null) {
                Uri originUri = Uri.parse(article.originUrl);
                if (originUri != null && RemoteConfigManager.isSensitivePublisher(originUri.getHost())) {
                    readerMode = false;
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or the config checks is only printed; readerMode keeps
            // whatever value it held when the exception was thrown.
            e.printStackTrace();
        }

        if (readerMode) {
            // Set before openArticle so the next detail intent from createDetailIntent carries it.
            fromBigPictureComment = true;
            openArticle(article);
        } else {
            // The last argument is true when the article has no comments yet.
            OriginalCommentPageActivity.start(activity, article, article.commentNum == 0);
        }

        ReportEvent.ReportEventBuilder reportEventBuilder = new ReportEvent.ReportEventBuilder();
        reportEventBuilder.itemId = article.id;
        reportEventBuilder.fromType = channelId;//频道id
        reportEventBuilder.sourceType = "0";
        reportEventBuilder.action = "action_comment";
        reportEventBuilder.referrer = "channel_list";
        reportEventBuilder.actionParam = "abstract";
        AnalyticsReporter.reportEvent(reportEventBuilder.build());
    }

    /**
     * The share dialog is shown only when the fragment still has a FragmentManager, but the share
     * event is reported in either case.
     */
    final void onShareClick(ListArticle article) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm != null) {
            ShareUtils.showArticleShareDialog(fm, article, ShareUtils.getArticleUrl(article));
        }

        ReportEvent.ReportEventBuilder reportEventBuilder = new ReportEvent.ReportEventBuilder();
        reportEventBuilder.itemId = article.id;
        reportEventBuilder.fromType = channelId;//频道id
        reportEventBuilder.sourceType = "0";
        reportEventBuilder.action = "22";
        reportEventBuilder.referrer = "channel_list";
        reportEventBuilder.actionParam = "abstract";
        AnalyticsReporter.reportEvent(reportEventBuilder.build());
    }

    /**
     * Opens the report screen for this article and channel, then reports the event.
     */
    final void onReportClick(ListArticle article) {
        //点击不感兴趣，跳出举报界面
        ReportActivity.start(activity, article.id, 0, channelId, false);

        ReportEvent.ReportEventBuilder reportEventBuilder = new ReportEvent.ReportEventBuilder();
        reportEventBuilder.itemId = article.id;
        reportEventBuilder.fromType = channelId;//频道id
        reportEventBuilder.sourceType = "0";
        reportEventBuilder.action = "02";
        reportEventBuilder.referrer = "channel_list";
        reportEventBuilder.actionParam = "abstract";
        AnalyticsReporter.reportEvent(reportEventBuilder.build());
    }

    /**
     * Dims the text right away instead of waiting for the next bind.
     */
    final void onItemClick(ListArticle article) {
        openArticle(article);
        setContentDimmed(true);
    }

    /**
     * Starts playback only when this article is not already playing, then opens the article in
     * both cases, so a tap on a playing chip just opens the article.
     */
    final void onAudioClick(ListArticle article) {
        if (!article.isAudioPlaying) {
            playAudio(article);
        }
        openArticle(article);
    }

    /**
     * Takes the same steps as onAudioClick, for taps on the error chip.
     */
    final void onAudioErrorClick(ListArticle article) {
        if (!article.isAudioPlaying) {
            playAudio(article);
        }
        openArticle(article);
    }

    @Override
    public void bindPayloads(List<Object> payloads) {
        // With no payloads the whole card is redrawn.
        if (CollectionUtils.isEmpty(payloads)) {
            refresh();
            return;
        }
        // Only the first payload is read, and it must be a String: "like", "share" and "follow"
        // redraw just that part, and any other string changes nothing.
        String type = (String) payloads.get(0);
        switch (type) {
            case "like":
                bindLikeState(data);
                break;
            case "share":
                bindShareCount(data);
                break;
            case "follow":
                bindFollowState(data);
                break;
            default:
                break;
        }
    }

    @Override
    protected ReportEvent.ReportEventBuilder createExposureReport(ListArticle article) {
        // Builds the impression event for this card and returns the builder, not a built event;
        // progress carries the article title and title carries the special coverage id.
        ReportEvent.ReportEventBuilder reportEventBuilder = new ReportEvent.ReportEventBuilder();
        reportEventBuilder.itemId = article.id;
        reportEventBuilder.progress = article.title;
        reportEventBuilder.action = "01";
        reportEventBuilder.referrer = getReportSource();
        reportEventBuilder.fromType = channelId;
        reportEventBuilder.actionParam = "abstract";
        reportEventBuilder.sourceType = "0";
        reportEventBuilder.title = getSpecialCoverageId(article);
        return reportEventBuilder;
    }

    @Override
    protected Intent createDetailIntent(ListArticle article) {
        // Adds the comment flag to the base intent and resets it, so only the intent built right
        // after a reader-mode comment tap has it true.
        Intent intent = super.createDetailIntent(article);
        intent.putExtra("is_from_big_picture_comment", fromBigPictureComment);
        fromBigPictureComment = false;
        return intent;
    }

    /**
     * Hides the follow button when there is no publisher or it cannot be followed. A followed
     * publisher makes a tap open the author page, while an unfollowed one gets a follow listener
     * that calls loadFeedAudioList.
     */
    private void bindFollowState(final ListArticle article) {
        if (article.publisher == null || !article.publisher.canFollow) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            if (article.publisher.isFollow) {
                followButton.setFollowed(true);
                followButton.setOnClickListener(new FollowAuthorClickListener(this, article));
            } else {
                followButton.setFollowed(false);
                followButton.setFollowListener(new FollowButtonListener(this, article));
            }
        }
    }

    /**
     * Does nothing when there is no publisher.
     */
    final void onAuthorPageOpen(ListArticle article) {
        if (article.publisher != null) {
            ArticleAuthorActivity.start(activity, article.publisher.authorId);
        }
    }

    /**
     * Toggles following of the article's publisher through FollowManager with no completion
     * callback, then reports a follow event carrying the author id. It dereferences the publisher
     * without a check, which holds when it is reached through FollowButtonListener, because
     * bindFollowState attaches that listener only for a non-null publisher.
     */
    final void loadFeedAudioList(ListArticle article) {
        FollowLabelData followLabelData = new FollowLabelData();
        followLabelData.id = article.publisher.authorId;
        followLabelData.name = article.publisher.name;
        followLabelData.displayName = article.publisher.name;
        followLabelData.logo = article.publisher.authorLogo;
        followLabelData.followType = article.publisher.type;
        FollowManager.getInstance().toggleFollow(followLabelData, null);

        ReportEvent.ReportEventBuilder reportEventBuilder = new ReportEvent.ReportEventBuilder();
        reportEventBuilder.itemId = article.id;
        reportEventBuilder.fromType = channelId;//频道id
        reportEventBuilder.sourceType = "0";
        reportEventBuilder.action = "follow";
        reportEventBuilder.referrer = "channel_list";
        reportEventBuilder.actionParam = article.publisher.authorId;
        AnalyticsReporter.reportEvent(reportEventBuilder.build());
    }

    private void bindLikeState(ListArticle article) {
        // Liked only when like equals "1"; null or any other value shows the button as unliked.
        likeButton.setLiked("1".equals(article.like));
        // Unlike the comment and share counts, a positive like count is shown as its plain decimal
        // value; zero shows the like label.
        if (article.likeNum > 0) {
            likeTextView.setText(String.valueOf(article.likeNum));
        } else {
            likeTextView.setText(R.string.like);
        }
    }

    private void bindShareCount(ListArticle article) {
        if (article.shareNum > 0) {
            shareTextView.setText(TextFormatter.formatCount(article.shareNum));
        } else {
            shareTextView.setText(R.string.share);
        }
    }

    /**
     * Clicked items get alpha 0.6 and others full opacity; both header variants and the title
     * change, while the cover and action row stay as they are.
     */
    private void setContentDimmed(boolean dimmed) {
        final float alpha = dimmed ? 0.6F : 1;
        authorIconView.setAlpha(alpha);
        authorNameView.setAlpha(alpha);
        updateTimeView.setAlpha(alpha);

        sourceOriginWithoutAuthorView.setAlpha(alpha);
        updateTimeWithoutAuthorView.setAlpha(alpha);

        newsTitleView.setAlpha(alpha);
    }

    /**
     * Sends a like or unlike for data.topicId and returns early when nothing is bound. Any earlier
     * pending call is cancelled first, so only the latest toggle can lead to a broadcast.
     */
    private void requestCircleLike(final boolean iLike) {
        if (data == null) {
            return;
        }
        if (circleLikeCall != null) {
            circleLikeCall.cancel();
        }
        final ListArticle article = data;
        circleLikeCall = ApiFactory.createService(ApiService.class)
                .circleLike(data.topicId, null, iLike ? "1" : "0");
        circleLikeCall.enqueue(new Callback<CircleBaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<CircleBaseResponse> call, @NonNull Response<CircleBaseResponse> response) {
                // Drops the result when the activity is gone or finishing, or when the call was
                // cancelled by a newer toggle.
                if (activity == null || activity.isFinishing() || call.isCanceled()) {
                    return;
                }

                // Only a successful HTTP response whose body result is 100 sends the broadcast;
                // any other response and any failure change nothing beyond the button state the
                // user set.
                if (response.isSuccessful() && response.body() != null && response.body().result == 100) {
                    Intent intent = new Intent();
                    intent.setAction("action_like_status");
                    // The id is of the item bound when the request was made, even if the
                    // holder was rebound meanwhile.
                    intent.putExtra("key_article_id", article.id);
                    intent.putExtra("key_like_status", iLike);
                    intent.putExtra("key_is_from_bottom", false);
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CircleBaseResponse> call, @NonNull Throwable t) {
                // ignore
            }
        });
    }
}
