/*
 * Binds a micro blog ListArticle to a card with the author label, a follow button, the title and
 * like, comment and share counts. Clicks open the detail, author, special topic, share or report
 * screens and send analytics events. initView wires every listener once, refresh fills the whole
 * card, and bindPayloads can redraw only the like, share or follow part from a string payload. A
 * like toggle is sent to the server with circleLike. The like button's tag holds the adapter
 * position from the last bind, and the callbacks compare it with the current position to detect
 * that the holder now shows another item.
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
import com.fentedex.news.data.ArticleSource;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.microblog.ui.MicroBlogAuthorActivity;
import com.fentedex.news.microblog.ui.MicroBlogDetailActivity;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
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

/**
 * Feed card for an image micro blog post with author, follow, like, comment and share controls.
 */
public class MicroBlogHolder extends ArticleViewHolder2<ListArticle> implements View.OnClickListener, FollowButton.OnFollowClickListener {

    protected CircleImageView logoImage;
    protected TextView titleText;
    protected TextView nameText;
    protected TextView timeText;
    protected FollowButton followButton;
    protected LikeButton likeButton;
    protected AppCompatImageView commentIcon;
    protected AppCompatImageView shareIcon;
    protected TextView likeText;
    protected TextView commentText;
    protected TextView shareText;
    protected AppCompatImageView notInterestIcon;
    protected View labelLayout;
    protected ViewGroup authorLayout;

