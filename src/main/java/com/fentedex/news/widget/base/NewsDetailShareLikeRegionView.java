/*
 * Share-and-like bar for an article, podcast or vote detail page. setArticleBean, setPodcastData
 * or setVote fills the topic id, liked flag, count and share URL; setActivity has to come first,
 * because setPodcastData and the click paths use activity. Share clicks pass the share id and URL
 * to ShareUtils with a fixed target package. A like click sends the opposite of the current liked
 * state to the server. A successful reply is posted on the RxBus as a StringFlagHolder; the
 * LikeStatusConsumer subscribed between attach and detach picks it up and redraws. The reply is
 * also sent as a local broadcast.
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

import com.fentedex.news.base2.StringFlagHolder;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.VoteData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.ArticleState;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.NumberFormatUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.ShareUtils;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.Disposable;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsDetailShareLikeRegionView extends RelativeLayout implements View.OnClickListener {
    ListArticle article;
    AudioVO podcast;
    FragmentActivity activity;
    /**
     * These three fields are package-private because LikeStatusConsumer reads and changes them.
     * topicId also keys the like request and decides which bus events apply.
     */
    String topicId;
    int likeCount;
    boolean liked;
    private ShareActionListener actionListener;
    private ImageView facebookIcon;
    private ImageView whatsappIcon;
    private ImageView moreIcon;
    private ImageView likeIcon;
    private TextView likeCountView;
    private LinearLayout likeContainer;
    /**
     * 分享链接
     */
    private String shareUrl;
    /**
     * 封面图片
     */
    private String coverUrl;
    /**
     * Created in onAttachedToWindow and disposed in onDetachedFromWindow, so bus events reach the
     * view only while it is attached.
     */
    private Disposable subscription;
    /**
     * Holds the one like request in flight. A new click cancels it, and the callback drops
     * cancelled calls, so only the latest click can change state.
     */
    private Call<CircleBaseResponse> likeCall;
    /**
     * Set only by setVote. For articles and podcasts it stays null and is passed to the tracking
     * share helpers as is.
     */
    private String shareId;

    public NewsDetailShareLikeRegionView(Context context) {
        this(context, null);
    }

    public NewsDetailShareLikeRegionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsDetailShareLikeRegionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this view must come before the findViewById calls below, which need the
        // ids from layout_share_news_detail.
        inflate(getContext(), R.layout.layout_share_news_detail, this);

        facebookIcon = (ImageView) findViewById(R.id.img_share_facebook);
        whatsappIcon = (ImageView) findViewById(R.id.img_share_whatsapp);

        facebookIcon.setOnClickListener(this);
        whatsappIcon.setOnClickListener(this);

        moreIcon = (ImageView) findViewById(R.id.img_share_more);
        moreIcon.setOnClickListener(this);

        likeIcon = (ImageView) findViewById(R.id.img_like);
        likeIcon.setOnClickListener(this);

        likeCountView = (TextView) findViewById(R.id.tv_like_count);

        likeContainer = (LinearLayout) findViewById(R.id.like_container);
        likeContainer.setOnClickListener(this);

        findViewById(R.id.img_like).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes again on each attach, and the consumer keeps a reference to this view until
        // the subscription is disposed on detach.
        subscription = RxBus.SingletonHolder.getInstance().toObservable(StringFlagHolder.class)
                .subscribe(new LikeStatusConsumer(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Must be called before any click or setPodcastData, since the share dialog, the local
     * broadcast and setPodcastData all use this activity.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.img_share_facebook:
                if (actionListener != null) {
                    actionListener.onShareClick();
                }
                ShareUtils.shareWithTargetAndTrack(activity, shareId, "com.facebook.katana", shareUrl, null);
                break;
            case R.id.img_share_whatsapp:
                if (actionListener != null) {
                    actionListener.onShareClick();
                }
                ShareUtils.shareWithTargetAndTrack(activity, shareId, "com.whatsapp", shareUrl, null);
                break;
            case R.id.img_share_twitter:
                if (actionListener != null) {
                    actionListener.onShareClick();
                }
                ShareUtils.shareWithTargetAndTrack(activity, shareId, "com.twitter.android", shareUrl, coverUrl);
                break;
            case R.id.img_share_more:
                if (actionListener != null) {
                    actionListener.onShareClick();
                }
                ShareUtils.showShareDialogFull(activity.getSupportFragmentManager(), shareId, shareUrl, null);
                break;
            case R.id.img_like:
            case R.id.like_container:
                // The requested state is the opposite of the current one; liked itself only
                // changes when the bus event comes back.
                final boolean like = !liked;
                // The listener hears about likes only, never about an unlike.
                if (actionListener != null && like) {
                    actionListener.onLikeClick();
                }

                // Cancelling the older request means its onResponse returns at the isCanceled
                // check, so a slow reply cannot overwrite a newer click.
                if (likeCall != null) {
                    likeCall.cancel();
                }
                // The server gets "1" to like and "0" to unlike.
                likeCall = ApiFactory.createService(ApiService.class).circleLike(topicId, null, like ? "1" : "0");
                likeCall.enqueue(new Callback<CircleBaseResponse>() {
                    @Override
                    public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                        if (call.isCanceled()) {
                            return;
                        }
                        if (!response.isSuccessful() || response.body() == null || !response.body().isSuccessful()) {
                            return;
                        }
                        Intent intent = new Intent();
                        // Only a successful response whose body reports success counts as applied.
                        // This view updates through the RxBus event, not by setting liked here.
                        RxBus.SingletonHolder.getInstance().post(new StringFlagHolder(topicId, like));
                        intent.setAction("action_like_status");
                        // Sends the article id if an article was set, else the podcast id, else an
                        // empty string, which is the case for a vote.
                        intent.putExtra("key_article_id", (article != null) ? article.id : (podcast != null ? podcast.id : ""));
                        intent.putExtra("key_topicid_id", topicId);
                        intent.putExtra("key_like_status", like);
                        intent.putExtra("key_is_from_bottom", false);
                        // The broadcast uses activity as its context, so activity must still be
                        // set when the reply arrives.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }

                    // A failed request leaves liked and the count as they were.
                    @Override
                    public void onFailure(Call<CircleBaseResponse> call, Throwable t) {

                    }
                });
                break;
        }
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        // A count of zero or less shows the like label instead of a number; a positive count such
        // as 1200 is formatted by NumberFormatUtils.
        if (likeCount > 0) {
            likeCountView.setText(NumberFormatUtils.formatCount(likeCount));
        } else {
            likeCountView.setText(getContext().getString(R.string.like));
        }
    }

    public final void updateLikeState(String topicId, boolean liked, int likeNum) {
        this.topicId = topicId;
        this.liked = liked;
        this.likeCount = likeNum;

        // The same colour tints the count text and the like icon: white while liked and red
        // otherwise.
        String likeColorHex = liked ? "#ffffff" : "#ff3a4f";
        //text color
        int color = Color.parseColor(likeColorHex);
        likeCountView.setTextColor(color);

        // icon
        Drawable drawable = DrawableUtils.getTintedDrawable(getContext(), R.drawable.ic_news_like_full, color);
        likeIcon.setImageDrawable(drawable);
        // Marks the container selected exactly while the topic is liked.
        likeContainer.setSelected(liked);
        // Writes likeCount again and refreshes the count text from it.
        setLikeCount(likeCount);
    }

    public void setArticleBean(ArticleState articleState) {
        // When the state has no article, nothing changes, and the earlier topic, count and URLs
        // stay.
        if (articleState.article != null) {
            article = articleState.article;

            ListArticle article = articleState.article;
            // The like count comes from the state's position field and the liked flag from its
            // selected field.
            updateLikeState(article.topicId, articleState.selected, articleState.position);

            coverUrl = ShareUtils.getArticleImageUrl(article);
            shareUrl = ShareUtils.getArticleUrl(article);

        }
    }

    public void setPodcastData(AudioVO audioVO) {
        if (audioVO != null) {
            podcast = audioVO;
            // Only the value "1" counts as liked; any other value, null included, means not liked.
            updateLikeState(audioVO.getTopicId(), "1".equals(audioVO.getLike()), audioVO.getLikeNum());

            List<String> coverUrls = audioVO.getCoverUrls();
            // When the podcast has no cover URLs, the earlier coverUrl is kept.
            if (coverUrls != null && !coverUrls.isEmpty()) {
                coverUrl = audioVO.getCoverUrls().get(0);
            }
            activity.getApplicationContext();
            shareUrl = ShareUtils.getAudioUrl(audioVO);

        }
    }

    public void setVote(VoteData voteData) {
        if (voteData != null) {

            updateLikeState(voteData.getTopicId(), "1".equals(voteData.getLike()), voteData.getLikeNum());

            // A vote uses the general share URL from ShareUtils and keeps its own id as shareId
            // for tracking; coverUrl is left unchanged.
            this.shareUrl = ShareUtils.getShareUrl();
            this.shareId = voteData.getId();

        }
    }

    public void setActionListener(ShareActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * onShareClick fires before every share action, and onLikeClick fires only when liking.
     */
    public interface ShareActionListener {
        void onShareClick();

        void onLikeClick();
    }

}
