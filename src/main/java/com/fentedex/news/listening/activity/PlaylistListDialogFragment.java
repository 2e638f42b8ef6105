/*
 * Shows a bottom dialog listing the audios of one playlist, chosen by a list id from the
 * arguments, and highlights the audio the shared player is playing. On creation it builds the
 * views and takes the cached list for that id. It then scrolls to the playing audio, or requests a
 * page around the player's current article, or requests the playlist start when there is no
 * player. Pull-up and pull-down fetch pages after the last or before the first loaded audio and
 * edit the same list the adapter holds. Requests go into a disposable set created in onAttach and
 * disposed in onDetach.
 */
package com.fentedex.news.listening.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.common.util.DensityUtils;
import com.fentedex.news.AppResources;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.AuthorAudio;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.PlayerListener;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.player.PlaylistCache;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.vskit.state.NoConnectivityCallback;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.fentedex.news.widget.LoadMoreFooterView;
import com.fentedex.news.widget.decoration.SpaceItemDecoration;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.transsnet.news.more.common.R;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Dialog shown at the bottom of the screen that lists the audios of a podcast playlist.
 */
public final class PlaylistListDialogFragment extends AppCompatDialogFragment implements OnRefreshLoadMoreListener {
    /**
     * Holds the static factory newInstance, which stores the list id where initView reads it back.
     */
    public static final Companion Companion;
    /**
     * The adapter is given this same list object, so every load edits it in place and then
     * notifies the adapter; assigning a new list here would leave the adapter showing the old one.
     */
    private List<AudioVO> audioList;
    /**
     * Created in onAttach and disposed in onDetach; each request adds its subscription here only
     * when the set exists, so requests made outside that window are not tracked.
     */
    private CompositeDisposable compositeDisposable;
    private RecyclerView list;
    private String listId;
    /**
     * Wraps the refresh layout to switch between loading, empty, error, no-connectivity and
     * content views.
     */
    public LoadService<Object> loadService;
    private PlaylistAdapter playlistAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Handed to the player through addListener in initData and exposed by getValue; it clears the
     * highlighted entry when playback changes.
     */
    private final PlayerListener value;
    /**
     * Page size sent with every request; a reply with fewer items than this is taken to mean the
     * end of the list in that direction.
     */
    private final int loadSize;
    /**
     * Registered on the underlying player so the highlighted row follows the player as it moves
     * between tracks.
     */
    private final Player.EventListener eventListener;