    public MicroBlogHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public void initView(@NonNull View item) {
        logoImage = item.findViewById(R.id.iv_logo);
        titleText = item.findViewById(R.id.tv_title);
        nameText = item.findViewById(R.id.tv_name);
        timeText = item.findViewById(R.id.tv_time);
        followButton = item.findViewById(R.id.fb_follow);
        likeButton = item.findViewById(R.id.btn_like);
        notInterestIcon = item.findViewById(R.id.not_interest);
        commentIcon = item.findViewById(R.id.iv_comment);
        shareIcon = item.findViewById(R.id.iv_share);
        likeText = item.findViewById(R.id.tv_like);
        commentText = item.findViewById(R.id.tv_comment);
        shareText = item.findViewById(R.id.tv_share);
        labelLayout = item.findViewById(R.id.ll_label);
        authorLayout = item.findViewById(R.id.view_group_author);
        // The liked and unliked drawables are loaded with the application context.
        likeButton.setLikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_voted));
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_bluey_grey));

        // All of these views share onClick, which dispatches on the view id. The whole card falls
        // through to the default branch.
        logoImage.setOnClickListener(this);
        authorLayout.setOnClickListener(this);
        likeText.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        commentText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        notInterestIcon.setOnClickListener(this);
        itemView.setOnClickListener(this);
        followButton.setFollowListener(this);
        // Both like callbacks forward the button's new state to changeLikeStatus, which sends it
        // to the server.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton button) {
                changeLikeStatus(true);
            }

            @Override
            public void unLiked(LikeButton button) {
                changeLikeStatus(false);
            }
        });
    }

    /**
     * Sends the new like state to the server; the button is reverted when the request fails.
     */
    private void changeLikeStatus(final boolean like) {
        // Taking data into a final local means the callbacks update the article that was bound at
        // click time, even if the holder is rebound before the response arrives.
        final ListArticle article = data;
        if (article != null) {
            // The like state is sent as "1" for like and "0" for unlike, keyed by topicId.
            ApiFactory.createService(ApiService.class).circleLike(article.topicId, null, like ? "1" : "0").enqueue(new Callback<CircleBaseResponse>() {
                @Override
                public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                    // the holder may have been rebound to another item in the meantime
                    final boolean rebound = (int) likeButton.getTag() != getAdapterPosition();
                    // Success needs an HTTP success, a non-null body and a body that reports
                    // success. The article's like field is then updated even if the holder was
                    // rebound, because it is the captured article, but the views are redrawn only
                    // when the holder is still at the same position.
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccessful()) {
                        article.like = like ? "1" : "0";
                        if (!rebound) {
                            updateLikeState(article);
                        }
                        // A local broadcast carries the article id and the new like state so that
                        // other listeners for "action_like_status" can sync.
                        Intent intent = new Intent();
                        intent.setAction("action_like_status");
                        intent.putExtra("key_article_id", article.id);
                        intent.putExtra("key_like_status", "1".equals(article.like));
                        intent.putExtra("key_is_from_bottom", false);
                        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
                    } else if (!rebound) {
                        likeButton.setLiked(!like);
                    }
                }

                @Override
                public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                    // On a network failure the same position check applies before the button is
                    // reverted.
                    if ((int) likeButton.getTag() != getAdapterPosition()) {
                        return;
                    }
                    likeButton.setLiked(!like);
                }
            });
            // Only likes are reported, not unlikes, and the report is sent at once without waiting
            // for the server's answer.
            if (like) {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = article.id;
                builder.fromType = channelId;
                builder.sourceType = "4";
                builder.action = "action_like";
                builder.referrer = getReportSource();
                AnalyticsReporter.reportEvent(builder.build());
            }
        }
    }

    @Override
    public void refresh() {
        final ListArticle article = data;
        if (article != null) {
            ArticleSource source = article.publisher;
            // The author block counts as empty when there is no publisher, or when authorId, name,
            // logo and authorLogo are all empty. A publisher with only a name is enough to show
            // the label.
            boolean isEmpty = source == null || TextUtils.isEmpty(source.authorId) && TextUtils.isEmpty(source.name) && TextUtils.isEmpty(source.logo) && TextUtils.isEmpty(source.authorLogo);
            if (!isEmpty) {
                labelLayout.setVisibility(View.VISIBLE);
                nameText.setText(article.publisher.name);
                // The VIP mark is set only when an author logo is present. Otherwise the default
                // image is shown.
                if (!TextUtils.isEmpty(article.publisher.authorLogo)) {
                    logoImage.setIsVip(article.publisher.isVip);
                    appService.loadImage(logoImage.getContext(), article.publisher.authorLogo, logoImage, R.drawable.ic_default, R.drawable.ic_default);
                } else {
                    logoImage.setImageResource(R.drawable.ic_default);
                }
                timeText.setText(TimeUtils2.formatRelativeTime(article.updateTime, false, true));
            } else {
                labelLayout.setVisibility(View.GONE);
            }
        }

        // The follow button is updated on every bind, and a null article is handled inside the
        // method.
        loadFeedAudioList(article);

        if (article != null) {
            String title = "";
            if (article.title != null) {
                title = article.title;
            }
            titleText.setText("follow".equals(channelId) ?  title : buildSubTitle(article, title));
            // The title is hidden when the resulting text is empty. For example, an article with a
            // null title in the follow channel shows no title view.
            if (TextUtils.isEmpty(titleText.getText())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
            }
            if (article.isClicked) {
                titleText.setTextColor(Color.parseColor("#9ca0ab"));
            } else {
                titleText.setTextColor(Color.parseColor("#1b1e25"));
            }
        }
        // This call also writes the current adapter position into the like button's tag, which the
        // like callbacks compare against. It therefore has to run on every bind.
        updateLikeState(article);
        if (article != null) {
            // A count of zero or less shows the "comment" label instead of a number, and the same
            // rule applies to likes and shares.
            if (article.commentNum <= 0) {
                commentText.setText(R.string.comment);
            } else {
                commentText.setText(TextFormatter.formatCount(article.commentNum));
            }
        }
        updateShareCount(article);
    }

    @Override
    public void onClick(View v) {
        final ListArticle article = data;
        // Clicks on a holder with no bound article are ignored.
        if (article == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_comment:
            case R.id.tv_comment: {
                MicroBlogDetailActivity.start(activity, channelId, article, true);
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = article.id;
                builder.fromType = channelId;
                builder.sourceType = "4";
                builder.action = "action_comment";
                builder.referrer = getReportSource();
                AnalyticsReporter.reportEvent(builder.build());
            }break;
            case R.id.iv_logo:
            case R.id.view_group_author: {
                if (article.publisher != null) {
                    MicroBlogAuthorActivity.startWithAuthor(activity, article.publisher.authorId);
                }
            }break;
            case R.id.iv_share:
            case R.id.tv_share: {
                // The share dialog needs a fragment with a fragment manager, but the share event
                // is reported either way.
                if (fragment != null && fragment.getFragmentManager() != null) {
                    ShareUtils.showArticleShareDialog(fragment.getFragmentManager(), article, ShareUtils.getArticleUrl(article));
                }
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = article.id;
                builder.fromType = channelId;
                builder.sourceType = "4";
                builder.action = "22";
                builder.referrer = getReportSource();
                AnalyticsReporter.reportEvent(builder.build());
            }break;
            case R.id.tv_like: {
                // Tapping the like count forwards the tap to the like button, so it toggles and
                // notifies its listener just as a direct tap does.
                likeButton.onClick(likeButton);
            }break;
            case R.id.not_interest:
                ReportActivity.start(activity, article.id, 0, channelId, false);
                break;
            default: {
                // The card is marked read and recoloured at once. It opens the special topic
                // screen when the article has a coverage id and the current activity is not
                // already a SpecialTopicActivity, and otherwise it opens the micro blog detail
                // screen.
                article.isClicked = true;
                titleText.setTextColor(v.getResources().getColor(R.color.blue_grey));

                if (article.specialCoverageVO != null
                        && !TextUtils.isEmpty(article.specialCoverageVO.getId())
                        && !(activity instanceof SpecialTopicActivity)) {
                    SpecialTopicActivity.startWithArticle(activity, article.specialCoverageVO.getId(), article, getReportSource());
                } else {
                    MicroBlogDetailActivity.start(activity, channelId, article, false);
                }
                ReportEvent.ReportEventBuilder builder = createClickReport(article);
                if (builder != null) {
                    AnalyticsReporter.reportEvent(builder.build());
                }
            }break;
        }
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {
        // An empty or null payload list rebinds everything. Otherwise only the first payload is
        // read, as a String, and any value other than "like", "share" or "follow" changes nothing.
        if (CollectionUtils.isEmpty(payloads)) {
            refresh();
        } else {
            final String what = (String) payloads.get(0);
            switch (what) {
                case "like":{
                    updateLikeState(data);
                }break;
                case "share":{
                    updateShareCount(data);
                }break;
                case "follow":{
                    loadFeedAudioList(data);
                }break;
                default:break;
            }
        }
    }

    @Override
    public final void onFollowClick(FollowButton followButton) {
        final ListArticle article = data;
        // A follow action needs a publisher with an author id.
        if (article == null || article.publisher == null || TextUtils.isEmpty(article.publisher.authorId)) {
            return;
        }

        // When the author is already followed, the button stays followed and the author page
        // opens, so this button never unfollows.
        if (article.publisher.isFollow) {
            this.followButton.setFollowed(true);
            MicroBlogAuthorActivity.startWithAuthor(activity, article.publisher.authorId);
        } else {
            // The request is built from the publisher fields with followType "MicroBlog". On
            // success the returned state is stored on the article and shown on the button, and on
            // failure the button is reset to the stored state.
            FollowLabelData data = new FollowLabelData();
            data.id = article.publisher.authorId;
            data.isFollowed = article.publisher.isFollow;
            data.name = article.publisher.name;
            data.displayName = article.publisher.name;
            data.logo = article.publisher.authorLogo;
            data.followType = "MicroBlog";
            FollowManager.getInstance().toggleFollow(data, new FollowManager.FollowCallback() {
                @Override
                public void onSuccess(boolean isFollow) {
                    article.publisher.isFollow = isFollow;
                    MicroBlogHolder.this.followButton.setFollowed(article.publisher.isFollow);
                }

                @Override
                public void onFailure() {
                    MicroBlogHolder.this.followButton.setFollowed(article.publisher.isFollow);
                }
            });
            // The follow event is reported when the button is tapped, before the result is known.
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = article.id;
            builder.fromType = channelId;
            builder.sourceType = "4";
            builder.action = "follow";
            builder.referrer = getReportSource();
            AnalyticsReporter.reportEvent(builder.build());
        }
    }

    private void loadFeedAudioList(ListArticle article) {
        if (article == null) {
            return;
        }
        // The button is shown only when the publisher allows following and has an author id, and
        // it then reflects the stored follow state.
        if (article.publisher != null && article.publisher.canFollow && !TextUtils.isEmpty(article.publisher.authorId)) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setFollowed(article.publisher.isFollow);
        } else {
            followButton.setVisibility(View.GONE);
        }
    }

    final void updateLikeState(ListArticle article) {
        if (article == null) {
            return;
        }
        // Only the string "1" counts as liked, and any other value, including null, shows the
        // unliked state.
        likeButton.setLiked("1".equals(article.like));
        // The like callbacks read this tag to check whether the holder still shows this position.
        likeButton.setTag(getAdapterPosition());
        if (article.likeNum <= 0) {
            likeText.setText(R.string.like);
        } else {
            likeText.setText(TextFormatter.formatCount(article.likeNum));
        }
    }

    private void updateShareCount(ListArticle article) {
        if (article == null) {
            return;
        }
        if (article.shareNum <= 0) {
            shareText.setText(R.string.share);
        } else {
            shareText.setText(TextFormatter.formatCount(article.shareNum));
        }
    }


    /**
     * The exposure event uses action "01". It puts the article title in the progress field and the
     * special coverage id in the title field, and it sends the card type as actionParam.
     */
    @Override
    protected final ReportEvent.ReportEventBuilder createExposureReport(ListArticle article) {
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.itemId = article.id;
        builder.progress = article.title;
        builder.action = "01";
        builder.referrer = getReportSource();
        builder.fromType = channelId;
        builder.actionParam = getCardType();
        builder.sourceType = "4";
        builder.title = getSpecialCoverageId(article);
        return builder;
    }

    @Override
    protected final ReportEvent.ReportEventBuilder createClickReport(ListArticle article) {
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.fromType = channelId;
        builder.itemId = article.id;
        builder.sourceType = "4";
        builder.referrer = getReportSource();
        builder.action = "10";
        builder.readTime = 0L;
        builder.actionParam = getCardType();
        builder.title = getSpecialCoverageId(article);
        return builder;
    }

    /**
     * This card type goes into both analytics builders, and a subclass can override it to send a
     * different type.
     */
    protected String getCardType() {
        return "micro_blog_image";
    }
}
