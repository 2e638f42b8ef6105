/*
 * Shows one channel's video feed in a RecyclerView inside a SmartRefreshLayout and hands all
 * loading to a VideolistPresenter, which reports back through the view callbacks here
 * (finishLoadMore, refreshComplete, showCallback and others). onCreate reads the channel id from
 * the arguments and onCreateView inflates the layout. initView then builds the load-state service,
 * the refresh header and footer, and the adapter, and last calls childInitView for subclasses.
 * Pull-to-refresh and pull-up gestures reach the presenter's refresh and loadMore with the channel
 * id. onAttach subscribes to RxBus events and registers a local broadcast receiver that patches
 * the presenter's list; onDetach undoes both.
 */
package com.fentedex.news.video.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.common.mvpbase.BaseFragment;
import com.fentedex.common.mvpbase.BasePresenter;
import com.fentedex.news.App;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.base2.TextHolder;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.video.contract.VideolistContract;
import com.fentedex.news.video.list.VideoListAdapter;
import com.fentedex.news.video.model.VideolistModel;
import com.fentedex.news.video.presenter.VideolistPresenter;
import com.fentedex.news.vskit.state.NoConnectivityCallback;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.fentedex.news.widget.LoadMoreFooterView;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.news.player.core.PlayerManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.transsnet.news.more.common.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

/**
 * 视频列表
 *
 */

public abstract class BaseVideoListFragment extends BaseFragment<VideolistPresenter, VideolistModel> implements VideolistContract.VideoListView, OnRefreshLoadMoreListener {

    /**
     * Starts as "", but onCreate can set it to null when the argument is missing, which is why
     * loadMore and onRefresh map null back to "".
     */
    private String channelId = "";

    /**
     * Null until initView builds it, so startPlayIndex checks it before use.
     */
    private VideoListAdapter videoListAdapter;

    /**
     * Built in initView; the no-more-data callback later changes its text and state.
     */
    private LoadMoreFooterView footer;
    /**
     * Null until initLoadSir runs, so showSuccess, showCallback and the reload handler each check
     * it first.
     */
    private LoadService<?> loadService;
    /**
     * Registered first and set as the default state, so a newly registered layout starts in the
     * loading state.
     */
    private final LoadingCallback loadingCallback = new LoadingCallback();

    /**
     * Holds the RxBus subscriptions made in onAttach, and onDetach disposes them; if the setter
     * sets it to null, onAttach keeps no subscriptions.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * A new receiver is created on each attach and unregistered on detach.
     */
    private ActionReceiver mReceiver;

    @Override
    protected void initView(View rootView) {
        // rootView is ignored; the no-argument initView finds its views through getView(), so the
        // fragment's view must already exist.
        initView();
    }

    protected final String getChannelId() {
        return channelId;
    }

    protected final void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    protected final VideoListAdapter getVideoListAdapter() {
        return videoListAdapter;
    }

    protected final void setVideoListAdapter(VideoListAdapter videoListAdapter) {
        this.videoListAdapter = videoListAdapter;
    }

