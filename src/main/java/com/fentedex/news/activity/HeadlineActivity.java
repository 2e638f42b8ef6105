/*
 * Shows the article feed of one channel, taking its id and name from the extras written by
 * start(). A HeadlineListPresenter loads articles for channelId into a FeedAdapter and calls back
 * through the FollowListContract.ArticleListView methods here; for example, refreshComplete ends
 * the pull-to-refresh and stamps the update time. A refresh runs on create, on a pull, and on
 * resume once the last one is 20 minutes old, and each of these sets triggerRefresh before calling
 * presenter.refresh(). When a player already exists, a mini audio player is inflated and synced.
 * Two RxBus subscriptions live in disposables until onDestroy.
 */
package com.fentedex.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.adapter.FeedAdapter;
import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.adapter.HeadlineListPresenter;
import com.fentedex.news.auth.BaseAuthActivity;
import com.fentedex.news.base.ScrollGlideListener;
import com.fentedex.news.listening.DurationEvent;
import com.fentedex.news.listening.KeyValueEvent;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.widget.AudioPlayerView;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.LoadingViewNew;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.transsnet.news.more.common.R;

public class HeadlineActivity extends BaseAuthActivity implements FollowListContract.ArticleListView {
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private TextView updateTimeView;
    private String channelId;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView articleList;
    private FeedAdapter adapter;
    /**
     * Read by the presenter through isTriggerRefresh; this class only ever sets it to true, right
     * before each presenter.refresh() call.
     */
    private boolean triggerRefresh;
    FollowListContract.ArticlePresenter presenter;
    /**
     * Starts at 0 and is set only when a refresh starts from onCreate or from a pull; the resume
     * check in onResume compares against it.
     */
    long lastRefreshTime;
    private LoadingViewNew loadingView;

    AudioPlayerView audioPlayerView;

    /**
     * The two extra keys written here must match the keys read back in onCreate.
     */
    public static void start(Activity activity, String channelId, String title) {
        Intent intent = new Intent(activity, HeadlineActivity.class);
        intent.putExtra("key_channel_id", channelId);
        intent.putExtra("key_channel_name", title);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline);

        AppCompatImageView backButton = findViewById(R.id.iv_back);
        TextView titleView = findViewById(R.id.tvTitle);
        updateTimeView = findViewById(R.id.tv_update);

        Intent intent = getIntent();
        String channelName = intent.getStringExtra("key_channel_name");
        channelId = intent.getStringExtra("key_channel_id");

        backButton.setOnClickListener(v -> finish());
        titleView.setText(channelName);

        presenter = new HeadlineListPresenter(this, channelId);
        adapter = new FeedAdapter(this, presenter);

        articleList = findViewById(R.id.article_recycler);
        refreshLayout = findViewById(R.id.refresh_article_list);

        articleList.setAdapter(adapter);
        articleList.setItemAnimator(null);

        // This layout manager catches and logs an IndexOutOfBoundsException thrown during layout
        // instead of letting it crash the screen.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        articleList.setLayoutManager(layoutManager);

        articleList.addOnScrollListener(new ScrollGlideListener());

        loadingView = findViewById(R.id.loading_view_list);
        loadingView.setOnClickListener(new HeadlineRefreshClickListener(this));

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public final void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // Same steps as refreshArticles except that the full-screen loading view is not
                // shown, because the pull header already shows progress.
                setTriggerRefresh(true);
                presenter.refresh();
                lastRefreshTime = System.currentTimeMillis();
            }
        });
        // The player is null until the player service holds one; in that case no audio view is
        // inflated at all.
        ListeningPlayer player = PlayerServiceManager.getInstance().player;
        if (player != null) {
            // The ViewStub can be inflated only once, so the existing view is reused when it is
            // already set.
            if (audioPlayerView == null) {
                audioPlayerView = (AudioPlayerView) ((ViewStub) findViewById(R.id.listening_audio_player_view)).inflate();
            }
            audioPlayerView.setPlayer(player);
            AudioPlayerView.setPlayState(player.getNotificationPlaybackState());
            audioPlayerView.applyProgress(player.getProgressPercent());
            audioPlayerView.refreshProgress();
            // An inactive player leaves the view inflated and synced but not shown.
            if (player.isActive()) {
                audioPlayerView.showPlayer();
            }
        }

        // Must run after presenter and loadingView are assigned, because refreshArticles uses
        // both.
        refreshArticles();


        io.reactivex.disposables.Disposable disposable1 = RxBus.getDefault().toObservable(KeyValueEvent.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(new HeadlinePlayerConsumer(this));
        io.reactivex.disposables.Disposable disposable2 = RxBus.getDefault().toObservable(DurationEvent.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(new HeadlineAudioPlayerConsumer(this));
        // Keeping both subscriptions in one composite lets onDestroy release them together.
        disposables.addAll(disposable1, disposable2);
    }

    @Override
    public void scrollToTop() {
        articleList.scrollToPosition(0);
    }

    @Override
    public void scrollToPosition(int position) {
    }

    @Override
    public void refreshComplete(boolean refreshSuccess, int itemCount) {
        // Example: a successful refresh with 12 items shows a tip with a white check icon and the
        // update_articles text formatted with 12; a failure or 0 items just ends the refresh. The
        // update time is stamped in both cases.
        if (itemCount > 0 && refreshSuccess) {
            String complete = TextFormatter.getFormattedString(
                    this, R.string.update_articles, itemCount);
            Drawable checkIcon = DrawableUtils.getTintedDrawable(this,
                    R.drawable.ic_check_white_24dp, Color.WHITE);
            refreshLayout.finishRefreshWithTip(true, checkIcon, complete, getResources().getDrawable(R.drawable.bg_new_article_warning));
        } else {
            refreshLayout.finishRefresh();
        }

        updateTimeView.setText(getString(R.string.headline_update_time, TimeUtils2.currentHourMinute()));
    }

    @Override
    public void showNetErrorBar() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showNetErr() {

    }

    @Override
    public void showErr() {

    }

    @Override
    public void showTopBarNoNetwork() {
        String noNet = App.instance.getString(R.string.no_network);
        Drawable background = new ColorDrawable(getResources().getColor(R.color.blue_grey));
        // Passes false as the success flag and no icon, over a blue-grey background.
        refreshLayout.finishRefreshWithTip(false, null, noNet, background);
    }

    @Override
    public void showTopBarNoNewArticle() {

    }

    @Override
    public void showToast(final int stringResId) {
        ToastUtils.makeText(this, getString(stringResId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isTriggerRefresh() {
        return triggerRefresh;
    }

    @Override
    public void setTriggerRefresh(boolean triggerRefresh) {
        this.triggerRefresh = triggerRefresh;
    }

    /**
     * Unlike the pull path, this covers the list with the loading view until loadingHide or
     * loadingViewErr replaces it.
     */
    public final void refreshArticles() {
        loadingView.showLoading();
        setTriggerRefresh(true);
        presenter.refresh();
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public void loadingViewErr(@StringRes int id) {
        loadingView.showError(getString(id));
    }

    @Override
    public void loadingHide() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void autoRefresh() {
        // Runs the refresh animation, which in SmartRefreshLayout also calls the OnRefreshListener
        // set in onCreate, so lastRefreshTime is updated.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.disposeComposite(disposables);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh again when the last refresh is at least 20 minutes old
        if (Math.abs(System.currentTimeMillis() - lastRefreshTime)
                >= 1200000L) {
            setTriggerRefresh(true);
            presenter.refresh();
        }
    }
}
