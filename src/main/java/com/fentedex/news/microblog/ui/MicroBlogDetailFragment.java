/*
 * Shows one microblog article in a fragment: a title, either a photo grid or a video player chosen
 * by the article type, and like, comment and share counters with their actions. newInstance puts
 * the article and channel id into the arguments bundle. onCreate reads them back, and onCreateView
 * binds the views from them through initView and bindData. The single article object is the shared
 * state: click handlers, the like request callback and a local broadcast receiver all change its
 * counters and flags, then rebind only the affected counter. Video playback follows the fragment
 * lifecycle only for type 16 articles.
 */
package com.fentedex.news.microblog.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.viewholder.ArticleViewHolder2;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.MicroBlog;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.microblog.download.MicroBlogUtils;
import com.fentedex.news.microblog.ui.view.PhotoGroupView;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.ShareUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.vskit.fragment.VskitCommnetListDialogFragment;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.news.player.core.PlayerManager;
import com.news.player.util.NetworkUtils;
import com.news.player.widget.BaseVideoView;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Instrumented
public class MicroBlogDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key for the channel id; bindTitle compares the stored value with "follow", and the
     * not-interest screen receives it.
     */
    public static final String KEY_CHANNEL_ID = "channel_id";

    private LikeButton btnLike;
    private TextView tvLike;
    private TextView tvComment;
    private TextView tvShare;
    private TextView tvTitle;
    private AppCompatImageView notInterestView;
    private AppCompatImageView ivComment;
    private AppCompatImageView ivShare;
    private AppCompatImageView ivFbShare;
    private AppCompatImageView ivWaShare;
    private AppCompatImageView ivTtShare;
    private PhotoGroupView photoGroupView;
    private BaseVideoView playView;

    /**
     * Mutable model shared by every handler in this class; the receiver and the like callback
     * change its like, likeNum, commentNum, shareNum and isShare fields directly.
     */
    private ListArticle article;
    private String mChannelId;

    /**
     * Created once, registered in onCreate and unregistered in onDestroy, so it receives updates
     * for the whole fragment lifetime, not just while the view is visible.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * The keys written here ("article" and KEY_CHANNEL_ID) must match the keys onCreate reads, or
     * both fields stay null and every binder and click handler returns early.
     */
    public static MicroBlogDetailFragment newInstance(ListArticle article, String channelId) {
        MicroBlogDetailFragment fragment = new MicroBlogDetailFragment();
        Bundle bt = new Bundle();
        bt.putParcelable("article", article);
        bt.putString(KEY_CHANNEL_ID, channelId);
        fragment.setArguments(bt);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        // Without arguments, article stays null; the receiver, binders and onClick all check for
        // null, so the screen stays unbound instead of crashing.
        if (getArguments() != null) {
            article = getArguments().getParcelable("article");
            mChannelId = getArguments().getString(KEY_CHANNEL_ID);
        }
        // Registering here rather than in onCreateView keeps counter updates arriving even while
        // the view is torn down, because they change the article object.
        registerBroadcastReceiver();
        TraceMachine.exitMethod();
    }

    /**
     * The null check stops a second receiver instance from being made, but each call still
     * registers the same instance again.
     */
    private void registerBroadcastReceiver() {
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // An action-less intent or a missing article is ignored, because each branch
                    // below compares against article.id.
                    if (intent.getAction() == null || article == null) {
                        return;
                    }
                    // Every action carries the article id, so one receiver can serve many detail
                    // screens and only the matching article reacts.
                    final String articleId = intent.getStringExtra("key_article_id");
                    switch (intent.getAction()) {
                        case "action_like_status":
                            if (articleId != null && TextUtils.equals(articleId, article.id)) {
                                boolean isLiked = intent.getBooleanExtra("key_like_status", false);
                                // The count is derived from the new status, not sent in the
                                // broadcast: for example likeNum 5 with isLiked true becomes 6.
                                // This fragment's own successful like also arrives here, because
                                // onLikeClick broadcasts the same action, and this is what updates
                                // the number after a tap.
                                article.likeNum = isLiked ? article.likeNum + 1 : article.likeNum - 1;
                                article.like = isLiked ? "1" : "0";
                                bindLikeData(article);
                            }
                            break;

                        case "action_comment_numbers":
                            if (articleId != null && TextUtils.equals(articleId, article.id)) {
                                // The current count is the default, so a broadcast without the
                                // number leaves commentNum unchanged instead of resetting it to
                                // zero.
                                article.commentNum = intent.getIntExtra("key_comment_numbers", article.commentNum);
                                bindCommentData(article);
                            }
                            break;

                        case "ACTION_ARTICLE_STATUS_SHARE":
                            if (articleId != null && TextUtils.equals(articleId, article.id)) {
                                // The isShare flag limits the increment to one per article object;
                                // for example shareNum 3 becomes 4 on the first share broadcast
                                // and stays 4 after later ones.
                                if (!article.isShare) {
                                    article.shareNum++;
                                    article.isShare = true;
                                    bindShareData(article);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_like_status");
        filter.addAction("action_comment_numbers");
        filter.addAction("ACTION_ARTICLE_STATUS_SHARE");
        // LocalBroadcastManager delivers only within this app's process and posts to the main
        // thread, so the UI calls in onReceive run on the UI thread.
        LocalBroadcastManager.getInstance(App.instance).registerReceiver(mBroadcastReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", null);
        // initView runs after onCreate, so article is already read from the arguments when
        // bindData is called at the end of initView.
        View view = inflater.inflate(R.layout.fragment_micro_blog_detail, container, false);
        initView(view);
        TraceMachine.exitMethod();
        return view;
    }

    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        btnLike = (LikeButton) view.findViewById(R.id.btn_like);
        notInterestView = (AppCompatImageView) view.findViewById(R.id.not_interest);
        photoGroupView = (PhotoGroupView) view.findViewById(R.id.photo_group);
        playView = (BaseVideoView) view.findViewById(R.id.player_view);
        ivComment = (AppCompatImageView) view.findViewById(R.id.iv_comment);
        ivShare = (AppCompatImageView) view.findViewById(R.id.iv_share);

        tvLike = (TextView) view.findViewById(R.id.tv_like);
        tvComment = (TextView) view.findViewById(R.id.tv_comment);
        tvShare = (TextView) view.findViewById(R.id.tv_share);

        ivFbShare = (AppCompatImageView) view.findViewById(R.id.share_fb);
        ivWaShare = (AppCompatImageView) view.findViewById(R.id.share_whatsapp);
        ivTtShare = (AppCompatImageView) view.findViewById(R.id.share_twitter);
        
        // Caps the photo grid at nine images.
        photoGroupView.setMaxPhotoNum(9);

        // Explicit drawables set the liked and unliked looks; setLiked in bindLikeData then only
        // picks between them.
        btnLike.setLikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_voted));
        btnLike.setUnlikeDrawable(AppCompatResources.getDrawable(App.instance, R.drawable.ic_news_like_bluey_grey));
        initListener();
        // Binding comes last because every binder writes into the views looked up above.
        bindData(article);
    }

    /**
     * Records that this fragment paused the player, so onResume resumes only playback it paused
     * itself.
     */
    private boolean isVideoPause = false;

    @Override
    public void onResume() {
        super.onResume();
        // Only type 16 articles create a player in bindMediaData, so other types never touch the
        // shared PlayerManager.
        if (article != null && article.getType() == 16) {
            if (isVideoPause) {
                isVideoPause = false;
                PlayerManager.getInstance(App.instance).resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (article != null && article.getType() == 16) {
            isVideoPause = true;
            PlayerManager.getInstance(App.instance).pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only in onDestroy, matching its registration in onCreate.
        if (mBroadcastReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
        }
        if (article != null && article.getType() == 16) {
            // The player is destroyed here rather than in onDestroyView, so it outlives the view
            // for the fragment's lifetime.
            PlayerManager.getInstance(App.instance).destroy();
        }
    }

    /**
     * Each binder handles one area and is also called alone when a broadcast or callback changes
     * that area.
     */
    private void bindData(ListArticle article) {
        bindTitle(article);
        bindMediaData(article);
        bindLikeData(article);
        bindCommentData(article);
        bindShareData(article);
    }



    private void initListener() {
        tvLike.setOnClickListener(this);
        ivComment.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvShare.setOnClickListener(this);

        ivFbShare.setOnClickListener(this);
        ivWaShare.setOnClickListener(this);
        ivTtShare.setOnClickListener(this);

        notInterestView.setOnClickListener(this);
        // The like button toggles its own state before the listener fires, so onLikeClick receives
        // the new state; failures roll it back.
        btnLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                onLikeClick(true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                onLikeClick(false);
            }
        });
    }

    private void onLikeClick(final boolean isLike) {
        if (article == null) {
            return;
        }
        // The request uses topicId while broadcasts and analytics use id; both come from the same
        // article.
        ApiService api = ApiFactory.createService(ApiService.class);
        api.circleLike(article.topicId, null, isLike ? "1" : "0").enqueue(new Callback<CircleBaseResponse>() {
            @Override
            public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                // Success needs an HTTP success, a body, and the body's own success flag; anything
                // else falls to the rollback branch.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccessful()) {
                    // Only the like flag is set here; likeNum changes when this fragment's
                    // receiver gets the broadcast sent just below.
                    article.like = isLike ? "1" : "0";
                    bindLikeData(article);
                    Intent intent = new Intent();
                    intent.setAction("action_like_status");
                    intent.putExtra("key_article_id", article.id);
                    intent.putExtra("key_like_status", "1".equals(article.like));
                    // Tells other listeners this like came from the detail screen and not from a
                    // bottom bar.
                    intent.putExtra("key_is_from_bottom", false);
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
                } else {
                    // 回滚状态
                    btnLike.setLiked(!isLike);
                }
            }

            @Override
            public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                // 回滚状态
                btnLike.setLiked(!isLike);
            }
        });

        // The like event is reported as soon as the request is queued, before the server answers,
        // and unlikes are not reported.
        if (isLike) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = article.id;
            builder.sourceType = "4";
            builder.action = "action_like";
            builder.referrer = "microblog_detail";
            AnalyticsReporter.reportEvent(builder.build());
        }
    }

    @Override
    public void onClick(View view) {

        // With no article every click is ignored, including the not-interest and like-text clicks.
        if (article == null) {
            return;
        }

        // The icon and its text label share one branch for comment and for share, so either one
        // opens the same dialog.
        switch (view.getId()) {
            case R.id.iv_comment:
            case R.id.tv_comment:
                if (getFragmentManager() != null) {
                    // The third argument asks the dialog to treat the list as empty when
                    // commentNum is zero.
                    VskitCommnetListDialogFragment.newInstance(article.topicId, article.id, article.commentNum == 0, "TAG_MICRO_BLOG")
                            .show(getFragmentManager(), "");
                }
                ReportEvent.ReportEventBuilder builder1 = new ReportEvent.ReportEventBuilder();
                builder1.itemId = article.id;
                builder1.sourceType = "4";
                builder1.action = "action_comment";
                builder1.referrer = "microblog_detail";
                AnalyticsReporter.reportEvent(builder1.build());
                break;
            case R.id.iv_share:
            case R.id.tv_share:
                // The share dialog needs a fragment manager, but the analytics event below is sent
                // even when none is available.
                if (getFragmentManager() != null) {
                    ShareUtils.showArticleShareDialog(getFragmentManager(), article, ShareUtils.getArticleUrl(article));
                }
                ReportEvent.ReportEventBuilder builderOtherShare = new ReportEvent.ReportEventBuilder();
                builderOtherShare.itemId = article.id;
                builderOtherShare.sourceType = "4";
                builderOtherShare.action = "22";
                builderOtherShare.referrer = "microblog_detail";
                AnalyticsReporter.reportEvent(builderOtherShare.build());
                break;
            case R.id.share_fb:
                // Direct shares pass a fixed target package and the article URL; they do not touch
                // shareNum here, which changes only through the share broadcast.
                ShareUtils.shareWithTarget(getActivity(), "com.facebook.katana", ShareUtils.getArticleUrl(article), null);
                ReportEvent.ReportEventBuilder builderFbShare = new ReportEvent.ReportEventBuilder();
                builderFbShare.itemId = article.id;
                builderFbShare.sourceType = "4";
                builderFbShare.action = "22";
                builderFbShare.referrer = "microblog_detail";
                AnalyticsReporter.reportEvent(builderFbShare.build());
                break;
            case R.id.share_whatsapp:
                ShareUtils.shareWithTarget(getActivity(), "com.whatsapp", ShareUtils.getArticleUrl(article), null);
                ReportEvent.ReportEventBuilder builderWaShare = new ReportEvent.ReportEventBuilder();
                builderWaShare.itemId = article.id;
                builderWaShare.sourceType = "4";
                builderWaShare.action = "22";
                builderWaShare.referrer = "microblog_detail";

                AnalyticsReporter.reportEvent(builderWaShare.build());
                break;
            case R.id.share_twitter:
                ShareUtils.shareWithTarget(getActivity(), "com.twitter.android", ShareUtils.getArticleUrl(article), null);
                ReportEvent.ReportEventBuilder builderTtShare = new ReportEvent.ReportEventBuilder();
                builderTtShare.itemId = article.id;
                builderTtShare.sourceType = "4";
                builderTtShare.action = "22";
                builderTtShare.referrer = "microblog_detail";
                AnalyticsReporter.reportEvent(builderTtShare.build());
                break;
            case R.id.not_interest:
                // Opens the report screen for this article with the channel id taken from the
                // arguments.
                ReportActivity.start(getActivity(), article.id, 0, mChannelId, false);
                break;
            case R.id.tv_like:
                // Tapping the count text simulates a tap on the like button, so it goes through
                // the same toggle, listener and request path.
                btnLike.onClick(btnLike);
                break;

            default:
                break;
        }
    }

    private void bindTitle(ListArticle article) {
        if (article == null) {
            return;
        }
        // A null title becomes empty so buildSubTitle and setText never receive null.
        String title = article.title == null ? "" : article.title;
        // The "follow" channel shows the bare title; every other channel shows the text built by
        // ArticleViewHolder2.buildSubTitle.
        CharSequence subTitle = "follow".equals(mChannelId) ? title :
                ArticleViewHolder2.buildSubTitle(article, title);
        tvTitle.setText(subTitle);
        // Checking the text actually set, not the title, hides the view whenever the built
        // subtitle is empty.
        if (TextUtils.isEmpty(tvTitle.getText())) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    private void bindMediaData(final ListArticle article) {
        if (article == null) {
            return;
        }

        // Type 15 shows images and type 16 shows video; any other type leaves both media views as
        // the layout inflated them.
        if (article.getType() == 15) {
            // 图文
            playView.setVisibility(View.GONE);
            if (article.microblogVOS == null || article.microblogVOS.size() <= 0) {
                photoGroupView.setVisibility(View.GONE);
                return;
            }

            photoGroupView.setVisibility(View.VISIBLE);
            // A single image takes its own width and height for the card ratio; with several
            // images the grid keeps its default layout.
            if (article.microblogVOS.size() == 1) {
                photoGroupView.updateCardRatio(article.microblogVOS.get(0).width, article.microblogVOS.get(0).height, true);
            }
            photoGroupView.setUrlList(MicroBlogUtils.extractImageUrls(article.microblogVOS));

            // The clicked image index opens the full-screen photo viewer at that position and
            // reports an image-open event.
            photoGroupView.setPhotoClickListener(imgPos -> {
                MicroBlogPhotoActivity.start2(getContext(), article, imgPos);

                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = article.id;
                builder.sourceType = "4";
                builder.action = "action_image_open";
                builder.referrer = "microblog_detail";
                AnalyticsReporter.reportEvent(builder.build());
            });

        } else if (article.getType() == 16) {
            playView.setVisibility(View.VISIBLE);
            photoGroupView.setVisibility(View.GONE);
            if (article.microblogVOS == null || article.microblogVOS.size() <= 0) {
                return;
            }

            // Only the first entry is played; a null entry leaves the player visible but with no
            // video set.
            MicroBlog microBlog = article.microblogVOS.get(0);
            if (microBlog == null) {
               return;
            }

            playView.setVideoInfo(microBlog.originUrl, "201");
            playView.setActivity(getActivity());
            String duration = MicroBlogUtils.formatDuration(microBlog.videoTime);
            playView.setPreviewDuration(duration);
            playView.getPreview().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtils.loadImageCacheOnly(getContext(), microBlog.thumbnail, playView.getPreview());
            // Autoplay starts on Wi-Fi, or on other networks unless the "autoplay_non_wifi"
            // preference is false; a missing preference counts as true.
            if (NetworkUtils.isWifiConnected(App.instance) || SharedPrefsProvider.getMainPrefs().getBoolean("autoplay_non_wifi", true)) {
                playView.start();
            }
        }
    }

    private void bindLikeData(ListArticle article) {
        if (article == null) {
            return;
        }
        // Only the exact string "1" means liked; null or any other value shows the unliked
        // drawable.
        btnLike.setLiked("1".equals(article.like));
        // A zero or negative count shows the plain label instead of a number, so a count pushed
        // below zero by the receiver never appears.
        if (article.likeNum <= 0) {
            tvLike.setText(R.string.like);
        } else {
            tvLike.setText(TextFormatter.formatCount(article.likeNum));
        }
    }

    private void bindCommentData(ListArticle article) {
        if (article == null) {
            return;
        }
        // Same rule as likes: zero or fewer shows the comment label, otherwise the formatted
        // count.
        if (article.commentNum <= 0) {
            tvComment.setText(R.string.comment);
        } else {
            tvComment.setText(TextFormatter.formatCount(article.commentNum));
        }
    }

    private void bindShareData(ListArticle article) {
        if (article == null) {
            return;
        }
        // Same rule again for shares, so a new article with shareNum 0 shows the share label until
        // the first share broadcast raises it to 1.
        if (article.shareNum <= 0) {
            tvShare.setText(R.string.share);
        } else {
            tvShare.setText(TextFormatter.formatCount(article.shareNum));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this fragment's start and stop to the application state monitor, paired with
        // onStop.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }

}
