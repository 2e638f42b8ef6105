/*
 * Binds the first video of a feed item into a card with author details, cover preview, like,
 * comment, share, follow and not-interest controls, and sends analytics events for exposure,
 * clicks, comments, shares, likes and follows. initView looks up the views once. refresh reports
 * an exposure, fills the views and installs listeners that capture the video bound at that time.
 * bindPayloads redraws only the like, comment, share or follow part when a payload names it, and
 * otherwise calls refresh. Likes go to the network through requestLike, which compares the adapter
 * position stored in the like button's tag before touching the view, and then broadcasts the new
 * state locally.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.follow.homepage.VideoAuthorActivity;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
import com.fentedex.news.util2.BitmapBlur;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.video.ui.RelatedVideoActivity;
import com.fentedex.news.video.ui.VideoDetailActivity;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.util.CollectionUtils;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.news.player.widget.BaseVideoView;
import com.transsnet.news.more.common.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VideoCardViewHolder extends ArticleViewHolder2<ListArticle> implements View.OnClickListener {

    /**
     * Label strip, used only in the follow channel; it shares child ids with the author row below.
     */
    private View labelLayout;
    CircleImageView authorAvatar;
    TextView authorLabelName;

    private View nameLabelLayout;
    CircleImageView avatar;
    LinearLayout authorGroup;
    TextView authorName;
    TextView publishTime;
    FollowButton followButton;

    TextView title;
    CardView card;
    BaseVideoView playView;
    AppCompatImageView previewImage;
    AppCompatImageView shadow;
    AppCompatImageView playIcon;
    TextView duration;

    TextView topicName;

    FrameLayout likeContainer;
    TextView likeText;
    LikeButton likeButton;
    LinearLayout commentContainer;
    AppCompatImageView commentIcon;
    TextView commentText;

    LinearLayout shareContainer;
    AppCompatImageView shareIcon;
    TextView shareText;


    AppCompatImageView notInterestIcon;

    public VideoCardViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void initView(@NonNull View itemView) {
        labelLayout = itemView.findViewById(R.id.ll_label);
        // Lookups run inside labelLayout and nameLabelLayout because both contain iv_logo and
        // tv_name; a lookup on itemView alone would return the same views for both.
        authorAvatar = labelLayout.findViewById(R.id.iv_logo);
        authorLabelName = labelLayout.findViewById(R.id.tv_name);

        nameLabelLayout = itemView.findViewById(R.id.ll_name_label);
        avatar = nameLabelLayout.findViewById(R.id.iv_logo);
        authorGroup = nameLabelLayout.findViewById(R.id.view_group_author);
        authorName = nameLabelLayout.findViewById(R.id.tv_name);
        publishTime = nameLabelLayout.findViewById(R.id.tv_time);
        followButton = nameLabelLayout.findViewById(R.id.fb_follow);

        title = itemView.findViewById(com.facebook.R.id.title);
        card = itemView.findViewById(R.id.card);
        playView = (BaseVideoView) this.itemView.findViewById(R.id.playView);
        previewImage = itemView.findViewById(R.id.preview_img);
        shadow = itemView.findViewById(R.id.shadow);
        playIcon = itemView.findViewById(R.id.preview_play);
        duration = itemView.findViewById(R.id.preview_duration);

        topicName = itemView.findViewById(R.id.topic_name);

        likeContainer = itemView.findViewById(R.id.like_container);
        likeText = itemView.findViewById(R.id.tv_like);
        likeButton = itemView.findViewById(R.id.btn_like);
        commentContainer = itemView.findViewById(R.id.comment_container);
        commentIcon = itemView.findViewById(R.id.iv_comment);
        commentText = itemView.findViewById(R.id.tv_comment);

        shareContainer = itemView.findViewById(R.id.share_container);
        shareIcon = itemView.findViewById(R.id.iv_share);
        shareText = itemView.findViewById(R.id.tv_share);

        notInterestIcon = itemView.findViewById(R.id.not_interest);

        // init LikeButton
        likeButton.setLikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_voted));
        // Drawables for both like states are set once here, so later binds only switch the liked
        // flag.
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_bluey_grey));

        // The player view starts hidden; refresh fills only the preview image.
        playView.setVisibility(View.GONE);
    }

    @Override
    protected final ReportEvent.ReportEventBuilder createExposureReport(ListArticle item) {
        // The item id is the first video's id, or an empty string when there is no video; progress
        // carries the item title and title carries the special-coverage id.
        String id = item.videos != null && item.videos.size() > 0 ? item.videos.get(0).id : "";
        ReportEvent.ReportEventBuilder eventBuilder = new ReportEvent.ReportEventBuilder();
        eventBuilder.itemId = id;
        eventBuilder.progress = item.title;
        eventBuilder.action = "01";
        eventBuilder.referrer = getReportSource();
        eventBuilder.fromType = channelId;
        eventBuilder.title = getSpecialCoverageId(item);
        eventBuilder.sourceType = "1";
        return eventBuilder;
    }

    @Override
    public final void refresh() {
        // A null or empty list is skipped, and a null first video leaves the previous bind's
        // views in place.
        if (data.videos == null || data.videos.isEmpty()) {
            return;
        }
        // Only the first video is shown; the listeners below capture it, so a tap acts on the
        // video bound by this refresh.
        final ListVideo video = data.videos.get(0);
        if (video == null) {
            return;
        }
        // 曝光上报
        ReportEvent.ReportEventBuilder showEvent = new ReportEvent.ReportEventBuilder();
        // An exposure event with action "01" is sent on every refresh, including the one
        // bindPayloads triggers for an empty payload list.
        showEvent.fromType = channelId;
        showEvent.itemId = video.id;
        showEvent.sourceType = "1";
        showEvent.referrer = getReportSource();
        showEvent.action = "01";
        showEvent.title = getSpecialCoverageId(data);
        AnalyticsReporter.reportEvent(showEvent.build());

        // The strip is filled only in the follow channel and only when the item has follow labels;
        // the first cached label gives its name and logo.
        if ("follow".equals(channelId)) {
            if (data.follows != null && data.follows.size() > 0) {
                labelLayout.setVisibility(View.VISIBLE);
                FollowLabelData followLabel = FollowLabelHelper.findFirstCachedLabel(data.follows);
                authorLabelName.setText(followLabel.name);
                FollowManager.getInstance();
                FollowManager.loadLogoOrPlaceholder(authorAvatar, followLabel, R.drawable.ic_ico_label_2);
            }
        }

        if (video.publisher != null) {
            avatar.setIsVip(video.publisher.isVip);
            // The author logo is preferred, with publisher.logo as the fallback when it is empty.
            String logo = TextUtils.isEmpty(video.publisher.authorLogo)? video.publisher.logo : video.publisher.authorLogo;
            ImageLoadUtils.loadImage(avatar.getContext(), logo, avatar, R.drawable.ic_default, R.drawable.ic_default);
            authorName.setText(video.publisher.name);
            nameLabelLayout.setVisibility(View.VISIBLE);
        } else {
            nameLabelLayout.setVisibility(View.GONE);
        }

        // A new listener is set on each refresh, so the click report with action "10" and the
        // screen opened always use the current video.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击上报
                ReportEvent.ReportEventBuilder clickEvent = new ReportEvent.ReportEventBuilder();
                clickEvent.fromType = channelId;
                clickEvent.itemId = video.id;
                clickEvent.sourceType = "1";
                clickEvent.referrer = getReportSource();
                clickEvent.action = "10";
                clickEvent.title = getSpecialCoverageId(data);
                AnalyticsReporter.reportEvent(clickEvent.build());
                // Items with a special-coverage id open the special-topic screen unless the
                // current activity is already a SpecialTopicActivity; every other case opens the
                // related-video screen.
                if (data != null && data.specialCoverageVO != null
                        && !TextUtils.isEmpty(data.specialCoverageVO.getId()) && !(activity instanceof SpecialTopicActivity)) {
                    SpecialTopicActivity.startWithArticle(activity, data.specialCoverageVO.getId(), data, getReportSource());
                } else {
                    RelatedVideoActivity.launch(activity, video);
                }
            }
        });

        // Share text and icon, and the author group and avatar below, all route to this holder's
        // onClick, which tells them apart by view identity.
        shareText.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

        // requestLike receives the state the button has just switched to, and on a failed request
        // sets the button back to the opposite of it.
        likeButton.setOnLikeListener(new OnLikeListener() {

            @Override
            public void liked(LikeButton button) {
                requestLike(true);
            }

            @Override
            public void unLiked(LikeButton button) {
                requestLike(false);
            }
        });
        commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportEvent.ReportEventBuilder eventBuilder = new ReportEvent.ReportEventBuilder();
                eventBuilder.itemId = video.id;
                eventBuilder.fromType = channelId;
                eventBuilder.sourceType = "1";
                eventBuilder.action = "action_comment";
                eventBuilder.referrer = getReportSource();
                AnalyticsReporter.reportEvent(eventBuilder.build());
                // A comment tap first reports "action_comment", then starts the video detail
                // screen for a result through the fragment.
                VideoDetailActivity.startForResult(fragment, video);
            }
        });

        authorGroup.setOnClickListener(this);
        avatar.setOnClickListener(this);

        notInterestIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is 1 here, while ArticleViewHolder passes 0 for its
                // not-interest action.
                ReportActivity.start(activity, video.id, 1, channelId, false);
            }
        });

        // bind data
        publishTime.setText(TimeUtils2.formatRelativeTime(video.postTime, false, true));
        title.setText(video.title);
        duration.setText(video.duration);
        // Placeholder and error share bg_video_load; DiskCacheStrategy.RESOURCE keeps the decoded
        // image in the disk cache.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.bg_video_load)
                .error(R.drawable.bg_video_load)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(previewImage.getContext())
                .load(video.coverUrls.get(0))
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Both callbacks return false, so Glide still sets the loaded drawable or
                        // the error image on previewImage itself.
                        return applyBlurBackground(resource);
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    private boolean applyBlurBackground(Drawable resource) {
                        // use a blurred copy of the cover as the background
                        try {
                            // A blurred copy of the cover becomes previewImage's background behind
                            // the image; an ArrayIndexOutOfBoundsException during conversion or
                            // blur only skips the background, and the cover itself still loads.
                            Bitmap bmp = ImageLoadUtils.drawableToBitmap(resource);
                            bmp = BitmapBlur.blurBitmap(bmp);
                            previewImage.setBackground(new BitmapDrawable(bmp));
                        } catch (ArrayIndexOutOfBoundsException e) {

                        }
                        return false;
                    }
                })
                .into(previewImage);
        // bind circle like status
        bindLikeState(video);
        // These are the same methods bindPayloads calls for partial updates.
        bindCommentCount(video);
        bindShareCount(video);
        bindFollowButton(video);
    }

    @Override
    public final void onClick(View v) {
        // author avatar or name
        if (v == authorGroup || v == avatar) {
            // The author-open event is reported with an empty item id before the author page is
            // started.
            AnalyticsReporter.reportNewsEvent(
                    "",
                    "1",
                    "open_author",
                    "channel_list"
            );
            // Uses the current data, not the captured video, and assumes the first video has a
            // publisher.
            if (data.videos == null || data.videos.isEmpty()) return;
            VideoAuthorActivity.start(activity, data.videos.get(0).publisher.authorId);
            // share icon and text
        } else if (v == shareText || v == shareIcon) {
            // The share dialog needs a fragment manager, so without one the tap does nothing and
            // reports nothing.
            if (fragment == null || fragment.getFragmentManager() == null) return;
            if (data.videos == null || data.videos.isEmpty()) return;
            ListVideo videoData = data.videos.get(0);
            if (videoData == null) {
                return;
            }
            // 分享上报
            ReportEvent.ReportEventBuilder shareEvent = new ReportEvent.ReportEventBuilder();
            shareEvent.itemId = videoData.id;
            shareEvent.fromType = channelId;
            shareEvent.sourceType = "1";
            shareEvent.action = "22";
            shareEvent.referrer = getReportSource();
            AnalyticsReporter.reportEvent(shareEvent.build());

            // data.id is overwritten with the video id before the whole item goes to the dialog,
            // so the shared item carries the video's id along with the URL from
            // ShareUtils.getVideoUrl.
            data.id = videoData.id;
            ShareUtils.showArticleShareDialog(fragment.getFragmentManager(), data, ShareUtils.getVideoUrl(videoData));
        }
    }

    private void requestLike(final boolean liked) {
        if (data.videos == null || data.videos.isEmpty()) return;
        final ListVideo videoData = data.videos.get(0);
        // The video's topicId is sent with "1" for like and "0" for unlike; the call is
        // asynchronous, so the callbacks can run after the holder has been bound again.
        ApiFactory.create(ApiService.class).circleLike(videoData.topicId, null, liked ? "1" : "0").enqueue(new Callback<CircleBaseResponse>() {
            @Override
            public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                // the holder may have been rebound to another item meanwhile
                final boolean rebound = (Integer) likeButton.getTag() != getAdapterPosition();
                if (response.isSuccessful() && response.body() != null && response.body().isSuccessful()) {
                    // The model is updated even when the view is not, so the next bind shows the
                    // confirmed state.
                    videoData.like = liked ? "1" : "0";
                    if (!rebound) {
                        bindLikeState(videoData);
                    }
                    // The local broadcast carries the video id and the new liked state, with
                    // key_is_from_bottom set to false, for receivers elsewhere in the app.
                    Intent intent = new Intent();
                    intent.setAction("action_like_status");
                    intent.putExtra("key_article_id", videoData.id);
                    intent.putExtra("key_like_status", "1".equals(videoData.like));
                    intent.putExtra("key_is_from_bottom", false);
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
                } else if (!rebound) {
                    // A rejected response puts the button back to its state before the tap, but
                    // only when the positions still match.
                    likeButton.setLiked(!liked);
                }
            }

            @Override
            public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                // A network failure reverts the button under the same position check.
                if ((Integer) likeButton.getTag() != getAdapterPosition()) return;
                likeButton.setLiked(!liked);
            }
        });
        // The like report is sent as soon as the request is queued, before any response, and only
        // for likes, not unlikes.
        if (liked) {
            ReportEvent.ReportEventBuilder eventBuilder = new ReportEvent.ReportEventBuilder();
            eventBuilder.itemId = videoData.id;
            eventBuilder.fromType = channelId;
            eventBuilder.sourceType = "1";
            eventBuilder.action = "action_like";
            eventBuilder.referrer = getReportSource();
            AnalyticsReporter.reportEvent(eventBuilder.build());
        }
    }

    private void bindLikeState(ListVideo videoData) {
        if (videoData == null) return;
        // Only the string "1" counts as liked; any other value, null included, shows the button
        // unliked.
        likeButton.setLiked("1".equals(videoData.like));
        // This saved position is what requestLike's callbacks compare against.
        likeButton.setTag(getAdapterPosition());
        // Zero or a negative count shows the plain "like" label instead of a number; the comment
        // and share counts below follow the same rule.
        if (videoData.likeNum <= 0) {
            likeText.setText(R.string.like);
        } else {
            likeText.setText(TextFormatter.formatCount(videoData.likeNum));
        }
    }

    private void bindCommentCount(ListVideo videoData) {
        if (videoData == null) return;
        if (videoData.commentNum <= 0) {
            commentText.setText(R.string.comment);
        } else {
            commentText.setText(TextFormatter.formatCount(videoData.commentNum));
        }
    }

    private void bindShareCount(ListVideo videoData) {
        if (videoData == null) return;
        if (videoData.shareNum <= 0) {
            shareText.setText(R.string.share);
        } else {
            shareText.setText(TextFormatter.formatCount(videoData.shareNum));
        }
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {
        // A null or empty payload list means a full rebind, which also sends another exposure
        // report.
        if (CollectionUtils.isEmpty(payloads)) {
            refresh();
        } else {
            if (data.videos == null || data.videos.isEmpty()) return;
            ListVideo videoData = data.videos.get(0);
            // Only the first payload is read, and it is cast to String; any other string leaves
            // the card unchanged.
            switch ((String) payloads.get(0)) {
                case "like":
                    bindLikeState(videoData);
                    break;
                case "comment":
                    bindCommentCount(videoData);
                    break;
                case "share":
                    bindShareCount(videoData);
                    break;
                case "follow":
                    bindFollowButton(videoData);
                    break;
            }
        }
    }

    private void bindFollowButton(ListVideo videoData) {
        // Without a publisher the method returns and leaves the follow button as it was.
        if (videoData.publisher == null) {
            return;
        }
        // 是否需要显示follow标记
        if (videoData.publisher.canFollow) {
            followButton.setVisibility(View.VISIBLE);
            // 是否已关注该运营号
            if (videoData.publisher.isFollow) {
                // A followed author's button opens the author page through AuthorClickListener; an
                // unfollowed one gets a VideoFollowListener built from this holder and the video.
                followButton.setFollowed(true);
                followButton.setOnClickListener(new AuthorClickListener(VideoCardViewHolder.this, videoData));
            } else {
                followButton.setFollowed(false);
                followButton.setFollowListener(new VideoFollowListener(VideoCardViewHolder.this, videoData));
            }
        } else {
            followButton.setVisibility(View.GONE);
        }
    }

    /*package*/ final void openAuthor(ListVideo video) {
        // Package-private so AuthorClickListener can call it; a video without a publisher opens
        // nothing.
        if (video.publisher != null) {
            VideoAuthorActivity.start(activity, video.publisher.authorId);
        }
    }

    /*package*/ final void followAuthor(ListVideo video) {
        // Requires a non-null publisher: its author id, name, logo and type form a
        // FollowLabelData, which FollowManager toggles with no callback, and a "follow" event is
        // then reported with the author id as item id.
        FollowLabelData followLabel = new FollowLabelData();
        followLabel.id = video.publisher.authorId;
        followLabel.name = video.publisher.name;
        followLabel.displayName = video.publisher.name;
        followLabel.logo = video.publisher.authorLogo;
        followLabel.followType = video.publisher.type;
        FollowManager.getInstance().toggleFollow(followLabel, null);
        // report
        ReportEvent.ReportEventBuilder eventBuilder = new ReportEvent.ReportEventBuilder();
        eventBuilder.itemId = followLabel.id;
        eventBuilder.fromType = channelId;
        eventBuilder.sourceType = "1";
        eventBuilder.action = "follow";
        eventBuilder.referrer = getReportSource();
        AnalyticsReporter.reportEvent(eventBuilder.build());
    }
}
