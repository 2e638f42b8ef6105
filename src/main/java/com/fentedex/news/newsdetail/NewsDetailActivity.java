package com.fentedex.news.newsdetail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.support.v4.app.CommentInputDialogFragment;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.base2.CommentHolder;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.base2.TextHolder;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.db.DbManager;
import com.fentedex.news.db.dao.OfflineArticleListDao;
import com.fentedex.news.db.entity.OfflineArticle2;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.listening.DurationEvent;
import com.fentedex.news.listening.KeyValueEvent;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.PositionEvent;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.widget.AudioPlayerView;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.types.NewsContentJS;
import com.fentedex.news.newsdetail.view.NestedScrollWebView;
import com.fentedex.news.remoteconfig.ReaderModeConfig;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.widget.FollowButton;
import com.transsnet.news.more.common.R;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An article ("key_news_id"): its page in reader mode (the body, sized by the font panel) or the
 * original site, its audio bar, then like and share, the copyright notice, related news and the
 * comments. "key_offline_mode" reads the downloaded copy instead.
 */
public class NewsDetailActivity extends BaseActivity2 implements View.OnClickListener, FontSizePanel.FontSizeListener {
    /**
     * The id from the intent, used for the server and offline lookups, while comments use the
     * loaded article's topicId.
     */
    String articleId;
    boolean offlineMode;
    ListArticle article;
    CommentAdapter adapter;
    final List<ItemWrapper> items = new ArrayList<>();
    ItemWrapper<LikeData> likeItem;
    /**
     * The id of the last comment loaded, which is the cursor for the next page; a refresh resets
     * it to null.
     */
    private String lastCommentId;

    NestedScrollView scrollContainer;
    FrameLayout webContainer;
    NestedScrollWebView webView;
    ProgressBar webProgressBar;
    ContentLoadingProgressBar loadingView;
    View commentView;
    TextView readModeTitleView;
    FollowButton followButton;
    private View errorView;
    private final FontSettings fontSettings = new FontSettings();
    /**
     * Starts from the remote config value, is forced on by offline loading, and is read by
     * toggleReadMode.
     */
    boolean readerMode = ReaderModeConfig.isReaderMode();

    AudioPlayerView audioPlayerView;
    ImageView listenPlayButton;
    View listenLoadingView;
    /**
     * Set on each play tap: true when no player exists yet or when the player's playlist lacks
     * this article.
     */
    boolean playPending;
    String playlistName;
    List<ListArticle> playlist = new ArrayList<>();
    /**
     * Created with a count of one when the playlist request starts.
     */
    CountDownLatch loadLatch;
    /**
     * Holds the Rx subscriptions of this screen, which onDestroy clears, so bus events and
     * database results stop reaching the activity once it is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** The like and share row's data. */
    static final class LikeData {
        ListArticle detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Any of these extras may be missing, in which case offline mode defaults to false and
        // playlistName to null.
        articleId = getIntent().getStringExtra("key_news_id");
        offlineMode = getIntent().getBooleanExtra("key_offline_mode", false);
        playlistName = getIntent().getStringExtra("play_list_name");
        scrollContainer = findViewById(R.id.scroll_container);
        webContainer = findViewById(R.id.web_container);
        webView = findViewById(R.id.web_view);
        webProgressBar = findViewById(R.id.web_progress);
        loadingView = findViewById(R.id.loading_view);
        commentView = findViewById(R.id.comment_bar);
        readModeTitleView = findViewById(R.id.read_mode_title);
        followButton = findViewById(R.id.follow_button);
        errorView = findViewById(R.id.error_view);
        listenPlayButton = findViewById(R.id.listen_play_button);
        listenLoadingView = findViewById(R.id.listen_loading_view);
        errorView.setOnClickListener(new ToolbarClickListener(this));
        findViewById(R.id.back_icon).setOnClickListener(this);
        findViewById(R.id.font_btn).setOnClickListener(this);
        findViewById(R.id.more_btn).setOnClickListener(this);
        findViewById(R.id.reader_btn).setOnClickListener(new ExpandClickListener(this));
        findViewById(R.id.original_btn).setOnClickListener(this);
        findViewById(R.id.write_comment).setOnClickListener(this);
        findViewById(R.id.comment_icon).setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        // NewsContentJS is built around fontSettings and is exposed to page scripts under the name
        // newsContent.
        webView.addJavascriptInterface(new NewsContentJS(fontSettings), "newsContent");
        webView.setWebChromeClient(new DetailChromeClient(this));

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off, so the list scrolls with the outer NestedScrollView along with
        // the web view.
        recyclerView.setNestedScrollingEnabled(false);
        // There is no topic id yet, and onArticleLoaded sets it.
        adapter = new CommentAdapter(this, items, null);
        // Makes this screen the target of PanelHelper.show until onDestroy.
        CommentAdapter.PanelHelper.current = this;
        recyclerView.setAdapter(adapter);

