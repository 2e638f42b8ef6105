/*
 * Screen for one live event, found by the id in its start intent. onCreate wraps content_container
 * in load states and starts reloadContent, which fetches the event. The first success binds the
 * title, shows the content, adds the post list and player fragments once each, and runs
 * ArticleLoadSubscribe on the io scheduler. Later refreshes rebind only the title and topic. Every
 * subscription goes into disposables, which onDestroy disposes.
 */
package com.fentedex.news.youtubelive;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.HistoryDb;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListHistory;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.transsnet.news.more.common.R;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A live event: its YouTube stream on top, the event's posts below (YoutubeLiveListFragment), and
 * a comment bar. Opening it writes a history row; an inline video starting in the list pauses the
 * stream.
 */
public class YoutubeLiveActivity extends AppCompatActivity {
    /**
     * Intent extra holding the event id, written by start and read into liveId.
     */
    private static final String KEY_ID = "live_id";

    /**
     * Public views and state that other classes read, such as topicId from the last bind.
     */
    public View collapsibleToolbar;
    public AppCompatImageView orderButton;
    public String topicId;
    /**
     * Null until the player callback succeeds; startContent creates a player only while it is
     * null.
     */
    public YouTubePlayer youTubePlayer;
    boolean isFullscreen;
    String liveId;
    /**
     * Null until the first successful load; the player callback loads its originUrl only once it
     * is set.
     */
    ListArticle article;
    private TextView titleView;
    private LoadService loadService;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity, YoutubeLiveActivity.class);
        intent.putExtra(KEY_ID, id);
        activity.startActivity(intent);
    }

    /**
     * Writes the live event into the read history (type 0, keyed by its id); runs on the caller's
     * thread.
     */
    public static void recordHistory(ListArticle article) {
        ListHistory listHistory = new ListHistory();
        listHistory.setType(0);
        listHistory.setHistoryId(article.id);
        // The read time is the current wall-clock time in milliseconds.
        listHistory.setReadTime(System.currentTimeMillis());
        listHistory.setArticle(article);
        HistoryDb.getInstance(App.instance).historyDao().insert(listHistory);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_live);
        liveId = getIntent().getStringExtra(KEY_ID);
        collapsibleToolbar = findViewById(R.id.title_container);
        orderButton = findViewById(R.id.iv_order);
        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        // The comment bar first goes through login; only a successful login posts
        // ShowCommentDialogRunnable to the toolbar's queue.
        findViewById(R.id.tv_comment).setOnClickListener(v -> AccountHelper.getInstance().login(this,
                (account, success) -> {
                    if (success) {
                        collapsibleToolbar.post(new ShowCommentDialogRunnable(this));
                    }
                }));
        // Translucent status needs API 19 (KITKAT). The padding runnable is posted, so it runs on
        // the main thread after onCreate returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            collapsibleToolbar.post(new StatusBarPaddingRunnable(this));
        }
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new ErrorCallback());
        // Setting the field directly works like setDefaultCallback, so register shows the loading
        // state at once.
        builder.defaultCallback = LoadingCallback.class;
        // register puts the LoadLayout in content_container's place; RetryClickListener is called
        // on taps of states that allow retry, which excludes LoadingCallback.
        loadService = builder.build().register(findViewById(R.id.content_container), new RetryClickListener(this));
        // Listens for YoutubeLiveRefreshEvent on the bus for the activity's lifetime; the
        // subscription ends in onDestroy.
        disposables.add(RxBus.getDefault().toObservable(YoutubeLiveRefreshEvent.class).subscribe(new DisposeConsumer(this)));
        reloadContent();
    }

    /**
     * Loads the event; the first success starts the player and the post list and writes history.
     */
    public void reloadContent() {
        // Shows loading again before the request, so a retry after an error replaces the error
        // view.
        loadService.showCallback(LoadingCallback.class);
        loadLive(true);
    }

    /**
     * Reloads the event's title and topic, leaving the player and the list as they are.
     */
    public void refreshLive() {
        loadLive(false);
    }

    @SuppressWarnings("unchecked")
    private void loadLive(boolean first) {
        Observable<BaseResponse<ListArticle>> request = ApiFactory.createService(ApiService.class)
                .getLiveDetails(liveId).compose(IoMainTransformer.INSTANCE);
        disposables.add(request.subscribe(response -> {
            // Only bizCode 10000 with data counts as success. On the first load anything else
            // shows the error state; a refresh keeps the old title and shows nothing.
            if (response.bizCode != 10000 || response.data == null) {
                if (first) {
                    loadService.showCallback(ErrorCallback.class);
                }
                return;
            }
            // Binding runs before startContent, which passes article to ArticleLoadSubscribe.
            bindLive(response.data);
            if (first) {
                loadService.showSuccess();
                startContent();
            }
        }, error -> {
            // A failed request follows the same rule: the error state on the first load, silence
            // on a refresh.
            if (first) {
                loadService.showCallback(ErrorCallback.class);
            }
        }));
    }

    /**
     * Overwrites article, topicId and the title on every successful load, refreshes included.
     */
    private void bindLive(ListArticle live) {
        article = live;
        topicId = live.topicId;
        titleView.setText(live.title);
    }

    private void startContent() {
        // The list fragment is added only when frame is empty, so a second successful first load
        // does not replace it.
        if (getSupportFragmentManager().findFragmentById(R.id.frame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame, YoutubeLiveListFragment.newInstance(liveId)).commitAllowingStateLoss();
        }
        // A failed player init leaves youTubePlayer null, so a later startContent creates another
        // player.
        if (youTubePlayer == null) {
            YouTubePlayerSupportFragment playerFragment = YouTubePlayerSupportFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.youtube_player, playerFragment).commitAllowingStateLoss();
            playerFragment.initialize(ApiKeys.getApiKey(), new YoutubeLiveActivity$3(this));
        }
        // Runs on the io scheduler with its result ignored; it is kept in disposables so onDestroy
        // can cancel it.
        disposables.add(Observable.create(new ArticleLoadSubscribe(article)).subscribeOn(Schedulers.io()).subscribe());
    }

    @Override
    public void onBackPressed() {
        // Back while fullscreen only leaves fullscreen; otherwise the activity handles it as
        // usual.
        if (isFullscreen && youTubePlayer != null) {
            youTubePlayer.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending requests and the bus subscription, so no callback reaches this
        // activity after it is destroyed.
        disposables.dispose();
    }
}
