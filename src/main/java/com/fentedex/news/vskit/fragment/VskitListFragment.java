/*
 * Shows a scrollable feed of short videos with pull-to-refresh, pull-up load-more, and loading,
 * empty and error state views, driving a VideoListPresenter through the VideoContract.View2
 * callbacks. The presenter holds the video list the adapter reads, and the fragment turns
 * presenter results into refresh tips, state views and adapter notifications. A local broadcast
 * receiver applies like, view, comment and share changes made on other screens to the matching
 * item. A floating bottom refresh button fades and scales in and out on scroll signals. The feed
 * refreshes itself when resumed or shown again 20 minutes or more after the last stamp, and a
 * remote-config A/B flag sends the user on to the details activity.
 */
package com.fentedex.news.vskit.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.base.BottomRefreshScrollListener;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.football.widget.NewsHeader;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.vskit.activity.VskitDetailsActivity;
import com.fentedex.news.vskit.adapter.VskitListAdapter;
import com.fentedex.news.vskit.contract.VideoContract;
import com.fentedex.news.vskit.presenter.VideoListPresenter;
import com.fentedex.news.widget.LoadMoreFooterView;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.fentedex.news.vskit.state.VideoErrorCallback;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;

@Instrumented
public class VskitListFragment extends Fragment implements BottomRefreshScrollListener.BottomRefreshView, VideoContract.View2, OnRefreshLoadMoreListener {


