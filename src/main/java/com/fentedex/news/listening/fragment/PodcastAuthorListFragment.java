/*
 * Lists one author's podcast audios, with load-more paging, a sort toggle and a start-play bar.
 * The author id comes through newInstance's arguments and is read in onCreate. The first load, the
 * retry and each load-more all call the presenter's loadAudioList with that id, a page size of 50
 * and the current sortType. The presenter reports back through finishLoadMore,
 * finishLoadMoreWithNoMoreData, showCallback and showToast. sortType (0 descending, 1 ascending)
 * starts from the player's play mode when the player's source id is this author; toggling it
 * clears the data, reverses that author's queue in the player and reloads. An RxBus subscription
 * passes player key-value events to the presenter for as long as the fragment exists.
 */
package com.fentedex.news.listening.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.common.mvpbase.BaseFragment;
import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.listening.KeyValueEvent;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;
import com.fentedex.news.listening.activity.PodcastDetailActivity;
import com.fentedex.news.listening.adapter.PodcastAudioAdapter;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.contract.PodcastAuthorContract;
import com.fentedex.news.listening.model.PodcastAuthorModel;
import com.fentedex.news.listening.presenter.PodcastAuthorPresenter;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.LoadMoreFooterView;
import com.fentedex.news.widget.loadstate.core.ContentView;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class PodcastAuthorListFragment extends BaseFragment<PodcastAuthorPresenter, PodcastAuthorModel>
        implements View.OnClickListener, PodcastAuthorContract.PodcastAuthorView, OnLoadMoreListener {
    /**
     * The argument key under which newInstance stores the author id and onCreate reads it back.
     */
    private static final String ARG_AUTHOR_ID = "ARG_AUTHOR_ID";

    private String authorId;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LoadService loadService;
    private LoadMoreFooterView footer;

    private View startPlayContainer;
    private AppCompatImageView ivStartPlay;
    private AppCompatImageView ivOrder;
    private TextView tvStartPlay;

    /**
     * Holds 0 or 1. initView may replace it with the player's play mode and onOrderClicked flips
     * it. Any other value leaves the icon unset and the toggle doing nothing.
     */
    private int sortType = 0;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * The id travels in the arguments Bundle, which Android restores along with the fragment, so
     * authorId survives recreation.
     */
    public static PodcastAuthorListFragment newInstance(String authorId) {
        PodcastAuthorListFragment fragment = new PodcastAuthorListFragment();

        Bundle args = new Bundle();
        args.putString(ARG_AUTHOR_ID, authorId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            authorId = getArguments().getString(ARG_AUTHOR_ID);
        }
        // Subscribing in onCreate rather than initView keeps the subscription alive across view
        // recreation until onDestroy. Events that arrive while mPresenter is still null are
        // dropped by the check inside.
        initRxBus();
    }

    private void initRxBus() {
        compositeDisposable.add(RxBus.SingletonHolder.getInstance().toObservable(KeyValueEvent.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(event -> {
                    if (mPresenter != null && event != null) {
                        mPresenter.notifyPlayerChanged(((KeyValueEvent) event).key, ((KeyValueEvent) event).value);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.disposeComposite(compositeDisposable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_podcast_list, container, false);
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.ry);

        startPlayContainer = view.findViewById(R.id.container_start_play);
        ivStartPlay = view.findViewById(R.id.iv_start_play);
        ivOrder = view.findViewById(R.id.iv_order);
        tvStartPlay = view.findViewById(R.id.tv_start_play);

        ivStartPlay.setOnClickListener(this);
        ivOrder.setOnClickListener(this);
        tvStartPlay.setOnClickListener(this);

        footer = new LoadMoreFooterView(getContext());
        footer.setNoMoreDataText(getString(R.string.no_more_info));

        refreshLayout.setRefreshFooter(footer);
        // Refresh is off and load-more is on. With auto load-more, reaching the end of the list
        // calls onLoadMore without the user pulling the footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.finishLoadMore();
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);

        // The adapter gets the presenter, whose contract supplies getItem, getItemCount,
        // bindAdapter and the player updates.
        recyclerView.setAdapter(new PodcastAudioAdapter(getActivity(), this, mPresenter));
        initLoadSir();

        ListeningPlayer player = PlayerServiceManager.getInstance().player;
        // If the player's source id equals this authorId, the current sort order is taken from
        // player.getPlayMode() so the list matches playback. authorId must be non-null here.
        if (player != null && authorId.equals(player.getSourceId())) {
            sortType = player.getPlayMode();
        }
        // For example, when the player is on this author with play mode 1, the ascending icon
        // shows and the first request asks for sort 1.
        if (sortType == 1) {
            ivOrder.setImageResource(R.drawable.ic_sort_asc);
        } else if (sortType == 0) {
            ivOrder.setImageResource(R.drawable.ic_sort_desc);
        }
    }

    private void initLoadSir() {
        LoadServiceBuilder.Builder serviceBuilder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(R.string.no_related_content))
                .addCallback(new ErrorCallback())
                .addCallback(new NetworkErrorCallback());
        // Loading is the default, so the loading screen covers the list from registration until
        // the presenter reports content, empty or error.
        serviceBuilder.defaultCallback = LoadingCallback.class;
        loadService = serviceBuilder.build()
                .register(refreshLayout, v -> {
                    if (loadService != null) {
                        loadService.showCallback(LoadingCallback.class);
                        // When the host is PodcastAuthorActivity, a retry also reloads the author
                        // data there; any other host reloads only the list.
                        if (getActivity() instanceof PodcastAuthorActivity) {
                            ((PodcastAuthorActivity) getActivity()).reloadAuthor();
                        }
                        loadData();
                    }
                });
    }

    @Override
    protected void loadData() {
        // A null or empty authorId sends no request, so the loading screen set at registration
        // stays up.
        if (!TextUtils.isEmpty(authorId)) {
            mPresenter.loadAudioList(authorId, 50, sortType);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The fragment keeps no page counter and sends the same arguments as loadData. Which page
        // comes next therefore depends on the presenter's state.
        if (!TextUtils.isEmpty(authorId)) {
            mPresenter.loadAudioList(authorId, 50, sortType);
        }
    }

    @Override
    public void showCallback(Class<? extends LoadCallback> l) {
        // Only ContentView reveals the start-play bar, and nothing in this class hides it again,
        // so it stays visible after a later loading or error state.
        if (l == ContentView.class) {
            startPlayContainer.setVisibility(View.VISIBLE);
        }
        if (loadService != null) {
            loadService.showCallback(l);
        }
    }

    @Override
    public void finishLoadMore() {
        // Passing true ends the footer's loading state as a success, so a later scroll to the end
        // can trigger onLoadMore again.
        refreshLayout.finishLoadMore(true);
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        refreshLayout.finishLoadMoreWithNoMoreData();
        if (footer == null) {
            return;
        }
        // With no items, the no-more text is blanked, so an empty list shows no end-of-list
        // message; with one or more items, the usual text returns.
        if (mPresenter.getItemCount() > 0) {
            footer.setNoMoreDataText(App.instance.getString(R.string.no_more_info));
        } else {
            footer.setNoMoreDataText("");
        }
        footer.setNoMoreData(true);
    }

    @Override
    public void onClick(View v) {
        // The play image and its label both start playback; the order icon toggles the sort.
        int id = v.getId();
        if (id == R.id.iv_order) {
            onOrderClicked();
        } else if (id == R.id.iv_start_play || id == R.id.tv_start_play) {
            onStartPlayClicked();
        }
    }

    // 按钮点击-开始播放
    private void onStartPlayClicked() {
        // Starts the detail screen at the first loaded item, using the presenter's sort type
        // rather than this field. With an empty list nothing launches, but the click is still
        // reported below.
        List<AudioVO> list = mPresenter.getDataList();
        if (list != null && !list.isEmpty()) {
            PodcastDetailActivity.launchSorted(getActivity(), list.get(0).id, mPresenter.getSortType());
        }

        ReportEvent.ReportEventBuilder eventBuilder = new ReportEvent.ReportEventBuilder();
        eventBuilder.itemId = authorId;
        eventBuilder.action = "button_click";
        eventBuilder.referrer = "podcast_mainpage_starttoplay";
        AnalyticsReporter.reportEvent(eventBuilder.build());
    }

    // 按钮点击-排序
    private void onOrderClicked() {
        // A rapid repeat skips the whole toggle, including the reload and the analytics event.
        if (TimeUtils2.isRapidRepeat()) {
            return;
        }

        // 先清空数据
        mPresenter.clearData();

        // Example: from 0 (descending) a tap sets 1 and the ascending icon, and the next tap goes
        // back to 0.
        if (sortType == 0) {
            // 当前降序状态时，点击后需切换为升序
            sortType = 1;
            ivOrder.setImageResource(R.drawable.ic_sort_asc);
        } else if (sortType == 1) {
            // 当前升序状态时，点击后需切换为降序
            sortType = 0;
            ivOrder.setImageResource(R.drawable.ic_sort_desc);
        }

        ListeningPlayer player = PlayerServiceManager.getInstance().player;
        // The queue from this author is reversed, because its order no longer matches the list.
        if (player != null && TextUtils.equals(authorId, player.getSourceId())) {
            player.reversePlaylist();
        }

        // Showing loading, closing the footer and clearing the no-more flag come before loadData.
        // Without clearing the flag, a list that had reached its end would block load-more in the
        // new order.
        showCallback(LoadingCallback.class);
        refreshLayout.closeHeaderOrFooter();
        refreshLayout.setNoMoreData(false);
        loadData();

        // This event is reported on every toggle that passes the repeat check, whatever the load
        // result.
        ReportEvent.ReportEventBuilder eventBuilder = new ReportEvent.ReportEventBuilder();
        eventBuilder.itemId = authorId;
        eventBuilder.action = "button_click";
        eventBuilder.referrer = "podcast_mainpage_order";
        AnalyticsReporter.reportEvent(eventBuilder.build());
    }

    @Override
    public void showToast(String text) {
        com.fentedex.common.widget.ToastUtils.showToast(text);
    }
}
