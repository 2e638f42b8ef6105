/*
 * Shows the listening home list inside a pull-to-refresh layout that a LoadService wraps, so
 * loading, empty, error and network-error screens can replace it. loadData fires the presenter's
 * author and channel-config requests, and the presenter answers through finishRefresh,
 * notifyDataSetChanged, showCallback and showToast. The adapter is built from this fragment and
 * the presenter so it can reach both. Two RxBus subscriptions, made in initView and disposed in
 * onDestroy, reload the authors after an audio follow and redraw the first row after a
 * subscription change. The subscribed tip is hidden whenever the page stops while visible or
 * becomes hidden.
 */
package com.fentedex.news.listening.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.common.mvpbase.BaseFragment;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.listening.SubscriptionEvent;
import com.fentedex.news.listening.adapter.ListenHomeAdapter;
import com.fentedex.news.listening.contract.ListenHomeContract;
import com.fentedex.news.listening.model.ListenHomeModel;
import com.fentedex.news.listening.presenter.ListenHomePagePresenter;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.CompositeDisposable;

public class ListenHomeFragment extends BaseFragment<ListenHomePagePresenter, ListenHomeModel> implements ListenHomeContract.ListenHomeView, OnRefreshListener {

    private LoadService loadService;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private ListenHomeAdapter adapter;


    /**
     * Collects both RxBus subscriptions so that one dispose in onDestroy ends them together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public static ListenHomeFragment newInstance() {
        return new ListenHomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listen_home, container, false);
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);

        NewsHeader mRefreshHeader = new NewsHeader(getContext());
        mRefreshHeader.setLoadingText(getString(R.string.refresh));
        refreshLayout.setRefreshHeader(mRefreshHeader);

        // The home list has no paging, so only pull-to-refresh is on; a pull calls onRefresh,
        // which reloads everything.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        adapter = new ListenHomeAdapter(getActivity(), this, mPresenter);
        recyclerView.setAdapter(adapter);

        initLoadSir();

        registerRxBus();
    }

    private void initLoadSir() {
        LoadServiceBuilder.Builder serviceBuilder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(R.string.no_related_content))
                .addCallback(new ErrorCallback())
                .addCallback(new NetworkErrorCallback());
        // Loading is the default, so the wrapped refresh layout shows the loading screen from
        // registration until the presenter calls showCallback with another state.
        serviceBuilder.defaultCallback = LoadingCallback.class;
        loadService = serviceBuilder.build()
                .register(refreshLayout, v -> {
                    if (loadService != null) {
                        loadService.showCallback(LoadingCallback.class);
                        loadData();
                    }
                });
    }

    // 数据更新监听
    private void registerRxBus() {
        // 用户关注了 Author 或 Podcast
        compositeDisposable.add(RxBus.SingletonHolder.getInstance().toObservable(FollowLabelHolder.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(action -> {
                    // Only follows whose followType is "Audio" reload the authors; events with a
                    // null label or any other type are ignored.
                    if (((FollowLabelHolder) action).followLabel != null && TextUtils.equals(((FollowLabelHolder) action).followLabel.followType, "Audio")) {
                        ((ListenHomePagePresenter)mPresenter).getListenAuthors();
                    }
                }));

        // 刷新已订阅列表条目
        compositeDisposable.add(RxBus.SingletonHolder.getInstance().toObservable(SubscriptionEvent.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(action -> {
                    // Only adapter position 0 is redrawn, and only when the presenter has a
                    // subscribed list with at least one item. A null or empty list skips the
                    // redraw.
                    if (adapter != null && ((ListenHomePagePresenter)mPresenter).getSubscribedList() != null
                            && ((ListenHomePagePresenter)mPresenter).getSubscribedList().followLabelDataList != null
                            && ((ListenHomePagePresenter)mPresenter).getSubscribedList().followLabelDataList.size() > 0) {
                        adapter.notifyItemChanged(0);
                    }
                }));
    }


    @Override
    protected void loadData() {
        // The two requests are independent, and each reports back to the view on its own; neither
        // waits for the other.
        mPresenter.getListenAuthors();
        mPresenter.getListenChannelConfig();
    }

    public void refresh() {
        // Drops taps that repeat too quickly, so a burst of refresh requests does not start
        // overlapping reloads.
        if (TimeUtils2.isRapidRepeat()) {
            return;
        }

        // Both views are null until initView runs, so an early call returns without doing
        // anything.
        if (recyclerView == null || refreshLayout == null) {
            return;
        }
        // Scrolling to the top first keeps the refresh header in view. autoRefresh then animates
        // it and, through the listener set in initView, ends in onRefresh and loadData.
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    @Override
    public void showCallback(Class<? extends LoadCallback> l) {
        if (loadService != null) {
            loadService.showCallback(l);
        }
    }

    @Override
    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The two hooks together cover both ways of leaving the page: onStop while shown, and
        // being hidden without stopping.
        if (!isHidden()) {
            mPresenter.hideTipView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPresenter.hideTipView();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here ends both bus subscriptions, so no event reaches the presenter or adapter
        // after the fragment is destroyed.
        RxBus.disposeComposite(compositeDisposable);
    }

    @Override
    public void showToast(String text) {
        com.fentedex.common.widget.ToastUtils.showToast(text);
    }
}