    public static final String VSKIT_COMMENT_COUNT = "Vskit_comment_count";
    RecyclerView mRyVideos;
    private VideoContract.Presenter vskitListPresenter;
    private VskitListAdapter videoAdapter;
    SmartRefreshLayout smartRefreshLayout;
    private LoadService loadService;
    private VskitStatusReceiver likeBroadcastReceiver;
    /**
     * Each branch hands the id from "key_article_id" to the presenter; for like and view updates a
     * non-negative returned position redraws just that row with the "update" payload, while a
     * negative position changes nothing.
     */
    final class VskitStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("ACTION_VSKIT_STATUS_LIKE".equals(action)) {
                String key = intent.getStringExtra("key_article_id");
                // Like updates are skipped when the id extra is missing; a missing like flag reads
                // as false.
                if (key != null) {
                    boolean status = intent.getBooleanExtra("key_like_status", false);
                    int position = vskitListPresenter.updateLikeStatus(key, status);
                    if (position >= 0) {
                        videoAdapter.notifyItemChanged(position, "update");
                    }
                }
            } else if ("ACTION_VSKIT_STATUS_VIEW".equals(action)) {
                String key = intent.getStringExtra("key_article_id");
                int position = vskitListPresenter.updateViewNum(key);
                if (position >= 0) {
                    videoAdapter.notifyItemChanged(position, "update");
                }
            } else if ("ACTION_VSKIT_STATUS_COMMENT".equals(action)) {
                // A missing or zero count reads as 0 and is ignored, so a comment broadcast never
                // resets the count to zero; the adapter is not notified in this branch.
                long newCount = intent.getLongExtra(VSKIT_COMMENT_COUNT, 0);
                String key = intent.getStringExtra("key_article_id");
                if (newCount > 0) {
                    vskitListPresenter.updateCommentNum(key, newCount);
                }
            } else if ("ACTION_VSKIT_STATUS_SHARE".equals(action)) {
                String key = intent.getStringExtra("key_article_id");
                vskitListPresenter.updateShareNum(key);
            }
        }
    }

    public static VskitListFragment newInstance() {
        return new VskitListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The TraceMachine enter and exit calls bracket super.onCreate so the traced span covers
        // it.
        TraceMachine.enterMethod(getClass().getName(),"onCreate#(Landroid/os/Bundle;)V",null);
        super.onCreate(savedInstanceState);
        TraceMachine.exitMethod();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(),"onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;",null);
        View itemView = inflater.inflate(R.layout.fragment_vskit_list, container, false);
        TraceMachine.exitMethod();
        return itemView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // a/b检测，如果开启，需要跳到详情页
        if (RemoteConfigManager.vskitAbTestEnabled) {
            // With the flag on, the details activity is started with an empty list at position 0;
            // the setup below runs either way.
            VskitDetailsActivity.start(getActivity(), new ArrayList<ListVideo>(), 0);
        }

        // The A/B flag is reported as "1" or "0" each time the view is created, whether or not the
        // redirect happened.
        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
        builder.action = "vskit_ab_test";
        builder.referrer = "vskit_list_fragment";
        builder.actionParam = RemoteConfigManager.vskitAbTestEnabled ? "1" : "0";
        AnalyticsReporter.reportEvent(builder.build());

        bottomRefresh = view.findViewById(R.id.bottom_refresh);
        // A tap scrolls to the top, starts a pull refresh and hides the button.
        bottomRefresh.setOnClickListener(v -> {
            refresh();
            dismissBottomRefresh();
        });

        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);

        // LoadingCallback is the default, so the loading view covers the refresh layout until the
        // presenter calls showSuccess or showCallback; a reload from the error or empty view shows
        // loading again and repeats the first-page load.
        LoadServiceBuilder.Builder logBuilder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new NoDataCallback(R.string.no_related_content))
                .addCallback(new VideoErrorCallback());
        logBuilder.defaultCallback = LoadingCallback.class;
        loadService = logBuilder.build().register(smartRefreshLayout, new LoadCallback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadService.showCallback(LoadingCallback.class);
                vskitListPresenter.loadVideos();
            }
        });
        NewsHeader classicsHeader = new NewsHeader(getContext());
        classicsHeader.setLoadingText(getResources().getString(R.string.loading_more));
        smartRefreshLayout.setRefreshHeader(classicsHeader);
        smartRefreshLayout.setRefreshFooter(new LoadMoreFooterView(getContext()));
        smartRefreshLayout.setOnRefreshLoadMoreListener(this);
        // Load-more is enabled but not fired automatically on reaching the end; onLoadMore runs
        // when the footer is pulled.
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setEnableAutoLoadMore(false);

        mRyVideos = (RecyclerView) view.findViewById(R.id.ry_videos);

        // The adapter and presenter must both exist before loadVideos and before the receiver is
        // registered, because presenter results and VskitStatusReceiver use both.
        videoAdapter = new VskitListAdapter(this);
        vskitListPresenter = new VideoListPresenter(this);
        // The adapter is handed the presenter's list once, here; later changes reach the screen
        // only through the notify calls.
        videoAdapter.videos = vskitListPresenter.getVideos();
        mRyVideos.setAdapter(videoAdapter);
        mRyVideos.setNestedScrollingEnabled(false);
        BottomRefreshScrollListener bottomRefreshScrollListener = new BottomRefreshScrollListener(this);
        mRyVideos.addOnScrollListener(bottomRefreshScrollListener);

        vskitListPresenter.loadVideos();

        // A receiver left from an earlier view is unregistered first, so a rebuilt view never
        // leaves two receivers handling each broadcast.
        if (likeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(App.instance).unregisterReceiver(likeBroadcastReceiver);
        }
        likeBroadcastReceiver = new VskitStatusReceiver();
        final IntentFilter likeIntentFilter = new IntentFilter();
        likeIntentFilter.addAction("ACTION_VSKIT_STATUS_VIEW");
        likeIntentFilter.addAction("ACTION_VSKIT_STATUS_LIKE");
        likeIntentFilter.addAction("ACTION_VSKIT_STATUS_COMMENT");
        likeIntentFilter.addAction("ACTION_VSKIT_STATUS_SHARE");
        // Registered on the app context, replaced when the view is rebuilt and removed in
        // onDestroy, so updates still arrive while the view is hidden or destroyed and rebuilt.
        LocalBroadcastManager.getInstance(App.instance).registerReceiver(likeBroadcastReceiver, likeIntentFilter);
    }

    /**
     * Can be called before the view exists: the posted task returns while mRyVideos is null.
     * Otherwise autoRefresh plays the header and calls onRefresh, which reloads the first page.
     */
    public void refresh() {
        ThreadUtils.postToMain(() -> {
            if (mRyVideos == null) {
                return;
            }
            mRyVideos.scrollToPosition(0);
            smartRefreshLayout.autoRefresh();
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(App.instance).unregisterReceiver(likeBroadcastReceiver);
    }

    @Override
    public void notifyDataSetChanged() {
        // Both indicators are finished so neither keeps spinning, whichever load produced the new
        // data.
        videoAdapter.notifyDataSetChanged();
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    public void showSuccess() {
        loadService.showSuccess();
    }

    @Override
    public void showCallback(Class<? extends LoadCallback> callback) {
        loadService.showCallback(callback);
    }

    @Override
    public void loadMoreEmpty() {
        smartRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        vskitListPresenter.loadMoreVideos();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        vskitListPresenter.loadVideos();
    }

    @Override
    public void refreshComplete(boolean success, int newCount) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (newCount > 0 && success) {
            String update = TextFormatter.getFormattedString(getContext(), R.string.n_new_videos, newCount);
            Drawable drawable = DrawableUtils.getTintedDrawable(context, R.drawable.ic_check_white_24dp, Color.WHITE);
            smartRefreshLayout.finishRefreshWithTip(true, drawable, update, getResources().getDrawable(R.drawable.bg_new_article_warning));
        } else {
            smartRefreshLayout.finishRefresh();
        }
    }

    /**
     * Ends the refresh with a failure tip that shows no_network on a blue_grey background and has
     * no icon.
     */
    public void showTopBarNoNetwork() {
        if (getContext() == null) {
            return;
        }
        smartRefreshLayout.finishRefreshWithTip(false, null,
                App.instance.getString(R.string.no_network), new ColorDrawable(getResources().getColor(R.color.blue_grey)));
    }

    @Override
    public void showToast(@StringRes int string) {
        // Uses App.instance rather than the fragment's context, so no attached context is needed.
        ToastUtils.makeText(App.instance, App.instance.getString(string), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finishLoad() {
        // Ends the load-more as failed rather than as out of data, so a later pull can try again.
        smartRefreshLayout.finishLoadMore(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDataWrapper();
    }
    /**
     * 1,200,000 ms is 20 minutes, the minimum gap between automatic refreshes on resume or unhide.
     */
    public static final long REFRESH_MILLIS = 1200000;
    /**
     * Long.MAX_VALUE means not yet stamped: the current time minus it is negative, so the first
     * check never refreshes, and the second branch then records the current time.
     */
    private long lastTime = Long.MAX_VALUE;
    private void loadDataWrapper(){
        // Example: stamped at t and resumed at t plus 25 minutes gives 1,500,000 ms, at least
        // 1,200,000, so the stamp moves to now and refresh runs; resumed at t plus 15 minutes
        // gives 900,000 and nothing happens. Only these automatic refreshes move the stamp; manual
        // pulls do not.
        if (System.currentTimeMillis() - lastTime >= REFRESH_MILLIS) {
            lastTime = System.currentTimeMillis();
            refresh();
        }
        if (lastTime == Long.MAX_VALUE) {
            lastTime = System.currentTimeMillis();
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again runs the same 20-minute check and repeats the A/B redirect.
        if (!hidden) {
            loadDataWrapper();
            // 再次显示时，如果开启a/b检测，进入详情页
            if (RemoteConfigManager.vskitAbTestEnabled) {
                VskitDetailsActivity.start(getActivity(), new ArrayList<ListVideo>(), 0);
            }
        }
    }

    private View bottomRefresh;
    @Override
    public void dismissBottomRefresh() {
        // The show animation is cancelled first so the two never run together; a dismiss already
        // running, or a button already at alpha 0, needs nothing more.
        if (showAnimatorSet != null){
            showAnimatorSet.cancel();
        }
        if (dissmissAnimatorSet != null && dissmissAnimatorSet.isRunning()) {
            return;
        }
        float alpha = bottomRefresh.getAlpha();
        if (alpha == 0f) {
            return;
        }
        // Each property animates from its current value, so a show cut off halfway shrinks from
        // where it stopped; the view becomes GONE only when the set ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomRefresh, "alpha", alpha, 0.0f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(bottomRefresh, "scaleX", bottomRefresh.getScaleX(), 0.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(bottomRefresh, "scaleY", bottomRefresh.getScaleY(), 0.0f);
        dissmissAnimatorSet = new AnimatorSet();
        dissmissAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomRefresh.setVisibility(View.GONE);
            }
        });
        dissmissAnimatorSet.setInterpolator(new AccelerateInterpolator());
        dissmissAnimatorSet.playTogether(objectAnimator, animatorX, animatorY);
        dissmissAnimatorSet.start();
    }

    @Override
    public void showBottomRefresh() {
        // Cancelling the dismiss set also fires its end listener, which sets the button GONE, so
        // this cancel must come before start, whose start listener makes it VISIBLE again.
        if (dissmissAnimatorSet != null){
            dissmissAnimatorSet.cancel();
        }
        if (showAnimatorSet != null && showAnimatorSet.isRunning()) {
            return;
        }
        float alpha = bottomRefresh.getAlpha();
        // Only alpha is checked here: alpha 1 counts as fully shown whatever the scale.
        if (alpha == 1f) {
            return;
        }
        // Animating from the current alpha and scale lets a half-finished dismiss reverse
        // smoothly.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomRefresh, "alpha", alpha, 1.0f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(bottomRefresh, "scaleX", bottomRefresh.getScaleX(), 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(bottomRefresh, "scaleY", bottomRefresh.getScaleY(), 1f);
        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomRefresh.setVisibility(View.VISIBLE);
            }
        });
        showAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimatorSet.playTogether(objectAnimator, animatorX, animatorY);
        showAnimatorSet.start();
    }
    private AnimatorSet dissmissAnimatorSet;
    private AnimatorSet showAnimatorSet;

    @Override
    public void onStart() {
        super.onStart();
        // Reports this fragment's start and stop to ApplicationStateMonitor with the class name
        // and method signature.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(),"onStart#()V",null,this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(),"onStop#()V",null,this);
    }
}
