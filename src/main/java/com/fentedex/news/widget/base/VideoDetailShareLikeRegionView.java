/*
 * Share, like and follow bar for video and article detail pages. Share icons pass the share URL to
 * ShareUtils with a fixed target package. A like click sends the toggled state to the server, and
 * a reply that was not cancelled sets liked and is sent as a local broadcast. For articles, the
 * first follow label is shown and toggled through FollowManager. setActivity, setArticleId and
 * setArticleBean or setVideoBean supply the data the clicks use. There is no bus subscription, so
 * liked changes only through updateLikeState and the like reply.
 */
package com.fentedex.news.widget.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.detail.model.ShareModel;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.follow.homepage.FollowRouter;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.ArticleState;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.NumberFormatUtils;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDetailShareLikeRegionView extends RelativeLayout implements View.OnClickListener {
    public ImageView facebookIcon;
    public ImageView whatsappIcon;
    public ImageView twitterIcon;
    public ImageView moreIcon;
    FragmentActivity activity;
    /**
     * Set only through setArticleId and used only as the article id in the like broadcast.
     */
    String articleId;
    boolean liked;
    private String shareUrl;
    private String shareImageUrl;
    private ImageView likeIcon;
    private TextView likeCountView;
    private LinearLayout likeContainer;
    /**
     * Holds the one like request in flight, which a new click cancels.
     */
    private Call<CircleBaseResponse> likeCall;
    private String topicId;
    private View followContainer;
    private CircleImageView followIcon;
    private TextView followNameView;
    FollowButton followButton;
    /**
     * Set by setFollow from the article's first follow label and used by the follow button and the
     * follow row click.
     */
    FollowLabelData followLabel;
    private int likeCount;
    private String followId;

    public VideoDetailShareLikeRegionView(Context context) {
        this(context, null);
    }

    public VideoDetailShareLikeRegionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDetailShareLikeRegionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.layout_share, this);

        facebookIcon = (ImageView) findViewById(R.id.img_share_facebook);
        whatsappIcon = (ImageView) findViewById(R.id.img_share_whatsapp);
        // Unlike the news bar, this layout's twitter icon gets a click listener.
        twitterIcon = (ImageView) findViewById(R.id.img_share_twitter);

        facebookIcon.setOnClickListener(this);
        whatsappIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);

        moreIcon = (ImageView) findViewById(R.id.img_share_more);
        moreIcon.setOnClickListener(this);

        likeIcon = (ImageView) findViewById(R.id.img_like);
        likeIcon.setOnClickListener(this);

        likeCountView = (TextView) findViewById(R.id.tv_like_count);

        likeContainer = (LinearLayout) findViewById(R.id.like_container);
        likeContainer.setOnClickListener(this);

        followButton = (FollowButton) findViewById(R.id.top_follow_btn);
        followButton.setFollowListener(new FollowButton.OnFollowClickListener() {
            @Override
            public void onFollowClick(FollowButton button) {

                // The event is reported on every follow click before the toggle, with action
                // "follow" and param "1" whichever way the toggle goes.
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = followLabel.id;
                builder.action = "follow";
                builder.referrer = "video_detail";
                builder.actionParam = "1";
                AnalyticsReporter.reportEvent(builder.build());

                // onSuccess sets the button to the state the manager reports.
                FollowManager.getInstance().toggleFollow(followLabel, new FollowManager.FollowCallback() {
                    @Override
                    public void onSuccess(boolean isFollow) {
                        followButton.setFollowed(isFollow);
                    }

                    // On failure the button goes back to the label's stored isFollowed.
                    @Override
                    public void onFailure() {
                        followButton.setFollowed(followLabel.isFollowed);
                    }
                });

            }
        });
        followIcon = (CircleImageView) findViewById(R.id.follow_label_top_icon);
        followNameView = (TextView) findViewById(R.id.follow_label_top_name);
        followContainer = findViewById(R.id.follow_top_container);
        // Tapping the label row opens the label's page through FollowRouter.
        followContainer.setOnClickListener(this);

        findViewById(R.id.img_like).setOnClickListener(this);
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.img_share_facebook:
                // These shares pass no tracking id; only twitter also gets the image URL.
                ShareUtils.shareWithTarget(activity, "com.facebook.katana", shareUrl, null);
                break;
            case R.id.img_share_whatsapp:
                ShareUtils.shareWithTarget(activity, "com.whatsapp", shareUrl, null);
                break;
            case R.id.img_share_twitter:
                ShareUtils.shareWithTarget(activity, "com.twitter.android", shareUrl, shareImageUrl);
                break;
            case R.id.img_share_more:
                ShareUtils.showShareDialog(activity.getSupportFragmentManager(), shareUrl, null);
                break;
            case R.id.img_like:
            case R.id.like_container:
                // The request asks for the opposite of the current liked state.
                final boolean like = !liked;
                // Cancelling the older call makes its onResponse return early, so only the latest
                // click applies.
                if (likeCall != null) {
                    likeCall.cancel();
                }
                likeCall = ApiFactory.createService(ApiService.class).circleLike(topicId, null, like ? "1" : "0");
                likeCall.enqueue(new Callback<CircleBaseResponse>() {
                    @Override
                    public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                        if (call.isCanceled()) {
                            return;
                        }
                        // Any reply that was not cancelled counts, whatever its status or body,
                        // and liked takes the requested state so the next click sends the
                        // opposite.
                        liked = like;
                        Intent intent = new Intent();
                        intent.setAction("action_like_status");
                        // This broadcast carries the article id but no topic id extra.
                        intent.putExtra("key_article_id", articleId);
                        intent.putExtra("key_like_status", like);
                        intent.putExtra("key_is_from_bottom", false);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }

                    // A failure leaves liked unchanged.
                    @Override
                    public void onFailure(Call<CircleBaseResponse> call, Throwable t) {

                    }
                });
                break;
            case R.id.follow_top_container:
                FollowRouter.open(activity,followLabel);
                break;
        }
    }

    private void setFollow(ListArticle articleBean) {
        // Without follow labels it returns, and the follow row and followLabel keep their earlier
        // state.
        if (articleBean.follows == null || articleBean.follows.size() == 0) {
            return;
        }
        // Only the first label is shown.
        followLabel = articleBean.follows.get(0);
        boolean isFollow = false;
        // Followed means some cached label equals this one by equals; an empty cache gives not
        // followed.
        for (FollowLabelData data : FollowLabelHelper.getFollowCache()) {
            if (followLabel.equals(data)) {
                isFollow = true;
                break;
            }
        }

        FollowManager.getInstance().bindVipAvatar(followIcon, followLabel);
        followNameView.setText(followLabel.name);
        followContainer.setVisibility(VISIBLE);
        followId = followLabel.id;
        // The button state comes from the cache, not from the label's own isFollowed.
        followButton.setFollowed(isFollow);
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        // A count of zero or less shows the like label in place of a number.
        if (likeCount > 0) {
            likeCountView.setText(NumberFormatUtils.formatCount(likeCount));
        } else {
            likeCountView.setText(getContext().getString(R.string.like));
        }
    }

    private void updateLikeState(String topicId, boolean liked, int likeNum) {
        this.topicId = topicId;
        this.liked = liked;
        this.likeCount = likeNum;

        // The colour is white while liked and red otherwise, and it tints both the count text and
        // the icon.
        String likeColorHex = liked ? "#ffffff" : "#ff3a4f";
        //text color
        int color = Color.parseColor(likeColorHex);
        likeCountView.setTextColor(color);

        // icon
        Drawable drawable = DrawableUtils.getTintedDrawable(getContext(), R.drawable.ic_news_like_full, color);
        likeIcon.setImageDrawable(drawable);
        // After marking the container selected, it redraws the count text from the stored
        // likeCount.
        likeContainer.setSelected(liked);
        setLikeCount(likeCount);
    }

    public void setArticleBean(ArticleState articleState) {
        if (articleState.article != null) {
            ListArticle article = articleState.article;
            // As in the news bar, the count comes from position and the liked flag from selected.
            updateLikeState(article.topicId, articleState.selected, articleState.position);

            shareImageUrl = ShareUtils.getArticleImageUrl(article);
            shareUrl = ShareUtils.getArticleUrl(article);
            // The follow row is filled only for articles; setVideoBean never calls it.
            setFollow(article);
        }
    }

    public void setVideoBean(ShareModel model) {
        // A null model or video leaves all state unchanged.
        if (model != null && model.video != null) {
            ListVideo video = model.video;
            // The cast narrows likeNum to int.
            updateLikeState(video.topicId, model.liked, (int) model.likeNum);

            shareImageUrl = ShareUtils.getVideoCoverUrl(video);
            shareUrl = ShareUtils.getVideoUrl(video);
        }
    }

}
