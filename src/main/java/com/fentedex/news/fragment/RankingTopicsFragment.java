/*
 * Fragment that shows a paged list of topic labels for one channel and keeps their follow state in
 * step with the rest of the app. onCreate reads the ChannelData argument, subscribes to two RxBus
 * events that refresh follow flags, and reapplies a saved hidden state. onCreateView wraps the
 * layout in a load-state service, and onViewCreated builds the adapter over datas and starts the
 * first load. loadData picks an endpoint by channel id, checks the bizCode, flattens the response,
 * drops unwanted labels, marks followed ones and appends the page to datas. The outcome then
 * drives the load-state views and the load-more footer.
 */
package com.fentedex.news.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.AppResources;
import com.fentedex.news.base2.FlagHolder;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.RetrofitUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.widget.LoadMoreFooterView;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.fentedex.news.widget.loadstate.callback.TimeoutCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.transsnet.news.more.common.R;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@Instrumented
public final class RankingTopicsFragment extends Fragment implements OnLoadMoreListener {

    @Override
    public final void onCreate(Bundle paramBundle) {
        // TraceMachine.enterMethod is paired with exitMethod at the end; no path returns early, so
        // the pair always closes.
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(paramBundle);
        Bundle bundle = this.getArguments();
        // Without arguments, which only newInstance sets, channelData stays null.
        if (bundle != null) this.channelData = (ChannelData) bundle.getParcelable(CHANNELDATA);
        // Handles a single label's follow change: it walks the adapter's items by position and
        // copies the new flag onto each item whose id matches.
        Consumer consumer = (Consumer) new Consumer() {
            @Override
            public final void accept(Object object) {
                FollowLabelHolder followLabelHolder = (FollowLabelHolder) object;
                // A detached fragment has no context, so the event is ignored.
                if (RankingTopicsFragment.this.getContext() == null) {
                    return;
                } else {
                    TopicRankAdapter topicRankAdapter = RankingTopicsFragment.this.adapter;
                    if (topicRankAdapter != null) {
                        FollowLabelData followLabelData = followLabelHolder.followLabel;
                        int n = 0;
                        // n is the zero-based position of the current item, so a match on the
                        // third item calls notifyItemChanged(2, "follow"). Every item with a
                        // matching id is updated, not just the first.
                        for (Object object2 : (Iterable) topicRankAdapter.channelItems) {
                            int n2 = n + 1;
                            FollowLabelData followLabelData2 = (FollowLabelData) object2;
                            if (TextUtils.equals(followLabelData2.id, followLabelData.id)) {
                                followLabelData2.setFollowed(followLabelData.isFollowed());
                                // The "follow" payload lets the adapter rebind just the follow
                                // state instead of the whole row.
                                topicRankAdapter.notifyItemChanged(n, "follow");
                            }
                            n = n2;
                        }
                        return;
                    }
                }
            }
        };
        Disposable followDisposable = RxBus.getDefault().toObservable(FollowLabelHolder.class).compose(RxTransformers.defaultTransformer()).subscribe(consumer);
        // On a FlagHolder event, every item in datas has its isFollowed flag rebuilt from the
        // follow cache, which can set it or clear it, and then the whole list is redrawn. Errors
        // go to NoOpConsumer.INSTANCE.
        Disposable flagDisposable = RxBus.getDefault().toObservable(FlagHolder.class).compose(RxTransformers.defaultTransformer()).subscribe((Consumer) new Consumer() {
            @Override
            public final void accept(Object object) {
                List list = FollowLabelHelper.getFollowCache();
                Iterator<FollowLabelData> iterator2 = RankingTopicsFragment.this.datas.iterator();
                while (iterator2.hasNext()) {
                    FollowLabelData followLabelData = iterator2.next();
                    followLabelData.isFollowed = list.contains(followLabelData);
                }
                TopicRankAdapter topicRankAdapter = RankingTopicsFragment.this.adapter;
                if (topicRankAdapter != null) {
                    topicRankAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }, (Consumer) NoOpConsumer.INSTANCE);
        // Both bus subscriptions live until onDestroy disposes this container.
        this.compositeDisposable.addAll(followDisposable, flagDisposable);
        // On recreation, a new transaction reapplies the hidden or shown state that
        // onSaveInstanceState stored under the same key. Without a FragmentManager, nothing is
        // committed.
        if (paramBundle != null) {
            boolean isHidden = paramBundle.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction transaction = fragmentManager != null ? fragmentManager.beginTransaction() : null;
            if (isHidden) {
                if (transaction != null) {
                    transaction.hide((Fragment) this);
                }
            } else {
                if (transaction != null) {
                    transaction.show((Fragment) this);
                }
            }
            if (transaction != null) {
                transaction.commit();
            }
        }
        TraceMachine.exitMethod();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore visibility after recreation.
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Ends the two RxBus subscriptions made in onCreate.
        RxBus.disposeComposite(compositeDisposable);
    }

    /** A {@link Disposable} container */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Holds every label loaded so far, in page order. Its last element supplies the paging cursor,
     * and loadData filters out labels it already contains.
     */
    private ArrayList<FollowLabelData> datas = new ArrayList<>();
    private TopicRankAdapter adapter;
    private LoadService<?> loadService;
    private ChannelData channelData;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", null);
        View contentView = inflater.inflate(R.layout.fragment_ranking_topics_list, container, false);
        // Loading is the state shown first. The other callbacks are the empty, error, network
        // error and timeout states that the loadData consumers switch to.
        this.loadService = new LoadServiceBuilder.Builder()
                .addCallback((LoadCallback) new LoadingCallback())
                .addCallback((LoadCallback) new EmptyCallback(0, R.string.no_related_content))
                .addCallback((LoadCallback) new ErrorCallback())
                .addCallback((LoadCallback) new NetworkErrorCallback())
                .addCallback((LoadCallback) new TimeoutCallback()).setDefaultCallback(LoadingCallback.class).build().register(contentView, (LoadCallback.OnReloadListener) new LoadCallback.OnReloadListener() {
                    @Override
                    public final void onReload(View view) {
                        // A reload shows the loading state again, then requests the next page from
                        // the current cursor in datas.
                        if (RankingTopicsFragment.this.loadService != null) {
                            LoadService<?> loadService = RankingTopicsFragment.this.loadService;
                            if (loadService != null) loadService.showCallback(LoadingCallback.class);
                        }
                        RankingTopicsFragment.this.loadData();
                    }
                });
        LoadService<?> loadService = this.loadService;
        // The load service's root view, not contentView, becomes the fragment's view, so the state
        // overlays can cover the layout.
        View view = (View) (loadService != null ? loadService.getRootView() : null);
        TraceMachine.exitMethod();
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ChannelData channelData = this.channelData;
        if (channelData != null) {
            TextView titleView = (TextView) getView().findViewById(AppResources.id.tv_title);
            titleView.setText(channelData.channelName);
        }
        initRefreshLayout();
        // The adapter gets the same datas list that loadData appends to and that the flag handler
        // updates.
        adapter = new TopicRankAdapter(this.channelData.channelId, getActivity(), datas);
        RecyclerView listView = (RecyclerView) getView().findViewById(AppResources.id.list);
        listView.setAdapter(adapter);
        // datas is empty on a first load, so the request uses type "" and lastId "first".
        loadData();
    }

    /**
     * Pull-to-refresh and load-more are both turned off here, but the listener and the footer are
     * still attached. finishLoadMore puts the footer in its finished state.
     */
    private void initRefreshLayout() {
        ChannelData channelData = this.channelData;
        if (channelData != null) {
            String channelId = channelData.channelId;
        }
        SmartRefreshLayout layout = (SmartRefreshLayout) getView().findViewById(AppResources.id.smartRefreshLayout);
        if (layout != null) {
            layout.setEnableRefresh(false);
            layout.setEnableLoadMore(false);
            layout.setOnLoadMoreListener(this);
            layout.setRefreshFooter((com.scwang.smartrefresh.layout.api.RefreshFooter) new LoadMoreFooterView(getContext()));
            layout.finishLoadMore();
        }
    }

    @Override
    public final void onLoadMore(RefreshLayout refreshLayout) {
        // Fetches the page after the last loaded item.
        loadData();
    }

    @SuppressLint("CheckResult")
    private void loadData() {
        ChannelData channelData = this.channelData;
        final String channelId = channelData != null ? channelData.channelId : null;
        String type;
        String lastId;
        if (datas.isEmpty()) {
            type = "";
            lastId = "first";
        } else {
            type = datas.get(datas.size() - 1).followType;
            lastId = datas.get(datas.size() - 1).id;
        }
        Observable observable;
        if (RECOMMENDED.equals(channelId)) {
            observable = RetrofitUtils.create(ApiService.class).recommendFollows("", 50);
        } else if (POPULAR_ON_MORE.equals(channelId)) {
            observable = RetrofitUtils.create(ApiService.class).popularFollows();
        } else if (VIDEO.equals(channelId)) {
            observable = RetrofitUtils.create(ApiService.class).videoFollows(lastId, 20);
        } else {
            observable = RetrofitUtils.create(ApiService.class).channelFollows(channelId, type, lastId, 20, true);
        }
        // The follow cache is read once per load and shared by the recommended-channel filter and
        // the follow marker.
        List followLabels = FollowLabelHelper.getFollowCache();
        // A response with a bizCode other than 10000 throws in doOnNext and reaches the error
        // consumer. flatMap then emits the labels one by one, and the second filter drops labels
        // already in datas, so a page that repeats earlier items adds no duplicates. toList
        // gathers what passes into one list, emitted when the stream completes.
        observable.compose(RxTransformers.ioToMainTransformer())
                .doOnNext(BizCodeChecker.INSTANCE)
                .flatMap(ResponseFlattener.INSTANCE)
                .filter(new ExistingLabelFilter<>(channelId, followLabels))
                .filter(new Predicate() {
                    @Override
                    public final boolean test(Object object) {
                        FollowLabelData followLabelData = (FollowLabelData) object;
                        return !RankingTopicsFragment.this.datas.contains(followLabelData);
                    }
                })
                .map(new FollowedMarker<>(followLabels))
                .toList()
                .subscribe(new Consumer() {
                    @Override
                    public final void accept(Object object) {
                        List followLabelDatas = (List) object;
                        // A result that arrives after the view is gone is thrown away.
                        if (RankingTopicsFragment.this.getContext() == null || RankingTopicsFragment.this.getActivity() == null || RankingTopicsFragment.this.getView() == null)
                            return;
                        // The page is appended before the checks, so an empty datas here means no
                        // label has loaded at all, and the empty state is shown.
                        RankingTopicsFragment.this.datas.addAll((Collection) followLabelDatas);
                        if (RankingTopicsFragment.this.datas.isEmpty()) {
                            LoadService<?> service = RankingTopicsFragment.this.loadService;
                            if (service != null) service.showCallback(EmptyCallback.class);
                            return;
                        }

                        // An empty page after earlier pages means the end of the list. The footer
                        // reports no more data, and the adapter is not notified, since nothing
                        // changed.
                        if (followLabelDatas.isEmpty()) {
                            ((SmartRefreshLayout) RankingTopicsFragment.this.getView().findViewById(AppResources.id.smartRefreshLayout)).finishLoadMoreWithNoMoreData();
                        } else {
                            ((SmartRefreshLayout) RankingTopicsFragment.this.getView().findViewById(AppResources.id.smartRefreshLayout)).finishLoadMore();
                            TopicRankAdapter topicRankAdapter = RankingTopicsFragment.this.adapter;
                            if (topicRankAdapter != null) topicRankAdapter.notifyDataSetChanged();
                        }
                        LoadService<?> service = RankingTopicsFragment.this.loadService;
                        // Reached whenever datas holds items, even if this page added none.
                        if (service != null) service.showSuccess();
                    }
                }, new Consumer() {
                    @Override
                    public final void accept(Object object) {
                        Throwable error = (Throwable) object;
                        // Errors that arrive after the view is gone are ignored.
                        if (RankingTopicsFragment.this.getContext() == null || RankingTopicsFragment.this.getActivity() == null || RankingTopicsFragment.this.getView() == null) {
                            return;
                        }
                        ((SmartRefreshLayout) RankingTopicsFragment.this.getView().findViewById(AppResources.id.smartRefreshLayout)).finishLoadMore();
                        // If items are already shown, they stay visible and only the footer stops.
                        // With nothing loaded, the exception type picks the state:
                        // ConnectException or UnknownHostException shows network error,
                        // SocketTimeoutException shows timeout, and anything else, including the
                        // bizCode RuntimeException, shows the generic error.
                        if (RankingTopicsFragment.this.datas.isEmpty()) {
                            LoadService<?> service = RankingTopicsFragment.this.loadService;
                            if (error instanceof ConnectException || error instanceof UnknownHostException) {
                                if (service != null) service.showCallback(NetworkErrorCallback.class);
                            } else if (error instanceof SocketTimeoutException) {
                                if (service != null) service.showCallback(TimeoutCallback.class);
                            } else {
                                if (service != null) service.showCallback(ErrorCallback.class);
                            }
                        }
                    }
                });
    }

    /**
     * Argument key shared by newInstance and onCreate. The three channel ids below are compared
     * against channelId in loadData.
     */
    public static final String CHANNELDATA = "CHANNELDATA";
    public static final String RECOMMENDED = "recommended";
    public static final String POPULAR_ON_MORE = "popular_on_more";
    public static final String VIDEO = "video";
    /**
     * Static holder whose newInstance builds the fragment; the outer newInstance delegates to it.
     */
    public static final Companion Companion = new Companion();

    public static final RankingTopicsFragment newInstance(ChannelData data) {
        return Companion.newInstance(data);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Stores the channel in the arguments under CHANNELDATA, which onCreate reads back.
         */
        public static RankingTopicsFragment newInstance(ChannelData channel) {
            RankingTopicsFragment fragment = new RankingTopicsFragment();
            Bundle args = new Bundle();
            args.putParcelable(CHANNELDATA, channel);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reports this fragment's start to ApplicationStateMonitor, naming the lifecycle method,
        // like the TraceMachine calls in onCreate.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Reports this fragment's stop to ApplicationStateMonitor, the counterpart of the onStart
        // report.
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}
