/*
 * Fragment that shows the posts of one live stream in a refreshable, pageable list. newInstance
 * stores the live id in the arguments. loadData asks the presenter for the list in the current
 * sort order, pull-to-refresh also asks the hosting YoutubeLiveActivity to refresh the live
 * itself, and load-more asks for the next page. The presenter reports back through showCallback
 * and the finish methods. The sort button belongs to the activity: tapping it empties the
 * presenter's list and cursor, flips sortType and reloads. Time spent between resume and pause is
 * reported as an analytics event.
 */
package com.fentedex.news.youtubelive;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.common.mvpbase.BaseFragment;
import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.DividerItemDecoration;
import com.fentedex.news.widget.LoadMoreFooterView;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.fentedex.news.youtubelive.adapter.YoutubeLiveListAdapter;
import com.fentedex.news.youtubelive.contract.YoutubeLiveListContract;
import com.fentedex.news.youtubelive.model.YoutubeLiveListModel;
import com.fentedex.news.youtubelive.presenter.YoutubeLiveListPresenter;
import com.news.player.core.PlayerManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.transsnet.news.more.common.R;

public class YoutubeLiveListFragment extends BaseFragment<YoutubeLiveListPresenter, YoutubeLiveListModel>
        implements YoutubeLiveListContract.YoutubeLiveListView, com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {

    /**
     * Argument key shared by newInstance and onCreate, so both must use the same string.
     */
    private static final String LIVE_ID = "live_id";

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AppCompatImageView ivOrder;
    private LoadMoreFooterView footer;
    private LoadService loadService;
    private String liveId;
    /**
     * Start of the current visible period in epoch milliseconds, set at construction and again on
     * every resume.
     */
    private long readTime;
    // 0: 降序, 1: 升序
    private int sortType = 0;

    /**
     * Use this instead of the bare constructor, because onCreate reads the live id only from these
     * arguments.
     */
    public static YoutubeLiveListFragment newInstance(String liveId) {
        YoutubeLiveListFragment fragment = new YoutubeLiveListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LIVE_ID, liveId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public YoutubeLiveListFragment() {
        readTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments liveId stays null, and that null is passed on to the presenter for
        // every load.
        if (getArguments() != null) {
            liveId = getArguments().getString(LIVE_ID);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_youtube_live_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        readTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared PlayerManager player so list video stops when the fragment leaves the
        // foreground.
        PlayerManager.getInstance(App.instance).pause();
        // Elapsed milliseconds since the last resume. For example, resumed at 10 000 and paused at
        // 25 000 gives 15 000. The local variable shadows the field, which keeps the start time.
        long readTime = System.currentTimeMillis() - this.readTime;
        // A span of zero or less, such as a pause within the same millisecond, sends no report.
        if (readTime > 0) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.itemId = liveId;
            builder.sourceType = "9";
            builder.action = "03";
            builder.referrer = "refer_article_detail";
            builder.readTime = readTime;
            AnalyticsReporter.reportEvent(
                    builder.build()
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the player obtained from the app-wide PlayerManager singleton when this
        // fragment is destroyed.
        PlayerManager.getInstance(App.instance).destroy();
    }

    @Override
    protected void initView(View content) {
        refreshLayout = content.findViewById(R.id.smart_refresh_layout);
        recyclerView = content.findViewById(R.id.recycler_view);
        // The sort button lives in the hosting activity. Under any other activity ivOrder stays
        // null, no click listener is set, and sorting can't be triggered.
        if (getActivity() instanceof YoutubeLiveActivity) {
            ivOrder = ((YoutubeLiveActivity) getActivity()).orderButton;
            // Matches the icon to the current sortType. Values other than 0 and 1 leave the icon
            // as it is.
            if (sortType == 1) {
                ivOrder.setImageResource(R.drawable.ic_sort_asc);
            } else if (sortType == 0) {
                ivOrder.setImageResource(R.drawable.ic_sort_desc);
            }
            ivOrder.setOnClickListener(v -> onOrderClicked());
        }

        // 下拉刷新Header
        NewsHeader header = new NewsHeader(getContext());
        header.setLoadingText(getString(R.string.refresh));
        refreshLayout.setRefreshHeader(header);
        // 上拉加载Footer
        footer = new LoadMoreFooterView(getContext());
        footer.setNoMoreDataText(getString(R.string.no_more_info));
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.finishLoadMore();
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // The adapter registers itself with the presenter in its constructor, so the presenter can
        // notify it after each load.
        recyclerView.setAdapter(new YoutubeLiveListAdapter(getActivity(), mPresenter));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        // Must come after the refresh layout is configured, since the load-state service wraps
        // refreshLayout.
        initLoadSir();
    }

    /**
     * Wraps the refresh layout in a load-state service with loading, empty, error and
     * network-error screens, starting on the loading screen. Its retry handler shows loading again
     * and reloads.
     */
    private void initLoadSir() {
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(R.string.no_related_content))
                .addCallback(new ErrorCallback())
                .addCallback(new NetworkErrorCallback());
        builder.defaultCallback = LoadingCallback.class;
        loadService = builder.build()
                .register(refreshLayout, v -> {
                    if (loadService != null) {
                        loadService.showCallback(LoadingCallback.class);
                        loadData();
                    }
                });
    }

    /**
     * Pull-to-refresh path: refreshes the live header when the host is a YoutubeLiveActivity, then
     * reloads the list in the current order.
     */
    private void refreshAllData() {
        if (this.getActivity() instanceof YoutubeLiveActivity) {
            ((YoutubeLiveActivity) this.getActivity()).refreshLive();
        }
        loadData();
    }

    @Override
    protected void loadData() {
        // Only this full load passes sortType. loadMore sends just liveId.
        mPresenter.loadList(liveId, sortType);
    }


    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        refreshAllData();
    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        mPresenter.loadMore(liveId);
    }

    /**
     * Ignores requests made before initLoadSir has built the service.
     */
    @Override
    public void showCallback(Class<? extends LoadCallback> clazz) {
        if (loadService != null) {
            loadService.showCallback(clazz);
        }
    }

    @Override
    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    @Override
    public void finishLoadMore() {
        refreshLayout.finishLoadMore();
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        // Marks the layout as exhausted before adjusting the footer text, which needs the footer
        // built in initView.
        refreshLayout.finishLoadMoreWithNoMoreData();
        if (footer == null) {
            return;
        }
        // With items, the footer shows the no-more-info message. With an empty list it shows an
        // empty text, so nothing appears under the empty list.
        if (mPresenter.getCount() > 0) {
            footer.setNoMoreDataText(App.instance.getString(R.string.no_more_info));
        } else {
            footer.setNoMoreDataText("");
        }
        footer.setNoMoreData(true);
    }

    /**
     * Reverses the list order and reloads it from the top.
     */
    private void onOrderClicked() {
        // Ignores rapid repeat taps, as judged by TimeUtils2.isFastClick.
        if (TimeUtils2.isFastClick()) {
            return;
        }
        // 清空当前列表，按新的顺序重新加载
        YoutubeLiveListPresenter presenter = this.mPresenter;
        // Clears the presenter's data in place and resets its cursor to "first", so the next load
        // starts over instead of continuing the old order's paging.
        presenter.articles.clear();
        presenter.cursor = "first";
        // Redraws the now-empty list and stops the shared player. With no adapter attached,
        // neither step runs.
        if (presenter.adapter != null) {
            presenter.adapter.notifyDataSetChanged();
            PlayerManager.getInstance(App.instance).stop();
        }

        // Toggles 0 to 1 and 1 to 0 and swaps the icon to match. Any other value stays unchanged.
        if (sortType == 0) {
            sortType = 1;
            ivOrder.setImageResource(R.drawable.ic_sort_asc);
        } else if (sortType == 1) {
            sortType = 0;
            ivOrder.setImageResource(R.drawable.ic_sort_desc);
        }
        if (loadService != null) {
            loadService.showCallback(LoadingCallback.class);
        }
        // Closes an open header or footer and clears the no-more-data flag, so load-more works
        // again for the new order.
        refreshLayout.closeHeaderOrFooter();
        refreshLayout.setNoMoreData(false);
        loadData();
    }
}