    public PlaylistListDialogFragment() {
        this.value = new PlayerListener() {
            @Override
            public final void onPlaybackChanged() {
                // Playback events can arrive after the dialog is detached; without a context the
                // adapter is left alone.
                if (PlaylistListDialogFragment.this.getContext() == null) {
                    return;
                }
                // Drops the highlight until a discontinuity or ready event supplies the new
                // article id.
                PlaylistListDialogFragment.this.playlistAdapter.setCurrentId("");
            }
        };
        this.loadSize = 50;
        this.eventListener = new Player.EventListener() {
            @Override
            public final void onPositionDiscontinuity(int reason) {
                final ListeningPlayer player = PlayerServiceManager.getInstance().getPlayer();
                if (player != null) {
                    PlaylistListDialogFragment.this.playlistAdapter.setCurrentId(player.getCurrentArticleId());
                }
            }

            @Override
            public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 3: the player is ready
                if (playbackState == 3) {
                    final ListeningPlayer player = PlayerServiceManager.getInstance().getPlayer();
                    if (player != null) {
                        PlaylistListDialogFragment.this.playlistAdapter.setCurrentId(player.getCurrentArticleId());
                    }
                }
            }

            public final void a() {}

            @Override
            public final void onTimelineChanged(Timeline parameters, int reason) {}

            @Override
            public final void onPlayerError(ExoPlaybackException error) {}

            public final void b() {}

            public final void c() {}

            public final void d() {}

            public final void e() {}

            @Override
            public final void onSeekProcessed() {}
        };
    }

    static {
        Companion = new Companion();
    }

    @Override
    public final Dialog onCreateDialog(final Bundle bundle) {
        final Dialog onCreateDialog = super.onCreateDialog(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog has no title bar above the layout.
        onCreateDialog.requestWindowFeature(1);
        onCreateDialog.setContentView(R.layout.fragment_playlist_list_dialog);
        final Window window = onCreateDialog.getWindow();
        if (window != null) {
            // These window settings only apply when the dialog has a window; the content view set
            // above does not depend on them.
            onCreateDialog.setCanceledOnTouchOutside(true);
            window.setWindowAnimations(R.style.listenPlaylistDialogWindowAnim);
            window.setSoftInputMode(51);
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            window.setBackgroundDrawable((Drawable) new ColorDrawable(0));
            final WindowManager.LayoutParams attributes = window.getAttributes();
            // Gravity 80 is Gravity.BOTTOM; with width -1 (MATCH_PARENT) and height -2
            // (WRAP_CONTENT) the dialog spans the screen width at the bottom and is as tall as its
            // content.
            attributes.gravity = 80;
            attributes.width = -1;
            attributes.height = -2;
            window.setAttributes(attributes);
        }
        // Views are wired here rather than in onCreateView, because the content view was set
        // straight on the dialog.
        this.initView(onCreateDialog);
        return onCreateDialog;
    }

    public final RecyclerView getList() {
        return this.list;
    }

    public final void setList(final RecyclerView list) {
        this.list = list;
    }

    public final SmartRefreshLayout getSmartRefreshLayout() {
        return this.smartRefreshLayout;
    }

    public final void setSmartRefreshLayout(final SmartRefreshLayout smartRefreshLayout) {
        this.smartRefreshLayout = smartRefreshLayout;
    }

    /**
     * Binds the views, sets up paging and the load-state views, reads the list id, attaches the
     * adapter to the cached list and then starts loading through initData. Since this runs from
     * onCreateDialog, after onAttach, the disposable set already exists when the first request
     * starts.
     */
    private final void initView(final Dialog dialog) {
        this.list = (RecyclerView)dialog.findViewById(R.id.list);
        final View viewById = dialog.findViewById(R.id.iv_close);
        // Both the top area and the close icon dismiss the dialog.
        dialog.findViewById(R.id.vtop).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                PlaylistListDialogFragment.this.dismiss();
            }
        });
        this.smartRefreshLayout = (SmartRefreshLayout)dialog.findViewById(R.id.smartRefreshLayout);
        viewById.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                PlaylistListDialogFragment.this.dismiss();
            }
        });
        final SmartRefreshLayout smartRefreshLayout = this.smartRefreshLayout;
        if (smartRefreshLayout != null) {
            // This object is both the refresh and the load-more listener, so pull-down calls
            // onRefresh and pull-up calls onLoadMore.
            smartRefreshLayout.setEnableLoadMore(true);
            smartRefreshLayout.setOnRefreshLoadMoreListener((OnRefreshLoadMoreListener) this);
            // Resets any pending load-more state before the first page arrives.
            smartRefreshLayout.finishLoadMore();
            final Context context = smartRefreshLayout.getContext();
            final LoadMoreFooterView footer = new LoadMoreFooterView(context);
            footer.setLoadingText(smartRefreshLayout.getContext().getString(R.string.loading_more));
            footer.setNoMoreDataText(smartRefreshLayout.getContext().getString(R.string.no_more_info));
            smartRefreshLayout.setRefreshFooter((com.scwang.smartrefresh.layout.api.RefreshFooter) footer);
            final Context context2 = smartRefreshLayout.getContext();
            final NewsHeader view = new NewsHeader(context2);
            view.setLoadingText(smartRefreshLayout.getContext().getString(R.string.loading_more));
            smartRefreshLayout.setRefreshHeader((com.scwang.smartrefresh.layout.api.RefreshHeader)view);
        }
        // LoadingCallback is the default, so the list area shows a loading view until a request
        // succeeds or fails. Tapping retry on an error view shows loading again and reruns
        // initData.
        final LoadService register = new LoadServiceBuilder.Builder().addCallback((LoadCallback)new LoadingCallback())
                .addCallback((LoadCallback)new NoDataCallback(R.string.no_related_content))
                .addCallback((LoadCallback)new ErrorCallback())
                .addCallback((LoadCallback)new NoConnectivityCallback())
                .setDefaultCallback((Class)LoadingCallback.class).build()
                .register(this.smartRefreshLayout, new LoadCallback.OnReloadListener() {
            @Override
            public final void onReload(final View view) {
                PlaylistListDialogFragment.this.getLoadService().showCallback((Class)LoadingCallback.class);
                PlaylistListDialogFragment.this.initData();
            }
        });
        this.loadService = (LoadService<Object>)register;
        final Bundle arguments = this.getArguments();
        String listId;
        // A missing arguments bundle or missing LIST_ID key falls back to an empty id.
        if (arguments == null || (listId = arguments.getString("LIST_ID")) == null) {
            listId = "";
        }
        this.listId = listId;
        // The cached list decides the first step in initData: empty means fetch, non-empty means
        // look for the playing audio in it.
        final List<AudioVO> audioList = PlaylistCache.getInstance().getAudioList(this.listId);
        this.audioList = audioList;
        // The adapter is only created when the list view is found; initData then reads the
        // adapter, so it depends on that view existing.
        if (this.list != null) {
            final RecyclerView list = this.list;
            final Context context3 = list.getContext();
            list.setLayoutManager((RecyclerView.LayoutManager) new LinearLayoutManager(context3));
            final List<AudioVO> audioList2 = this.audioList;
            this.playlistAdapter = new PlaylistAdapter(audioList2);
            final PlaylistAdapter playlistAdapter = this.playlistAdapter;
            list.setAdapter((RecyclerView.Adapter)playlistAdapter);
            final Context context4 = list.getContext();
            list.addItemDecoration((RecyclerView.ItemDecoration) new SpaceItemDecoration(context4,  DensityUtils.dp2px(list.getContext(),  1), 0, 0));
        }
        // Starts loading right after the views are ready; the same method runs again on retry and
        // from bindPlayer.
        this.initData();
    }

    /**
     * Exposes the playback-change listener that initData registers on the player.
     */
    public final PlayerListener getValue() {
        return this.value;
    }

    /**
     * Picks how to fill the list. With no player it loads the playlist from its start. With a
     * player it hooks the event listeners and sets the highlighted id. If the cached list holds
     * the current article, it shows it without a request; otherwise it fetches a page anchored on
     * the current article. Can be called more than once: on retry, from bindPlayer and at
     * creation.
     */
    private final void initData() {
        final ListeningPlayer player = PlayerServiceManager.getInstance().getPlayer();
        if (player != null) {
            // Removing before adding keeps a repeat call from registering the event listener
            // twice.
            player.getPlayer().removeListener(this.eventListener);
            player.getPlayer().addListener(this.eventListener);
            player.addListener(this.value);
            final PlaylistAdapter playlistAdapter = this.playlistAdapter;
            // Set directly without a redraw; the success path and later list loads call notify and
            // pick this id up.
            playlistAdapter.currentId = player.getCurrentArticleId();
            // The player's play mode is passed as the last request parameter and reused by
            // onLoadMore; onRefresh sends the opposite value.
            final int currentIndex = player.getPlayMode();
            final List<AudioVO> audioList = this.audioList;
            if (audioList.isEmpty()) {
                this.getPlaylist(player.getCurrentArticle(), currentIndex);
            }
            else {
                // Linear search for the playing article; n counts positions. Example: cached ids
                // [a, b, c] with current b stops at n = 1 and scrolls there. The outer loop runs
                // only once, since both paths return.
                final List<AudioVO> audioList2 = this.audioList;
                final Iterable<AudioVO> iterable = audioList2;
                int n = 0;
                final Iterator<AudioVO> iterator = iterable.iterator();
                while (true) {
                    while (iterator.hasNext()) {
                        final AudioVO next = iterator.next();
                        if (TextUtils.equals((CharSequence)next.id, (CharSequence)player.getCurrentArticleId())) {
                            final LoadService<Object> loadService = this.loadService;
                            loadService.showSuccess();
                            final RecyclerView list = this.list;
                            if (list != null) {
                                list.scrollToPosition(n);
                            }
                            // Found in cache: no network call is made, and the cached list is
                            // shown as it stands.
                            return;
                        }
                        ++n;
                    }
                    // The cache does not contain the playing article, so it is replaced by a page
                    // fetched around that article.
                    this.getPlaylist(player.getCurrentArticle(), currentIndex);
                    return;
                }
            }
        }
        else {
            // With no player there is no current article to anchor on, so the playlist is loaded
            // from its start.
            this.getDefaultPlaylist();
        }
    }

    public final LoadService<Object> getLoadService() {
        return this.loadService;
    }

    public final void setLoadService(final LoadService<Object> loadService) {
        this.loadService = loadService;
    }

    @Override
    public final void onLoadMore(final RefreshLayout refreshLayout) {
        final ListeningPlayer player = PlayerServiceManager.getInstance().getPlayer();
        final int currentIndex = (player != null) ? player.getPlayMode() : 0;
        final List<AudioVO> audioList = this.audioList;
        final List<AudioVO> audioList2 = this.audioList;
        final AudioVO audioVO = audioList.get(audioList2.size() - 1);
        final ApiService createService = ApiFactory.createService(ApiService.class);
        final String listId = this.listId;
        // Runs on an IO thread and delivers on the main thread, so the consumers below may touch
        // views.
        final Disposable subscribe = createService.authorAudios(listId, audioVO.id, this.loadSize, currentIndex).compose(RxTransformers.ioToMainTransformer()).subscribe((Consumer) new Consumer() {
            @Override
            public final void accept(final Object o) {
                final BaseResponse baseResponse = (BaseResponse) o;
                final List<AudioVO> audioList = PlaylistListDialogFragment.this.audioList;
                final AuthorAudio data = (AuthorAudio) baseResponse.data;
                final List<AudioVO> audios = data.getAudios();
                // Appends in server order after the existing items, keeping positions of already
                // shown rows.
                audioList.addAll((Collection)audios);
                final SmartRefreshLayout smartRefreshLayout = PlaylistListDialogFragment.this.getSmartRefreshLayout();
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishLoadMore();
                    final AuthorAudio data2 = (AuthorAudio) baseResponse.data;
                    // Example: a page of 30 against loadSize 50 means the end is reached, so the
                    // footer switches to its no-more-data text and stops further pull-ups.
                    if (data2.getAudios().size() < PlaylistListDialogFragment.this.loadSize) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    // Called only while the refresh layout exists; a full redraw is used although
                    // only the tail changed.
                    PlaylistListDialogFragment.this.playlistAdapter.notifyDataSetChanged();
                }
            }
        }, (Consumer) new Consumer() {
            @Override
            public final void accept(final Object t) {
                // On failure only the loading footer is stopped; the list is unchanged and pull-up
                // can be retried.
                final SmartRefreshLayout smartRefreshLayout = PlaylistListDialogFragment.this.getSmartRefreshLayout();
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishLoadMore();
                }
            }
        });
        final CompositeDisposable compositeDisposable = this.compositeDisposable;
        if (compositeDisposable != null) {
            compositeDisposable.add(subscribe);
        }
    }

    /**
     * Requests the page before the first loaded audio and prepends it. It reads element 0, so it
     * needs a non-empty list.
     */
    @Override
    public final void onRefresh(final RefreshLayout refreshLayout) {
        final ListeningPlayer player = PlayerServiceManager.getInstance().getPlayer();
        int currentIndex;
        if (player != null) {
            currentIndex = player.getPlayMode();
        }
        else {
            currentIndex = 0;
        }
        final List<AudioVO> audioList = this.audioList;
        final AudioVO audioVO = audioList.get(0);
        final ApiService createService = ApiFactory.createService(ApiService.class);
        final String listId = this.listId;
        int i2;
        // Inverts the player's mode flag so this request runs the other way from load-more: 0
        // becomes 1, and any other value becomes 0 (including when there is no player, since that
        // gives 0).
        if (currentIndex == 0) {
            i2 = 1;
        }
        else {
            i2 = 0;
        }
        final Disposable subscribe = createService.authorAudios(listId, audioVO.id, this.loadSize, i2).compose(RxTransformers.ioToMainTransformer()).subscribe((Consumer) new Consumer() {
            @Override
            public final void accept(final Object o) {
                final BaseResponse baseResponse = (BaseResponse) o;
                final SmartRefreshLayout smartRefreshLayout = PlaylistListDialogFragment.this.getSmartRefreshLayout();
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishRefresh();
                }
                // Earlier items arrive in reverse order and are put in front of the list
                final AuthorAudio data = (AuthorAudio) baseResponse.data;
                final List<AudioVO> audios = data.getAudios();
                Collections.reverse(audios);
                final AuthorAudio data2 = (AuthorAudio) baseResponse.data;
                final List<AudioVO> audios2 = data2.getAudios();
                final int size = audios2.size();
                // Example: list [x, y] and a reply [c2, c1] reversed to [c1, c2] gives [c1, c2, x,
                // y]. Size is read before the insert so the range notify below covers exactly the
                // new rows.
                PlaylistListDialogFragment.this.audioList.addAll(0, (Collection)audios2);
                final SmartRefreshLayout smartRefreshLayout2 = PlaylistListDialogFragment.this.getSmartRefreshLayout();
                if (smartRefreshLayout2 != null) {
                    final AuthorAudio data3 = (AuthorAudio) baseResponse.data;
                    // A short page means nothing earlier remains, so pull-down is switched off
                    // rather than marked as finished.
                    if (data3.getAudios().size() < PlaylistListDialogFragment.this.loadSize) {
                        smartRefreshLayout2.setEnableRefresh(false);
                    }
                    // Range insert at 0 keeps the existing rows' views and animates only the new
                    // ones.
                    PlaylistListDialogFragment.this.playlistAdapter.notifyItemRangeInserted(0, size);
                }
            }
        }, (Consumer) new Consumer() {
            @Override
            public final void accept(final Object t) {
                // On failure only the refresh spinner is stopped; refresh stays enabled for
                // another try.
                final SmartRefreshLayout smartRefreshLayout = PlaylistListDialogFragment.this.getSmartRefreshLayout();
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
        final CompositeDisposable compositeDisposable = this.compositeDisposable;
        if (compositeDisposable != null) {
            compositeDisposable.add(subscribe);
        }
    }

    /**
     * Loads the first page of the playlist using the literal anchor "first" and mode 0, and
     * replaces the list with it. Used only when no player exists.
     */
    @SuppressLint({ "CheckResult" })
    private final void getDefaultPlaylist() {
        final ApiService createService = ApiFactory.createService(ApiService.class);
        final String listId = this.listId;
        // The checker throws on a missing data object or audio list, which sends the flow to the
        // error consumer below as a general error.
        final Disposable subscribe = createService.authorAudios(listId, "first", this.loadSize, 0).compose(RxTransformers.ioToMainTransformer()).doOnNext((Consumer) DefaultResponseChecker.INSTANCE).subscribe((Consumer) new Consumer() {
            @Override
            public final void accept(final Object o) {
                final BaseResponse baseResponse = (BaseResponse) o;
                // Clearing first keeps cached or stale entries from mixing with the fresh first
                // page.
                PlaylistListDialogFragment.this.audioList.clear();
                final List<AudioVO> audioList = PlaylistListDialogFragment.this.audioList;
                final AuthorAudio data = (AuthorAudio) baseResponse.data;
                final List<AudioVO> audios = data.getAudios();
                audioList.addAll((Collection)audios);
                final SmartRefreshLayout smartRefreshLayout = PlaylistListDialogFragment.this.getSmartRefreshLayout();
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishLoadMore();
                    // An empty first page shows the no-related-content view instead of an empty
                    // list.
                    if (((Collection)PlaylistListDialogFragment.this.audioList).isEmpty()) {
                        PlaylistListDialogFragment.this.getLoadService().showCallback((Class)NoDataCallback.class);
                    }
                    else {
                        PlaylistListDialogFragment.this.getLoadService().showSuccess();
                    }
                    final AuthorAudio data2 = (AuthorAudio) baseResponse.data;
                    // Same end-of-list rule as load-more: fewer than loadSize items disables
                    // further pull-up.
                    if (data2.getAudios().size() < PlaylistListDialogFragment.this.loadSize) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    PlaylistListDialogFragment.this.playlistAdapter.notifyDataSetChanged();
                }
            }
        }, (Consumer) new Consumer() {
            @Override
            public final void accept(final Object o) {
                // Only connection and unknown-host failures show the no-connectivity view; any
                // other error, including the checker's exception, shows the generic error view.
                // Both offer the retry that reruns initData.
                final Throwable ex = (Throwable) o;
                if (PlaylistListDialogFragment.this.getContext() != null) {
                    // Skipped after detach, when there is no context for the load-state views.
                    if (!(ex instanceof ConnectException) && !(ex instanceof UnknownHostException)) {
                        PlaylistListDialogFragment.this.getLoadService().showCallback((Class)ErrorCallback.class);
                    }
                    else {
                        PlaylistListDialogFragment.this.getLoadService().showCallback((Class)NoConnectivityCallback.class);
                    }
                }
            }
        });
        final CompositeDisposable compositeDisposable = this.compositeDisposable;
        if (compositeDisposable != null) {
            compositeDisposable.add(subscribe);
        }
    }

    /**
     * Replaces the list with the given article's audio followed by the page fetched after that
     * article with mode n. A null article makes no request and leaves the load state unchanged.
     */
    @SuppressLint({ "CheckResult" })
    private final void getPlaylist(final ListArticle listArticle, final int n) {
        if (listArticle == null) {
            return;
        }
        final ApiService createService = ApiFactory.createService(ApiService.class);
        final String listId = this.listId;
        // The checker here does the same check as in getDefaultPlaylist: a missing data object or
        // audio list becomes an error.
        final Disposable subscribe = createService.authorAudios(listId, listArticle.id, this.loadSize, n).compose(RxTransformers.ioToMainTransformer()).doOnNext((Consumer) PlaylistResponseChecker.INSTANCE).subscribe((Consumer) new Consumer() {
            @Override
            public final void accept(final Object o) {
                final BaseResponse baseResponse = (BaseResponse) o;
                PlaylistListDialogFragment.this.audioList.clear();
                final List<AudioVO> audioList = PlaylistListDialogFragment.this.audioList;
                final AudioVO audioVO = listArticle.audioVO;
                // The anchor article's own audio is put first because the request is anchored on
                // it and the returned page holds the audios that come after it.
                audioList.add(audioVO);
                final List<AudioVO> audioList2 = PlaylistListDialogFragment.this.audioList;
                final AuthorAudio data = (AuthorAudio) baseResponse.data;
                final List<AudioVO> audios = data.getAudios();
                audioList2.addAll((Collection)audios);
                final SmartRefreshLayout smartRefreshLayout = PlaylistListDialogFragment.this.getSmartRefreshLayout();
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishLoadMore();
                    if (((Collection)PlaylistListDialogFragment.this.audioList).isEmpty()) {
                        PlaylistListDialogFragment.this.getLoadService().showCallback((Class)NoDataCallback.class);
                    }
                    else {
                        PlaylistListDialogFragment.this.getLoadService().showSuccess();
                    }
                    final AuthorAudio data2 = (AuthorAudio) baseResponse.data;
                    if (data2.getAudios().size() < PlaylistListDialogFragment.this.loadSize) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    PlaylistListDialogFragment.this.playlistAdapter.notifyDataSetChanged();
                }
            }
        }, (Consumer) new Consumer() {
            @Override
            public final void accept(final Object o) {
                final Throwable ex = (Throwable) o;
                // Same error mapping as in getDefaultPlaylist: connection and unknown-host
                // failures show no connectivity, anything else the error view.
                if (PlaylistListDialogFragment.this.getContext() != null) {
                    if (!(ex instanceof ConnectException) && !(ex instanceof UnknownHostException)) {
                        PlaylistListDialogFragment.this.getLoadService().showCallback((Class)ErrorCallback.class);
                    }
                    else {
                        PlaylistListDialogFragment.this.getLoadService().showCallback((Class)NoConnectivityCallback.class);
                    }
                }
            }
        });
        final CompositeDisposable compositeDisposable = this.compositeDisposable;
        if (compositeDisposable != null) {
            compositeDisposable.add(subscribe);
        }
    }

    /**
     * The disposable set must exist before onCreateDialog starts the first request, and attach
     * comes first in the fragment lifecycle.
     */
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        this.compositeDisposable = new CompositeDisposable();
    }

    /**
     * Stops player events reaching this fragment and cancels pending requests so their callbacks
     * do not run on a detached fragment.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        final ListeningPlayer player = PlayerServiceManager.getInstance().getPlayer();
        if (player != null) {
            final Player player2 = player.getPlayer();
            if (player2 != null) {
                player2.removeListener(this.eventListener);
            }
        }
        // A disposed set drops any later additions at once, so a reattach relies on onAttach
        // creating a new one.
        final CompositeDisposable compositeDisposable = this.compositeDisposable;
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    public final CompositeDisposable getCompositeDisposable() {
        return this.compositeDisposable;
    }

    public final void setCompositeDisposable(final CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * Reruns the load path when a player becomes available, for example to switch from the default
     * playlist to one anchored on the playing article.
     */
    public final void bindPlayer() {
        this.initData();
    }

    public static final class Companion
    {
        private Companion() {
        }

        /**
         * The id is read back from the same LIST_ID key in initView; passing null ends up as an
         * empty id there.
         */
        public final PlaylistListDialogFragment newInstance(final String listId) {
            final PlaylistListDialogFragment fragment = new PlaylistListDialogFragment();
            final Bundle arguments = new Bundle();
            arguments.putString("LIST_ID", listId);
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    /**
     * Finds the row views once per holder so binding does not search the view tree each time.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder
    {
        final TextView descView;
        final TextView durationView;
        final TextView fileSizeView;
        final ImageView listeningIcon;
        final ImageView startIcon;
        final TextView titleView;
        final TextView viewNumView;

        public ItemViewHolder(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
            super(layoutInflater.inflate(R.layout.fragment_playlist_list_dialog_item, viewGroup, false));
            final TextView titleView = (TextView)this.itemView.findViewById(AppResources.ResourceIds.title);
            this.titleView = titleView;
            final TextView descView = (TextView)this.itemView.findViewById(AppResources.ResourceIds.desc);
            this.descView = descView;
            final TextView viewNumView = (TextView)this.itemView.findViewById(AppResources.ResourceIds.viewNum);
            this.viewNumView = viewNumView;
            final TextView fileSizeView = (TextView)this.itemView.findViewById(AppResources.ResourceIds.fileSize);
            this.fileSizeView = fileSizeView;
            final TextView durationView = (TextView)this.itemView.findViewById(AppResources.ResourceIds.duration);
            this.durationView = durationView;
            final ImageView startIcon = (ImageView)this.itemView.findViewById(AppResources.ResourceIds.ivStart);
            this.startIcon = startIcon;
            final ImageView listeningIcon = (ImageView)this.itemView.findViewById(AppResources.ResourceIds.ivListening);
            this.listeningIcon = listeningIcon;
        }
    }

    /**
     * Renders the shared audio list and highlights the entry whose id matches currentId.
     */
    final class PlaylistAdapter extends RecyclerView.Adapter
    {
        private final List<AudioVO> audios;
        /**
         * Written directly by initData and through setCurrentId by the player listeners; compared
         * with each audio's id when binding.
         */
        String currentId;

        public PlaylistAdapter(final List<AudioVO> audios) {
            super();
            this.audios = audios;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            final LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
            return (RecyclerView.ViewHolder)PlaylistListDialogFragment.this.new ItemViewHolder(from, viewGroup);
        }

        /**
         * Full redraw, since both the old and the new highlighted rows have to change.
         */
        public final void setCurrentId(final String currentId) {
            this.currentId = currentId;
            this.notifyDataSetChanged();
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int n) {
            final ItemViewHolder viewHolder2 = (ItemViewHolder)viewHolder;
            final AudioVO obj = this.audios.get(n);
            // The playing row shows the listening icon, the watermelon title color and is
            // disabled; other rows show the start icon and the dark color. Every property is set
            // in both branches so recycled views do not keep an earlier row's state.
            if (TextUtils.equals(obj.id, this.currentId)) {
                viewHolder2.listeningIcon.setVisibility(View.VISIBLE);
                viewHolder2.startIcon.setVisibility(View.GONE);
                final View itemView = viewHolder2.itemView;
                itemView.setEnabled(false);
                viewHolder2.titleView.setTextColor(viewHolder2.titleView.getResources().getColor(R.color.watermelon));
            }
            else {
                viewHolder2.titleView.setTextColor(viewHolder2.titleView.getResources().getColor(R.color.dark));
                final View itemView2 = viewHolder2.itemView;
                itemView2.setEnabled(true);
                // Only rows other than the playing one get a click handler; the playing row stays
                // disabled, so taps on it do nothing.
                viewHolder2.itemView.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        final View itemView = viewHolder2.itemView;
                        // Disabled at once so a quick second tap does not start a second seek or
                        // launch.
                        itemView.setEnabled(false);
                        final ListeningPlayer player = PlayerServiceManager.getInstance().getPlayer();
                        // Tries to jump within the player's current queue first; when there is no
                        // player or the seek returns false, the audio's detail screen is opened
                        // instead.
                        if (player != null && player.seekToArticle(obj.id)) {
                            return;
                        }
                        PodcastDetailActivity.Companion.launchFromAudio(PlaylistListDialogFragment.this.getContext(), obj);
                    }
                });
                viewHolder2.listeningIcon.setVisibility(View.GONE);
                viewHolder2.startIcon.setVisibility(View.VISIBLE);
            }
            viewHolder2.titleView.setText((CharSequence)obj.title);
            viewHolder2.descView.setText((CharSequence)obj.description);
            // View count and file size go through formatters; duration is shown as given.
            viewHolder2.viewNumView.setText((CharSequence)TextFormatter.formatCount(obj.viewNum));
            viewHolder2.fileSizeView.setText((CharSequence)AudioUtils.formatFileSize(obj.audioSize));
            viewHolder2.durationView.setText((CharSequence)obj.duration);
        }

        /**
         * Reads the shared list, so it reflects in-place edits as soon as the adapter is notified.
         */
        @Override
        public final int getItemCount() {
            return this.audios.size();
        }
    }
}
