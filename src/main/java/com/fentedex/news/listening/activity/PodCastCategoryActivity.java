/*
 * Shows a paged list of authors in two modes chosen by the is_pod_cast extra, which sets the title
 * and the mode of both the presenter and the adapter. The adapter keeps the list the presenter
 * returns at creation. The presenter reports back through the FollowStateView methods, which stop
 * the refresh layout's spinners, notify the adapter or switch the load-state view. The load
 * service wraps the refresh layout and starts on its loading view; its retry shows loading again
 * and refreshes. The first refresh runs last, once every field those callbacks use has been set.
 */
package com.fentedex.news.listening.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.listening.adapter.PodcastCategoryAdapter;
import com.fentedex.news.listening.contract.FollowContract;
import com.fentedex.news.listening.presenter.PodCastCategoryPresenter;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.fentedex.news.vskit.state.NoInternetCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.transsnet.news.more.common.R;

/**
 * The authors of one podcast category ("is_pod_cast" true, with channel_id and channel_name), or
 * the user's subscribed audio authors ("is_pod_cast" false), with pull-to-refresh and paging.
 */
public class PodCastCategoryActivity extends BaseActivity2 implements FollowContract.FollowStateView {

    private PodCastCategoryPresenter presenter;
    private PodcastCategoryAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private LoadService loadService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast_category);

        boolean isPodCast = getIntent().getBooleanExtra("is_pod_cast", false);
        String channelName = getIntent().getStringExtra("channel_name");

        AppCompatImageView back = findViewById(R.id.iv_back);
        TextView tvTitle = findViewById(R.id.tvTitle);
        // Any other case, including a podcast category without a name, falls back to the
        // subscribed title.
        tvTitle.setText(isPodCast && !TextUtils.isEmpty(channelName) ? channelName : getString(R.string.listen_subscribed_title));
        back.setOnClickListener(v -> finish());

        // In subscribed mode the intent may carry no channel_id, so null can be passed here.
        presenter = new PodCastCategoryPresenter(this, getIntent().getStringExtra("channel_id"), isPodCast);
        adapter = new PodcastCategoryAdapter(this, isPodCast);
        // The adapter keeps whatever list this call returns, and its rows follow changes to that
        // list only after notifyDataSetChanged in showEmpty.
        adapter.dataList = presenter.getFollowLabelData();
        RecyclerView recyclerView = findViewById(R.id.ry);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnRefreshListener(layout -> presenter.refresh());
        refreshLayout.setOnLoadMoreListener(layout -> presenter.loadMore());

        LoadServiceBuilder.Builder serviceBuilder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new NoDataCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new NoInternetCallback());
        serviceBuilder.defaultCallback = LoadingCallback.class;
        // The retry lambda reads the loadService field when it runs, not when it is created.
        loadService = serviceBuilder.build().register(refreshLayout, v -> {
            loadService.showCallback(LoadingCallback.class);
            presenter.refresh();
        });
        presenter.refresh();
    }

    /**
     * A page came back empty: no more pages.
     */
    @Override
    public void onLoadStart() {
        // Ends the load-more and blocks any further load-more requests.
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onLoadEnd() {
        // Stops only the pull-to-refresh spinner.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onRefreshEnd() {
        // Stops the load-more spinner without blocking later pages.
        refreshLayout.finishLoadMore();
    }

    /**
     * The presenter's list changed: shows it and ends a running load-more.
     */
    @Override
    public void showEmpty() {
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void showStatus(int status) {
        // status is a string resource id, shown as a toast.
        ToastUtils.showToastRes(status);
    }

    @Override
    public void showCallback(Class<? extends LoadCallback> callback) {
        // The refresh spinner is stopped first so it is not left running behind the swapped-in
        // state view.
        refreshLayout.finishRefresh();
        loadService.showCallback(callback);
    }

    @Override
    public void onRetry() {
        // Swaps the state view back to the wrapped list.
        loadService.showSuccess();
    }
}
