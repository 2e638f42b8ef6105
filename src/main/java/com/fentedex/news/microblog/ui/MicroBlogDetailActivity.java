/*
 * Shows the detail page of one micro-blog article: start packs a channel id, the article and a
 * show-comment flag into the intent, and onCreate reads them back, wires the views and asks the
 * presenter to load the article by id. The presenter answers through showArticle, which fills the
 * author header and bottom comment bar, adds the detail, comment and recommendation fragments and
 * saves a history entry, or through showLoadFailed. Local broadcasts and three RxBus subscriptions
 * keep like state, comment count, saved state and follow state in sync while the page is open.
 * onDestroy unregisters the receiver and disposes the subscriptions.
 */
package com.fentedex.news.microblog.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentedex.common.mvpbase.BaseActivity;
import com.fentedex.common.util.DensityUtils;
import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.country.LocaleUtils;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.microblog.bean.LabelBean;
import com.fentedex.news.microblog.bean.TextBean;
import com.fentedex.news.microblog.contract.MicroBlogDetailContract;
import com.fentedex.news.microblog.model.MicroBlogDetailModel;
import com.fentedex.news.microblog.presenter.MicroBlogDetailPresenter;
import com.fentedex.news.microblog.presenter.MicroBlogDetailPresenter$2;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.IoIoTransformer;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.vskit.fragment.VskitCommnetListDialogFragment;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.CommentBottomView;
import com.fentedex.news.widget.FollowButton;
import com.fentedex.news.widget.LoadingView;
import com.transsnet.news.more.common.R;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class MicroBlogDetailActivity extends BaseActivity<MicroBlogDetailPresenter, MicroBlogDetailModel> implements NestedScrollView.OnScrollChangeListener,
        View.OnClickListener, MicroBlogDetailContract.DetailView, FollowButton.OnFollowClickListener {
    /**
     * Only the channel id uses a constant key; the "article" and "show_comment" extras use literal
     * keys, which onCreate must read with the same strings.
     */
    private static final String KEY_CHANNEL_ID = "channel_id";
    /**
     * Starts as the article passed in the intent and is replaced by the presenter's loaded copy in
     * showArticle.
     */
    ListArticle article;
    private String channelId;
    /**
     * When true, showArticle scrolls toward the content after a delay and opens the comment dialog
     * if the article has no comments yet.
     */
    private boolean showComment;

    NestedScrollView contentContainer;
    private ViewGroup authorGroup;
    private CircleImageView logoView;
    private TextView nameText;
    private TextView timeText;
    private FollowButton followButton;
    private AppCompatImageView backButton;
    private AppCompatImageView menuButton;
    CommentBottomView commentBottomView;
    private LoadingView loadingView;
    private FrameLayout recommendContainer;
    private BroadcastReceiver receiver;
    /**
     * Holds the three RxBus subscriptions made in onCreate so onDestroy can dispose them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Context context, String channelId, ListArticle article, boolean showComment) {
        // Without an article nothing is launched, because the page needs article.id to load
        // anything.
        if (article == null) return;

        Intent intent = new Intent(context, MicroBlogDetailActivity.class);
        intent.putExtra(KEY_CHANNEL_ID, channelId);
        intent.putExtra("article", article);
        intent.putExtra("show_comment", showComment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView, so the layout is inflated after the
        // language has been set.
        LocaleUtils.getInstance().setActivityLocale(this, CountryManager.getLanguageCode());
        setContentView(R.layout.activity_micro_blog_detail);

        channelId = getIntent().getStringExtra(KEY_CHANNEL_ID);
        article = getIntent().getParcelableExtra("article");
        showComment = getIntent().getBooleanExtra("show_comment", false);

        authorGroup = findViewById(R.id.view_group_author);
        logoView = findViewById(R.id.iv_logo);
        nameText = findViewById(R.id.tv_name);
        timeText = findViewById(R.id.tv_time);
        followButton = findViewById(R.id.fb_follow);
        contentContainer = findViewById(R.id.content_container);
        backButton = findViewById(R.id.iv_back);
        menuButton = findViewById(R.id.iv_menu);
        commentBottomView = findViewById(R.id.bottom_comment_view);
        loadingView = findViewById(R.id.loading_view);
        recommendContainer = findViewById(R.id.content_recommend);

        final ViewGroup.LayoutParams layoutParams = recommendContainer.getLayoutParams();
        // The recommendation area is sized to the screen height minus 56dp; on a 1920px screen at
        // density 3 that is 1920 - 168 = 1752px.
        layoutParams.height = DensityUtils.getScreenHeight(this) - DensityUtils.dpToPx(this, 56);
        recommendContainer.setLayoutParams(layoutParams);

        commentBottomView.setActivity(this);
        contentContainer.setOnScrollChangeListener(this);
        authorGroup.setOnClickListener(this);
        logoView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // Kept invisible until showArticle makes it visible, so the report screen can't be opened
        // before the detail has loaded.
        menuButton.setVisibility(View.INVISIBLE);

        // With no article, no load is started and the loading view is never shown.
        if (article != null) {
            loadingView.showLoading(null);
            mPresenter.loadDetail(article.id);
        }

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // Broadcasts without an action, or arriving while there is no article, are
                    // ignored.
                    if (intent.getAction() != null && article != null) {
                        switch (intent.getAction()) {
                            case "action_like_status":
                                String articleId = intent.getStringExtra("key_article_id");
                                // Only events for this article's id apply; the like flag is stored
                                // as "1" or "0", the same form showArticle checks with "1".equals.
                                if (articleId != null && TextUtils.equals(articleId, article.id)) {
                                    boolean liked = intent.getBooleanExtra("key_like_status", false);
                                    article.like = liked ? "1" : "0";
                                    commentBottomView.setLikeStatus("1".equals(article.like));
                                }
                                break;
                            case "action_comment_numbers":
                                String id = intent.getStringExtra("key_article_id");
                                if (id != null && TextUtils.equals(id, article.id)) {
                                    // If the extra is missing, the current count is passed as the
                                    // default, so it stays unchanged.
                                    article.commentNum = intent.getIntExtra("key_comment_numbers", article.commentNum);
                                    commentBottomView.setCountTv(article.commentNum);
                                }
                                break;
                            case "action_favorite_list":
                                // Saved-state broadcasts carry no article id, so every one
                                // refreshes the bar.
                                commentBottomView.refreshSavedState();
                                break;
                        }
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_like_status");
        intentFilter.addAction("action_comment_numbers");
        intentFilter.addAction("action_favorite_list");
        // Registered on the application instance for the three actions above and unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(App.instance).registerReceiver(receiver, intentFilter);

        registerFollowStateNotification();
        registerRemovedNotification();
        registerStatusNotification();
    }

    private void registerFollowStateNotification() {
        // Follow-state events of type FollowLabelHolder are delivered to FollowStateConsumer,
        // which is given this activity.
        Disposable disposable =
        RxBus.SingletonHolder.getInstance().toObservable(FollowLabelHolder.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(new FollowStateConsumer(this));
        disposables.add(disposable);
    }

    private void registerRemovedNotification() {
        Disposable disposable =
        RxBus.SingletonHolder.getInstance().toObservable(TextBean.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(new ArticleRemovedConsumer(this));
        disposables.add(disposable);
    }

    private void registerStatusNotification() {
        Disposable disposable =
        RxBus.SingletonHolder.getInstance().toObservable(LabelBean.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(new ArticleStatusConsumer(this));
        disposables.add(disposable);
    }

    @Override
    public final void showArticle(ListArticle data) {
        // Called by the presenter; a null result still reaches the end of the method, where the
        // loading view is hidden.
        article = data;
        if (article != null) {
            if (article.publisher != null) {
                // An empty logo URL falls back to the default image instead of calling the image
                // loader.
                if (!TextUtils.isEmpty(article.publisher.authorLogo)) {
                    ImageLoadUtils.loadImage(this, article.publisher.authorLogo, logoView,
                            R.drawable.ic_follow_default, R.drawable.ic_follow_default);
                } else {
                    logoView.setImageResource(R.drawable.ic_follow_default);
                }
                nameText.setText(article.publisher.name);
                timeText.setText(TimeUtils2.formatTimeSpan(article.postTime));
                // showFollowState decides whether the follow button is shown at all.
                showFollowState(article.publisher.isFollow);
            } else {
                logoView.setImageResource(R.drawable.ic_follow_default);
                // Without a publisher there is no one to follow, so the button is hidden.
                followButton.setVisibility(View.GONE);
            }

            if (article != null) {
                commentBottomView.setArticleCommentData(article);
                commentBottomView.setCountTv(article.commentNum);
                commentBottomView.setLikeStatus("1".equals(article.like));
                commentBottomView.refreshSavedState();
            } else {
                commentBottomView.setVisibility(View.GONE);
            }

            // The three fragments are added into the detail, comment and recommendation
            // containers; commitAllowingStateLoss lets the commit run even if the activity's state
            // has already been saved.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content_detail, MicroBlogDetailFragment.newInstance(article, channelId));
            fragmentTransaction.add(R.id.content_comment, MicroBlogCommentFragment.newInstance(article));
            fragmentTransaction.add(R.id.content_recommend, RecommendMicroBlogListFragment.newInstance(article.id));
            fragmentTransaction.commitAllowingStateLoss();

            if (showComment) {
                // The 500ms delay gives the newly added fragments time to lay out before the
                // scroll runs.
                ThreadUtils.postToMainDelayed(new ScrollToContentRunnable(this), 500L);

                if (article.commentNum == 0) {
                    // With zero comments the dialog is opened at once, passing true.
                    showCommentDialog(true);
                }
            }
        }
        if (article != null) {
            // The history entry is written by HistorySaveAction on the stream set up by
            // IoIoTransformer; subscribe has no handlers, so its result is not observed here.
            Observable.create(new HistorySaveAction(this))
                    .compose(IoIoTransformer.INSTANCE)
                    .subscribe();
        }

        // Runs whether or not an article arrived, so the loading view never stays up after a
        // response.
        loadingView.hide();
        menuButton.setVisibility(View.VISIBLE);

    }

    @Override
    public final void showLoadFailed(boolean retry) {
        // With retry the empty view shows the oops image and the no-connectivity text; without it,
        // a 0 image and null text are passed.
        loadingView.showEmpty(retry ? R.drawable.oops : 0,
                retry ? App.instance.getString(R.string.no_connectivity) : null,
                null);
        // Taps on the empty view go to DetailClickListener, which is given this activity.
        loadingView.setOnClickListener(new DetailClickListener(this));
    }

    /**
     * Repeats the load started in onCreate: shows loading and asks the presenter for the same
     * article id.
     */
    final void reloadDetail() {
        if (article != null) {
            loadingView.showLoading(null);
            mPresenter.loadDetail(article.id);
        }
    }

    @Override
    public void onClick(View v) {
        // Library R ids are not constants, so no switch here
        int id = v.getId();
        if (id == R.id.iv_menu) {
            if (article != null) {
                ReportActivity.start(this, article.id, article.contentType, channelId, true);
            }
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_logo || id == R.id.view_group_author) {
            if (article != null && article.publisher != null) {
                MicroBlogAuthorActivity.startWithAuthor(this, article.publisher.authorId);
            }
        }
    }

    /**
     * A followed author is not unfollowed here: the button stays followed and the author page
     * opens. Otherwise the publisher is copied into FollowLabelData of type "MicroBlog", toggled
     * through FollowManager with a presenter-bound callback, and a "follow" analytics event with
     * source type "4" and referrer "microblog_detail" is sent.
     */
    @Override
    public final void onFollowClick(FollowButton button) {
        if (article.publisher.isFollow) {
            followButton.setFollowed(true);
            MicroBlogAuthorActivity.startWithAuthor(this, article.publisher.authorId);
        } else {
            MicroBlogDetailPresenter presenter = this.mPresenter;
            ListArticle current = article;
            FollowLabelData data = new FollowLabelData();
            data.id = current.publisher.authorId;
            data.isFollowed = current.publisher.isFollow;
            data.name = current.publisher.name;
            data.displayName = current.publisher.name;
            data.logo = current.publisher.authorLogo;
            data.followType = "MicroBlog";
            FollowManager.getInstance().toggleFollow(data, new MicroBlogDetailPresenter$2(presenter, current));

            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = article.id;
            builder.sourceType = "4";
            builder.action = "follow";
            builder.referrer = "microblog_detail";
            AnalyticsReporter.reportEvent(builder.build());
        }
    }

    /**
     * The state is stored and shown only if the publisher exists, can be followed and has a
     * non-empty author id; in every other case the button is hidden.
     */
    @Override
    public final void showFollowState(boolean isFollow) {
        if (article.publisher != null && article.publisher.canFollow && !TextUtils.isEmpty(article.publisher.authorId)) {
            article.publisher.isFollow = isFollow;
            followButton.setVisibility(View.VISIBLE);
            followButton.setFollowed(isFollow);
            // The listener is set each time, so onFollowClick receives taps from this button.
            followButton.setFollowListener(this);
        } else {
            followButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Hide the comment bar while scrolling down, show it again when scrolling up
        if (scrollY > oldScrollY) {
            setCommentVisibility(View.GONE);
        }
        if (scrollY < oldScrollY) {
            setCommentVisibility(View.VISIBLE);
        }
    }

    /**
     * Visibility is written only when it differs, so repeated scroll events don't reapply the same
     * state.
     */
    final void setCommentVisibility(int visibility) {
        if (commentBottomView.getVisibility() != visibility) {
            commentBottomView.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is unregistered only if it was created; the RxBus subscriptions are then
        // disposed through RxBus.disposeComposite.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(MicroBlogDetailActivity.this).unregisterReceiver(receiver);
        }
        RxBus.disposeComposite(disposables);
    }

    /**
     * Adds the comment list dialog for the article's topic id and id, with "TAG_MICRO_BLOG" as an
     * argument and an empty fragment tag, allowing state loss on commit.
     */
    public final void showCommentDialog(boolean hasComment) {
        if (getFragmentManager() != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(VskitCommnetListDialogFragment.newInstance(article.topicId, article.id, hasComment, "TAG_MICRO_BLOG"), "")
                    .commitAllowingStateLoss();
        }
    }
}