        RxBus bus = RxBus.SingletonHolder.getInstance();
        // These bus subscriptions live in disposables and end in onDestroy.
        disposables.add(bus.toObservable(CommentHolder.class).subscribe(new LikeUpdateConsumer(this)));
        disposables.add(bus.toObservable(FollowLabelHolder.class).subscribe(new FollowUpdateConsumer(this)));
        disposables.add(bus.toObservable(TextHolder.class).subscribe(new RefreshConsumer(this)));
        disposables.add(bus.toObservable(DurationEvent.class).subscribe(new AudioPlayerViewConsumer(this)));
        disposables.add(bus.toObservable(PositionEvent.class).subscribe(new PlaybackStateConsumer(this)));
        disposables.add(bus.toObservable(KeyValueEvent.class).subscribe(new PlayingIdConsumer(this)));
        // The article is loaded last, after the views, the adapter and the subscriptions exist,
        // because its callbacks use all of them.
        loadArticle();
    }

    /** Loads the article: the downloaded copy in offline mode, else from the server. */
    void loadArticle() {
        // Hides any earlier error before a new attempt.
        errorView.setVisibility(View.GONE);
        ThreadUtils.postToMain(new NewsDetailFontTask(this));
        if (offlineMode) {
            // Runs the database query on the io scheduler and delivers the result on the main
            // thread; it matches rows whose newsId or articleId equals the id.
            disposables.add(Observable.fromCallable(() -> QueryBuilder.internalCreate(DbManager.getDaoSession().offlineArticleListDao)
                    .whereOr(OfflineArticleListDao.Properties.newsId.eq(articleId), OfflineArticleListDao.Properties.articleId.eq(articleId))
                    .list())
                    .subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        // When no downloaded copy exists, the error view is shown, and a query
                        // error does the same.
                        if (list.isEmpty()) {
                            showError();
                            return;
                        }
                        // Only the first match is used when several rows share the id.
                        OfflineArticle2 offline = list.get(0);
                        ListArticle listArticle = new ListArticle();
                        listArticle.id = articleId;
                        // Falls back to articleTitle when title is null.
                        listArticle.title = offline.title != null ? offline.title : offline.articleTitle;
                        listArticle.body = offline.body;
                        listArticle.originUrl = offline.originUrl;
                        listArticle.releaseTime = offline.releaseTime;
                        listArticle.headerLogoUrl = offline.headerLogoUrl;
                        // Offline mode always renders the stored body, never the original site.
                        readerMode = true;
                        onArticleLoaded(listArticle);
                    }, t -> showError()));
            return;
        }
        ApiFactory.createService(ApiService.class).getArticleDetail(articleId).enqueue(new Callback<BaseResponse<ListArticle>>() {
            @Override
            public void onResponse(Call<BaseResponse<ListArticle>> call, Response<BaseResponse<ListArticle>> response) {
                // A response that arrives after the user has left is dropped.
                if (isFinishing()) {
                    return;
                }
                BaseResponse<ListArticle> body = response.body();
                // Success needs a body, a bizCode of 10000 and non-null data; anything else shows
                // the error view.
                if (body == null || body.bizCode != 10000 || body.data == null) {
                    showError();
                    return;
                }
                onArticleLoaded(body.data);
            }

            @Override
            public void onFailure(Call<BaseResponse<ListArticle>> call, Throwable t) {
                if (!isFinishing()) {
                    showError();
                }
            }
        });
    }

    /**
     * Stops the spinner and shows the error view, and leaves the rest of the page as it was.
     */
    private void showError() {
        loadingView.hide();
        errorView.setVisibility(View.VISIBLE);
    }

    private void onArticleLoaded(ListArticle loaded) {
        article = loaded;
        // Comments are keyed by the article's topicId, not by articleId.
        adapter.articleId = article.topicId;
        loadingView.hide();
        ((TextView) findViewById(R.id.title)).setText(article.title);
        if (article.publisher != null) {
            TextView source = findViewById(R.id.source);
            source.setText(article.publisher.name);
            source.setOnClickListener(new AuthorClickListener(this, article.publisher));
            followButton.setVisibility(article.publisher.canFollow ? View.VISIBLE : View.GONE);
            followButton.setFollowed(article.publisher.isFollow);
            // The listener builds the follow request from the publisher's state at click time, so
            // each tap toggles from the last confirmed value.
            followButton.setFollowListener(button -> {
                FollowLabelData label = new FollowLabelData();
                label.id = article.publisher.authorId;
                label.followType = article.publisher.type;
                label.isFollowed = article.publisher.isFollow;
                FollowManager.getInstance().toggleFollow(label, new FollowManager.FollowCallback() {
                    @Override
                    public void onSuccess(boolean isFollow) {
                        // The confirmed value is stored first, so the next toggle starts from it.
                        article.publisher.isFollow = isFollow;
                        followButton.setFollowed(isFollow);
                    }

                    @Override
                    public void onFailure() {
                        // On failure the button goes back to the last confirmed state.
                        followButton.setFollowed(article.publisher.isFollow);
                    }
                });
            });
            // Each load adds one more subscription; it is kept in disposables, so it ends together
            // with the screen.
            disposables.add(RxBus.SingletonHolder.getInstance().toObservable(FollowLabelHolder.class)
                    .subscribe(new FollowStatusConsumer(this, article.publisher)));
        }
        // The audio bar is shown only when the article has an audio URL.
        if (article.audioVO != null && !TextUtils.isEmpty(article.audioVO.audioUrl)) {
            findViewById(R.id.listen_bar).setVisibility(View.VISIBLE);
            listenPlayButton.setOnClickListener(this);
            findViewById(R.id.listen_download).setOnClickListener(new AudioDownloadClickListener(this, article));
            // With no playlist name from the intent, the playlist is fetched for this article, and
            // the latch is created before the request, so it already exists when the reply
            // arrives.
            if (TextUtils.isEmpty(playlistName)) {
                loadLatch = new CountDownLatch(1);
                ApiFactory.createService(ApiService.class).getFeedAudioList(article.id).enqueue(new PlaylistCallback(this));
            }
        }
        // The page is rendered before the rows below it are rebuilt.
        toggleReadMode();
        items.clear();
        LikeData likeData = new LikeData();
        likeData.detail = article;
        likeItem = wrap(CommentAdapter.TYPE_LIKE, likeData);
        items.add(likeItem);
        items.add(wrap(CommentAdapter.TYPE_COPYRIGHT, article.id));
        adapter.notifyDataSetChanged();
        // Offline mode shows no related news and no comments.
        if (!offlineMode) {
            loadRelated();
            loadComments(true);
        }
    }

    private static <T> ItemWrapper<T> wrap(int type, T data) {
        ItemWrapper<T> item = new ItemWrapper<>();
        item.type = type;
        item.data = data;
        return item;
    }

    /** Shows the article in reader mode (its body in the app's page) or its original site. */
    void toggleReadMode() {
        // There is nothing to render until an article has loaded.
        if (article == null) {
            return;
        }
        webProgressBar.setVisibility(View.VISIBLE);
        // Original-site mode needs an originUrl; without one, the reader page is shown even when
        // readerMode is false.
        if (!readerMode && !TextUtils.isEmpty(article.originUrl)) {
            webView.loadUrl(article.originUrl);
            return;
        }
        fontSettings.titleFont = article.title;
        fontSettings.nightMode = article.body;
        fontSettings.bodyFont = article.originUrl;
        fontSettings.colorTheme = article.publisher != null ? article.publisher.name : "";
        fontSettings.regionCode = article.headerLogoUrl;
        // The title is HTML-escaped, the body goes in as markup, and null parts become empty
        // strings.
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h2>" + TextUtils.htmlEncode(article.title == null ? "" : article.title) + "</h2>"
                + (article.body == null ? "" : article.body) + "</body></html>";
        // Using originUrl as the base URL lets relative links and images in the body resolve
        // against the source site; a null base URL leaves the page at about:blank.
        webView.loadDataWithBaseURL(article.originUrl, html, "text/html", "utf-8", null);
        applyFontSize();
    }

    private void applyFontSize() {
        // Each font step adds 10 percent, so size 0 gives 100 and size 2 gives 120.
        webView.getSettings().setTextZoom(100 + fontSettings.fontSize * 10);
    }

    @Override
    public void onFontSizeChanged() {
        applyFontSize();
    }

    private void loadRelated() {
        ApiFactory.createService(ApiService.class).getRecommendArticles(article.id).enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<ListArticle>>> call, Response<BaseResponse<List<ListArticle>>> response) {
                BaseResponse<List<ListArticle>> body = response.body();
                // A finished screen, an error or an empty list adds nothing, and a failed call is
                // ignored as well.
                if (isFinishing() || body == null || body.bizCode != 10000 || body.data == null || body.data.isEmpty()) {
                    return;
                }
                items.add(Math.min(2, items.size()), wrap(CommentAdapter.TYPE_RELATED, body.data));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<BaseResponse<List<ListArticle>>> call, Throwable t) {
            }
        });
    }

    /** The hot and first page of all comments (refresh), or the next page after the last one. */
    void loadComments(boolean refresh) {
        if (article == null) {
            return;
        }
        ApiService service = ApiFactory.createService(ApiService.class);
        // A refresh starts paging over and also fetches the hot comments, a request that runs
        // alongside the request for the first page of all comments.
        if (refresh) {
            lastCommentId = null;
            service.getHotComments(article.topicId).enqueue(new Callback<CircleBaseResponse<List<Comment>>>() {
                @Override
                public void onResponse(Call<CircleBaseResponse<List<Comment>>> call, Response<CircleBaseResponse<List<Comment>>> response) {
                    CircleBaseResponse<List<Comment>> body = response.body();
                    if (isFinishing() || body == null || body.result != 100 || body.data == null || body.data.isEmpty()) {
                        return;
                    }
                    // Old hot rows are removed only when new ones arrive, so a failed or empty hot
                    // reply keeps the previous hot rows.
                    removeRows(true);
                    // Hot rows go right after the header rows, ahead of any ordinary comments,
                    // whichever of the two replies arrives first.
                    int index = firstCommentIndex();
                    // Flags the first hot comment, so the adapter shows the hot section title
                    // above it.
                    body.data.get(0).isFirst = true;
                    for (Comment comment : body.data) {
                        comment.isHot = true;
                        items.add(index++, wrap(CommentAdapter.TYPE_COMMENT, comment));
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<CircleBaseResponse<List<Comment>>> call, Throwable t) {
                }
            });
        }
        // This request runs on every call, and lastCommentId is null on a refresh, so it asks for
        // the first page.
        service.getAllComments(article.topicId, null, lastCommentId, "3").enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                MatchPostInfoResponse body = response.body();
                if (isFinishing() || body == null || body.result != 100) {
                    return;
                }
                // A missing post or a missing comment list counts as an empty page.
                List<Comment> page = body.post != null && body.post.comments != null ? body.post.comments : new ArrayList<>();
                if (refresh) {
                    removeRows(false);
                }
                // The trailing more and empty rows are removed here and rebuilt after the new
                // comments.
                removeType(CommentAdapter.TYPE_MORE);
                removeType(CommentAdapter.TYPE_EMPTY);
                if (refresh && !page.isEmpty()) {
                    page.get(0).isFirst = true;
                }
                for (Comment comment : page) {
                    comment.isHot = false;
                    items.add(wrap(CommentAdapter.TYPE_COMMENT, comment));
                }
                if (!page.isEmpty()) {
                    // The last comment's id becomes the cursor for the next page, and an empty
                    // page keeps the old cursor.
                    lastCommentId = page.get(page.size() - 1).commentId;
                }
                // A full page of 20 or more adds the more row; otherwise, if no comment row
                // follows the header rows, the empty row invites the first comment.
                if (page.size() >= 20) {
                    items.add(wrap(CommentAdapter.TYPE_MORE, null));
                } else if (firstCommentIndex() == items.size()) {
                    items.add(wrap(CommentAdapter.TYPE_EMPTY, null));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
            }
        });
    }

    private int firstCommentIndex() {
        int index = 0;
        while (index < items.size() && items.get(index).type < CommentAdapter.TYPE_COMMENT) {
            index++;
        }
        return index;
    }

    /** Drops the hot (or the other) comment rows before they are loaded again. */
    private void removeRows(boolean hot) {
        // Walks backward, so each removal does not shift the indexes still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemWrapper item = items.get(i);
            if (item.type == CommentAdapter.TYPE_COMMENT && ((Comment) item.data).isHot == hot) {
                items.remove(i);
            }
        }
    }

    private void removeType(int type) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).type == type) {
                items.remove(i);
            }
        }
    }

    boolean isPlaylistEmpty() {
        return playlist == null || playlist.isEmpty();
    }

    /**
     * A linear search by id; a null list or a missing id returns -1.
     */
    static int indexOfArticle(List<ListArticle> list, String id) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).id, id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    void reportExposure() {
        if (article != null) {
            AnalyticsReporter.reportNewsEvent(article.id, "0", "11", "detail");
        }
    }

    /** Once the page has been read for a while it counts as read: reported and kept in history. */
    static void saveRead(NewsDetailActivity activity) {
        // Skips when the screen is closing or when no article has loaded.
        if (activity.isFinishing() || activity.article == null) {
            return;
        }
        activity.reportExposure();
        // History is written on the io scheduler, and the subscription is tracked so that
        // onDestroy ends it.
        activity.disposables.add(Observable.create(new HistorySaver(activity)).subscribeOn(Schedulers.io()).subscribe());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_icon) {
            finish();
        } else if (id == R.id.font_btn) {
            // The panel gets fontSettings and this activity as its FontSizeListener, whose
            // onFontSizeChanged applies the zoom again.
            PopupWindow popup = new PopupWindow(new FontSizePanel(this, fontSettings, this),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.original_btn) {
            SwitchReaderDialog dialog = new SwitchReaderDialog(this);
            dialog.listener = new SwitchReaderDialog.DialogActionListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // Confirming runs a ReloadConsumer for this screen with null as the event.
                    new ReloadConsumer(NewsDetailActivity.this).accept(null);
                }
            };
            dialog.show();
        } else if (id == R.id.more_btn) {
            ReportActivity.start(this, articleId, 0, getIntent().getStringExtra("channel_id"), true);
        } else if (id == R.id.comment_icon) {
            // Posted to the scroll container, so the scroll runs later on the UI thread.
            scrollContainer.post(new ScrollToBottomTask(this));
        } else if (id == R.id.write_comment) {
            // Opens the input only after login yields an account and once the article has loaded.
            AccountHelper.getInstance().login(this, (account, firstLogin) -> {
                if (account != null && article != null) {
                    CommentInputDialogFragment.newInstance(article.topicId).show(getSupportFragmentManager(), "TAG_ARTICLE");
                }
            });
        } else if (id == R.id.listen_play_button) {
            // A first play, or an article that is not in the player's list, starts it here.
            ListeningPlayer player = PlayerServiceManager.getInstance().getPlayer();
            // article is used here without a check, which holds because the play button gets this
            // listener only after an article with audio has loaded.
            playPending = player == null || indexOfArticle(player.getPlaylist(), article.id) < 0;
            PlayerServiceManager.getInstance().bind(new ListeningPlayCallback(this, article));
        }
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        // Clears the static only while it still points to this screen, leaving a newer screen in
        // place.
        if (CommentAdapter.PanelHelper.current == this) {
            CommentAdapter.PanelHelper.current = null;
        }
        super.onDestroy();
    }

    /** Hides the progress and shows the comment bar once the page has loaded. */
    static final class DetailChromeClient extends WebChromeClient {
        final NewsDetailActivity activity;
        private boolean shown;

        DetailChromeClient(NewsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            activity.webProgressBar.setProgress(newProgress);
            // shown makes the hide run only once, even if progress reports 100 several times.
            if (newProgress >= 100 && !shown) {
                shown = true;
                ThreadUtils.postToMain(new HideViewsRunnable(this));
            }
        }
    }

    /** The article's audio playlist; handed to the player once it is bound. */
    static final class PlaylistCallback implements Callback<BaseResponse<List<ListArticle>>> {
        final NewsDetailActivity activity;

        PlaylistCallback(NewsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(@NonNull Call<BaseResponse<List<ListArticle>>> call, @NonNull Response<BaseResponse<List<ListArticle>>> response) {
            BaseResponse<List<ListArticle>> body = response.body();
            // A missing or empty list leaves the playlist as it was, and failures are ignored.
            if (body == null || body.data == null || body.data.isEmpty()) {
                return;
            }
            // The playlist is stored before the hand-off, so isPlaylistEmpty already sees it, and
            // the rest runs through ThreadUtils.postToDaemon.
            activity.playlist = body.data;
            ThreadUtils.postToDaemon(new AwaitPlayerRunnable(this, body.data));
        }

        @Override
        public void onFailure(@NonNull Call<BaseResponse<List<ListArticle>>> call, @NonNull Throwable t) {
        }
    }
}