    @Override
    public void finishLoadMoreWithNoMoreDate() {
        // getView() must be non-null here; the refresh layout is stopped and told there is no more
        // data.
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) getView().findViewById(R.id.smartRefreshLayout);
        if (refreshLayout != null) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        // The "no more videos" text appears only for lists longer than ten items: with 15 items it
        // is shown, with 8 the footer text is empty.
        if (mPresenter.getDatalist().size() > 10) {
            if (footer != null)
                footer.setNoMoreDataText(getContext() != null ? getContext().getString(R.string.no_more_videos) : null);
        } else {
            if (footer != null) footer.setNoMoreDataText("");

        }
        if (footer != null) {
            footer.setNoMoreData(true);
        }
    }

    @Override
    public void finishLoadMore() {
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) getView().findViewById(R.id.smartRefreshLayout);
        if (refreshLayout != null) {
            // true marks the load-more as successful, which ends the footer animation.
            refreshLayout.finishLoadMore(true);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadMore();
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // channelId is never passed to the presenter as null.
        mPresenter.loadMore(channelId == null ? "" : channelId);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

        // Any current player is stopped first, so a video does not keep playing while the list it
        // sits in is reloaded.
        PlayerManager videoPlayer = PlayerManager.peekInstance();
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        mPresenter.refresh(channelId == null ? "" : channelId);
    }

    /**
     * 下拉刷新
     */
    public final void refreshData() {
        // Scrolls to the top, then autoRefresh shows the header, which reaches onRefresh through
        // the listener set in initView.
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.ry);
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) getView().findViewById(R.id.smartRefreshLayout);
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void showSuccess() {
        // Does nothing before initLoadSir has created the service.
        if (loadService != null) {
            loadService.showSuccess();
        }
    }

    @Override
    public void showCallback(Class<? extends LoadCallback> callback) {
        if (loadService != null) {
            loadService.showCallback(callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned Intent may carry a ListVideo under "video"; its id is matched against the
        // presenter's list.
        ListVideo deleteVideo = null;
        if (data != null) {
            deleteVideo = data.getParcelableExtra("video");
        }


        // index counts every item, ListVideo or not, so it stays equal to the item's position in
        // the presenter's list.
        int index = 0;
        for (BaseData baseData : mPresenter.getDatalist()) {
            if (baseData instanceof ListVideo) {
                ListVideo listVideo = (ListVideo) baseData;
                if (Intrinsics.areEqual(listVideo.id, deleteVideo != null ? deleteVideo.id : null)) {
                    // Each matching item that is not played through the YouTube API is queued for
                    // playback at its position.
                    if (!listVideo.use_youtube_api) {
                        //只有非YouTube视频走这里
                        startPlayIndex(index);
                    }
                }

            }
            index++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to true when the preference was never set; applying it on each resume picks up
        // a change made while the fragment was hidden.
        boolean state = SharedPrefsProvider.getMainPrefs().getBoolean("autoplay_non_wifi", true);
        PlayerManager.getInstance((Application) App.instance).setAllowMobile(state);
    }

    /**
     * 延迟播放指定位置的视频
     */
    public void startPlayIndex(final int position) {

        // The 100 ms delay lets the list settle before the row is rebound with the "play" payload,
        // which the adapter can handle as a partial update for that row.
        ThreadUtils.postToMainDelayed(new Runnable() {
            @Override
            public void run() {

                if (videoListAdapter != null) {
                    videoListAdapter.notifyItemChanged(position, "play");
                }
            }
        }, 100L);
    }

    @Override
    public void refreshComplete(boolean success, int numberOfNewContents) {
        Context context = getContext();
        // A detached fragment has no context, and the method returns before touching views.
        if (context == null) {
            return;
        }
        // A tip is shown only for a successful refresh with new items; for example 5 fills
        // R.string.n_new_videos with 5 and shows it with a white check icon. A failed refresh or 0
        // new items just ends the refresh.
        if (numberOfNewContents > 0 && success) {
            String text = TextFormatter.getFormattedString(context, R.string.n_new_videos, numberOfNewContents);
            Drawable drawable = DrawableUtils.getTintedDrawable(context, R.drawable.ic_check_white_24dp, Color.WHITE);
            ((SmartRefreshLayout) getView().findViewById(R.id.smartRefreshLayout)).finishRefreshWithTip(true, drawable, text,
                    getResources().getDrawable(R.drawable.bg_new_article_warning));

        } else {
            ((SmartRefreshLayout) getView().findViewById(R.id.smartRefreshLayout)).finishRefresh();
        }
    }

    public void showTopBarNoNetwork() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ((SmartRefreshLayout) getView().findViewById(R.id.smartRefreshLayout)).finishRefreshWithTip(false, null, context.getString(R.string.no_network), new ColorDrawable(getResources().getColor(R.color.blue_grey)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getString returns null for a missing key, which overwrites the "" default.
            channelId = args.getString("ARG_CHANNEL_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_videolist_list, container, false);
        return view;
    }

    protected void initView() {
        // Load states are registered on the refresh layout before its header and footer are
        // configured.
        initLoadSir();

        footer = new LoadMoreFooterView(getContext());
        // The footer starts with the "no more videos" text; finishLoadMoreWithNoMoreDate may later
        // clear it for short lists.
        footer.setNoMoreDataText(footer.getContext() != null ? footer.getContext().getString(R.string.no_more_videos) : null);

        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) getView()
                .findViewById(R.id.smartRefreshLayout);
        if (refreshLayout != null) {
            NewsHeader header = new NewsHeader(refreshLayout.getContext());
            header.setLoadingText(refreshLayout.getContext() != null ? refreshLayout.getContext().getString(R.string.loading_more) : null);
            refreshLayout.setRefreshHeader((RefreshHeader) header);
            refreshLayout.setRefreshFooter((RefreshFooter) footer);
            refreshLayout.setOnRefreshLoadMoreListener((OnRefreshLoadMoreListener) this);
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.finishRefresh(true);
            refreshLayout.finishRefresh();
            // With auto load-more off, more items load only on an explicit pull-up, not when the
            // list merely scrolls to the bottom.
            refreshLayout.setEnableAutoLoadMore(false);
        }
        Fragment fragment = (Fragment) this;
        FragmentActivity activity = getActivity();
        // Throws if the fragment has no activity, since the adapter needs one.
        if (activity == null) {
            throw new NullPointerException();
        }
        BasePresenter basePresenter = this.mPresenter;
        VideolistContract.Presenter presenter = (VideolistContract.Presenter) basePresenter;
        // The adapter receives the fragment, its activity and the presenter, so list items can
        // call back into the presenter.
        this.videoListAdapter = new VideoListAdapter(fragment, activity, presenter);

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.ry);
        if (recyclerView != null) {
            recyclerView.setAdapter(this.videoListAdapter);
        }

        // Runs last so subclasses find the adapter, footer and load service already set up.
        childInitView();
    }

    public abstract void childInitView();

    public LoadingCallback getLoadingCallback() {
        return loadingCallback;
    }

    /**
     * 错误布局
     */
    private void initLoadSir() {
        // Five states are registered on the refresh layout, with loading as the default. On reload
        // the loading state is shown again before loadData re-requests content.
        loadService = new LoadServiceBuilder.Builder().addCallback(getLoadingCallback())
                .addCallback(new NoDataCallback(R.string.no_recent_videos))
                .addCallback(new NoRecentVideosView())
                .addCallback(new OopsErrorView())
                .addCallback(new NoConnectivityCallback())
                .setDefaultCallback(LoadingCallback.class).build()
                .register((SmartRefreshLayout) getView().findViewById(R.id.smartRefreshLayout), new LoadCallback.OnReloadListener() {
                    @Override
                    public final void onReload(View view) {
                        if (loadService != null) {
                            loadService.showCallback(LoadingCallback.class);
                        }
                        loadData();
                    }
                });
    }

    public final CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public final void setCompositeDisposable(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // TextHolder events carry a topic id in text; comments reload only in a
        // RelatedVideoListFragment and only when the id equals the presenter's current comments
        // topic.
        Disposable d = RxBus.getDefault().toObservable(TextHolder.class).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TextHolder>() {
            @Override
            public final void accept(TextHolder it) {
                String topicId = it.text;
                if (topicId != null) {
                    if (BaseVideoListFragment.this instanceof RelatedVideoListFragment && TextUtils.equals(topicId, mPresenter.getCommentsData().getTopicId())) {
                        mPresenter.loadVideoComments(topicId);
                    }

                }
            }
        });
        // Follow changes posted elsewhere update the follow state for that label id in this list;
        // events without a label are ignored.
        Disposable disposable = RxBus.getDefault().toObservable(FollowLabelHolder.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object it) {
                FollowLabelHolder res = (FollowLabelHolder) it;
                FollowLabelData followLabel = res.followLabel;
                if (followLabel != null) {
                    mPresenter.updateFollow(followLabel.getId(), followLabel.isFollowed());
                }
            }
        });
        // Both subscriptions are tracked so onDetach can dispose them together.
        if (compositeDisposable != null)
            compositeDisposable.addAll(d, disposable);

        this.mReceiver = new ActionReceiver();
        // LocalBroadcastManager delivers these five actions only within this process.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_more_feed_back");
        filter.addAction("ACTION_ARTICLE_STATUS_SHARE");
        filter.addAction("action_comment_numbers");
        filter.addAction("action_like_status");
        filter.addAction("action_favorite_list");
        if (getActivity() != null && this.mReceiver != null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
            BroadcastReceiver receiver = (BroadcastReceiver) this.mReceiver;
            if (receiver == null) {
                throw new NullPointerException();
            }

            manager.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors onAttach: the RxBus subscriptions are disposed and the receiver registered there
        // is removed.
        RxBus.disposeComposite(compositeDisposable);
        if (getActivity() != null && this.mReceiver != null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance((Context) activity);
            BroadcastReceiver receiver = (BroadcastReceiver) this.mReceiver;
            if (receiver == null) {
                throw new NullPointerException();
            }
            manager.unregisterReceiver(receiver);
        }

    }


    /**
     * Empty here; subclasses can override it to react to a header video.
     */
    @Override
    public void updateHeader(ListVideo video) {

    }

    /**
     * 喜欢
     */
    public void onLikeChanged(String articleId, boolean status) {
        // Called by the receiver for "action_like_status" with a non-empty article id.
        mPresenter.updateLike(articleId, status);
    }

    /**
     * 评论
     */
    public void onCommentNumChanged(String articleId, int numbers) {
        mPresenter.updateCommentNum(articleId, numbers);
    }

    /**
     * 收藏
     */
    public void onFavoriteChanged() {
    }

    /**
     * Inner class, so it reads the outer fragment's mPresenter on each broadcast.
     */
    private final class ActionReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Returning here matters because a switch on a null String throws a
            // NullPointerException.
            if (action == null) {
                return;
            }

            switch (action) {
                case "action_more_feed_back":
                    String contentId = intent.getStringExtra("contentId");
                    if (!TextUtils.isEmpty(contentId)) {
                        VideolistPresenter presenter = mPresenter;
                        String articleId = contentId;

                        PlayerManager videoPlayer;
                        // When the presenter removes an item for that content id, any current
                        // player is stopped so the removed video does not keep playing.
                        if (presenter.deleteItem(articleId)) {
                            videoPlayer = PlayerManager.peekInstance();
                            if (videoPlayer != null) {
                                videoPlayer.stop();
                                return;
                            }

                            return;
                        }
                    }
                    break;
                case "ACTION_ARTICLE_STATUS_SHARE":
                    String articleId = intent.getStringExtra("key_article_id");
                    // Unlike the other cases, the id goes to the presenter without an emptiness
                    // check.
                    mPresenter.updateShare(articleId);
                    break;
                case "action_comment_numbers":
                    String articleId2 = intent.getStringExtra("key_article_id");
                    if (!TextUtils.isEmpty(articleId2)) {
                        // A missing count extra is read as 0.
                        onCommentNumChanged(articleId2, intent.getIntExtra("key_comment_numbers", 0));
                        return;
                    }
                    break;
                case "action_like_status":
                    articleId2 = intent.getStringExtra("key_article_id");
                    intent.getStringExtra("key_topicid_id");
                    if (!TextUtils.isEmpty(articleId2)) {
                        // A missing like extra is read as false, meaning not liked.
                        onLikeChanged(articleId2, intent.getBooleanExtra("key_like_status", false));
                        return;
                    }
                    break;
                case "action_favorite_list":
                    onFavoriteChanged();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void showToast(String text) {
        // Delegates to the shared toast helper.
        com.fentedex.common.widget.ToastUtils.showToast(text);
    }
}
