/*
 * Shows a paged list of followable labels for one channel, passed in as a Parcelable ChannelData
 * argument. onCreate reads the channel and subscribes to two bus events that keep the follow flags
 * in sync. onViewCreated sets up the load-more layout and the adapter over the datas list, then
 * calls loadData, which also runs on load-more and on reload from an error screen. loadData picks
 * an endpoint by channel id, drops duplicates, marks followed items and appends the batch to
 * datas. The bus subscriptions live in compositeDisposable and are released in onDestroy.
 */
package com.fentedex.news.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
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
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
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

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * The TraceMachine enter/exit pairs and the ApplicationStateMonitor calls in the lifecycle methods
 * feed a monitoring agent and do not affect the list state.
 */
@Instrumented
public final class FollowTopicsFragment extends Fragment implements OnLoadMoreListener {
    /**
     * Argument key under which Factory.create stores the ChannelData and onCreate reads it back.
     */
    public static final String CHANNELDATA = "CHANNELDATA";
    /**
     * Bundle key for the hidden flag, written in onSaveInstanceState and applied again in
     * onCreate.
     */
    public static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    /**
     * Channel ids compared in loadData to choose the endpoint; "recommended" and "popular_on_more"
     * also turn load-more off in initRefreshLayout.
     */
    public static final String RECOMMENDED = "recommended";
    public static final String POPULAR_ON_MORE = "popular_on_more";
    public static final String VIDEO = "video";
    /**
     * The byte argument is unused; Companion only gives access to Factory.
     */
    public static final Factory Companion = new Factory((byte)0);
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Stays null until onViewCreated, which is why the bus handlers check it before use.
     */
    private FollowTopicsAdapter adapter;
    private LoadService<?> loadService;
    private ChannelData channelData;
    /**
     * Holds every item loaded so far, in order. It is handed to the adapter in onViewCreated,
     * loadData appends to it, and its last element supplies the paging cursor for the next
     * request.
     */
    private ArrayList<FollowLabelData> datas = new ArrayList<FollowLabelData>();

    public final void onCreate(final Bundle bundle) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(bundle);
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            // With no arguments channelData stays null, and onViewCreated then throws at its null
            // check, so a channel must always be supplied.
            this.channelData = arguments.getParcelable("CHANNELDATA");
        }
        // On each follow change posted to the bus, updates the matching rows. It does nothing once
        // the fragment has no context or before the adapter exists.
        final Disposable followDisposable = RxBus.getDefault().toObservable(FollowLabelHolder.class).compose(RxTransformers.defaultTransformer()).subscribe(new Consumer() {
            @Override
            public final void accept(final Object o) {
                final FollowLabelHolder followLabelHolder = (FollowLabelHolder)o;
                if (FollowTopicsFragment.this.getContext() == null) {
                    return;
                }
                final FollowTopicsAdapter adapter = FollowTopicsFragment.this.adapter;
                if (adapter != null) {
                    final FollowLabelData followLabelData = followLabelHolder.followLabel;
                    // Copy the new follow state onto every matching item
                    int index = 0;
                    for (final Object item : (Iterable<?>)adapter.mValues) {
                        final FollowLabelData data = (FollowLabelData)item;
                        if (Intrinsics.areEqual((Object)data.id, (Object)followLabelData.id)) {
                            data.setFollowed(followLabelData.isFollowed());
                            // The "follow" payload lets the adapter rebind just the follow state.
                            // index tracks the position in mValues, so it must advance for every
                            // item, matching or not, or later rows would be refreshed at the wrong
                            // position.
                            adapter.notifyItemChanged(index, "follow");
                        }
                        index++;
                    }
                }
            }
        });
        // On a FlagHolder event, recomputes every loaded item's flag from the follow cache,
        // setting it true or false, and then redraws the whole list. Errors go to the no-op
        // consumer and are dropped.
        final Disposable flagDisposable = RxBus.getDefault().toObservable(FlagHolder.class).compose(RxTransformers.defaultTransformer()).subscribe(new Consumer() {
            @Override
            public final void accept(final Object o) {
                final List<FollowLabelData> followedLabels = FollowLabelHelper.getFollowCache();
                for (final FollowLabelData data : FollowTopicsFragment.this.datas) {
                    data.isFollowed = followedLabels.contains(data);
                }
                if (FollowTopicsFragment.this.adapter != null) {
                    FollowTopicsFragment.this.adapter.notifyDataSetChanged();
                }
            }
        }, FollowTopicsFragment$NoOpConsumer.instance);
        // Both subscriptions are kept here so that onDestroy can dispose of them together.
        this.compositeDisposable.addAll(followDisposable, flagDisposable);
        // Only on re-creation from saved state: applies the hidden flag saved by
        // onSaveInstanceState in a transaction. Without a FragmentManager nothing is committed.
        if (bundle != null) {
            final boolean hidden = bundle.getBoolean("STATE_SAVE_IS_HIDDEN");
            final FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction beginTransaction;
            if (fragmentManager != null) {
                beginTransaction = fragmentManager.beginTransaction();
            }
            else {
                beginTransaction = null;
            }
            if (hidden) {
                if (beginTransaction != null) {
                    beginTransaction.hide((Fragment)this);
                }
            }
            else if (beginTransaction != null) {
                beginTransaction.show((Fragment)this);
            }
            if (beginTransaction != null) {
                beginTransaction.commit();
            }
        }
        TraceMachine.exitMethod();
    }

    public final void onSaveInstanceState(final Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(bundle, "outState");
        super.onSaveInstanceState(bundle);
        // Saved so that onCreate can restore the same visibility.
        bundle.putBoolean("STATE_SAVE_IS_HIDDEN", this.isHidden());
    }

    public final void onDestroy() {
        super.onDestroy();
        RxBus.disposeComposite(this.compositeDisposable);
    }

    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", null);
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // attachToRoot is false because the LoadService wraps this view, and the wrapper is what
        // gets returned.
        final View inflate = layoutInflater.inflate(R.layout.fragment_followtopics_list, viewGroup, false);
        // Builds overlays for the loading, empty (with the "no related content" text), error,
        // network-error and timeout states around the view, starting in loading. Reload shows
        // loading again and reruns loadData, which appends to whatever is already in datas.
        this.loadService = new LoadServiceBuilder.Builder().addCallback(new LoadingCallback()).addCallback(new EmptyCallback(0, R.string.no_related_content)).addCallback(new ErrorCallback()).addCallback(new NetworkErrorCallback()).addCallback(new TimeoutCallback()).setDefaultCallback(LoadingCallback.class).build().register(inflate, new LoadCallback.OnReloadListener() {
            @Override
            public final void onReload(final View view) {
                if (FollowTopicsFragment.this.loadService != null) {
                    FollowTopicsFragment.this.loadService.showCallback(LoadingCallback.class);
                }
                FollowTopicsFragment.this.loadData();
            }
        });
        // Returns the LoadService wrapper rather than the inflated view, or null if no service was
        // built.
        View loadLayout = null;
        LoadService<?> loadService = this.loadService;
        if (loadService != null) {
            loadLayout = (View)loadService.getLoadLayout();
            TraceMachine.exitMethod();
            return loadLayout;
        }
        TraceMachine.exitMethod();
        return loadLayout;
    }

    public final void onViewCreated(final View view, final Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // If channelData is null, the title is skipped here, but the null check below then throws
        // before any list setup.
        if (this.channelData != null) {
            ((TextView)this.getView().findViewById(AppResources.ResourceIds.tv_title)).setText((CharSequence)this.channelData.channelName);
        }
        // Load-more is configured before the adapter and the first load.
        this.initRefreshLayout();
        final ChannelData channelData = this.channelData;
        if (channelData == null) {
            Intrinsics.throwNpe();
        }
        final String channelId = channelData.channelId;
        Intrinsics.checkExpressionValueIsNotNull(channelId, "channelData!!.channelId");
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull((Object)activity, "activity!!");
        // The adapter receives the channel id, the activity and the datas list that loadData
        // fills.
        this.adapter = new FollowTopicsAdapter(channelId, activity, (List<FollowLabelData>)this.datas);
        ((RecyclerView)this.getView().findViewById(AppResources.ResourceIds.list)).setAdapter((RecyclerView.Adapter)this.adapter);
        // First page: datas is empty at this point unless the view is created again, so the cursor
        // is "first".
        this.loadData();
    }

    /**
     * Turns pull-to-refresh off and enables load-more only for paged channels. For example,
     * "video" or any other id, including null, enables it, while "recommended" and
     * "popular_on_more" disable it. finishLoadMore clears any pending load-more state.
     */
    private void initRefreshLayout() {
        String channelId;
        if (this.channelData != null) {
            channelId = this.channelData.channelId;
        }
        else {
            channelId = null;
        }
        final SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout)this.getView().findViewById(AppResources.ResourceIds.smartRefreshLayout);
        if (smartRefreshLayout != null) {
            smartRefreshLayout.setEnableRefresh(false);
            smartRefreshLayout.setEnableLoadMore(!Intrinsics.areEqual("recommended", channelId) && !Intrinsics.areEqual("popular_on_more", channelId));
            smartRefreshLayout.setOnLoadMoreListener((OnLoadMoreListener)this);
            smartRefreshLayout.setRefreshFooter((com.scwang.smartrefresh.layout.api.RefreshFooter)new LoadMoreFooterView(this.getContext()));
            smartRefreshLayout.finishLoadMore();
        }
    }

    @Override
    public final void onLoadMore(final RefreshLayout refreshLayout) {
        Intrinsics.checkParameterIsNotNull(refreshLayout, "refreshLayout");
        this.loadData();
    }

    @SuppressLint({"CheckResult"})
    private void loadData() {
        String channelId;
        if (this.channelData != null) {
            channelId = this.channelData.channelId;
        }
        else {
            channelId = null;
        }
        String followType = "";
        String lastId;
        if (this.datas.isEmpty()) {
            lastId = "first";
        }
        else {
            followType = CollectionsKt.last((List<? extends FollowLabelData>)this.datas).followType;
            Intrinsics.checkExpressionValueIsNotNull(followType, "datas.last().followType");
            lastId = CollectionsKt.last((List<? extends FollowLabelData>)this.datas).id;
            Intrinsics.checkExpressionValueIsNotNull(lastId, "datas.last().id");
        }
        Observable body;
        // Endpoint choice: "recommended" asks for up to 50 items and ignores the cursor;
        // "popular_on_more" takes no parameters; "video" pages by lastId in steps of 20. Any other
        // id pages by followType and lastId in steps of 20.
        if (Intrinsics.areEqual("recommended", channelId)) {
            final Observable recommendFollows = ApiFactory.createService(ApiService.class).recommendFollows("", 50);
            Intrinsics.checkExpressionValueIsNotNull(recommendFollows, "RetrofitUtils.create(Api\u2026.recommendFollows(\"\", 50)");
            body = recommendFollows;
        }
        else if (Intrinsics.areEqual("popular_on_more", channelId)) {
            final Observable popularFollows = ApiFactory.createService(ApiService.class).popularFollows();
            Intrinsics.checkExpressionValueIsNotNull(popularFollows, "RetrofitUtils.create(Api\u2026        .popularFollows()");
            body = popularFollows;
        }
        else if (Intrinsics.areEqual("video", channelId)) {
            final Observable videoFollows = ApiFactory.createService(ApiService.class).videoFollows(lastId, 20);
            Intrinsics.checkExpressionValueIsNotNull(videoFollows, "RetrofitUtils.create(Api\u2026.videoFollows(lastId, 20)");
            body = videoFollows;
        }
        else {
            final Observable channelFollows = ApiFactory.createService(ApiService.class).channelFollows(channelId, followType, lastId, 20, true);
            Intrinsics.checkExpressionValueIsNotNull(channelFollows, "RetrofitUtils.create(Api\u2026, type, lastId, 20, true)");
            body = channelFollows;
        }
        // The follow cache is read once per load and shared by the recommended-channel filter and
        // the marker.
        final List<FollowLabelData> followedLabels = FollowLabelHelper.getFollowCache();
        // Pipeline: switch threads, fail on a bad bizCode, flatten the response into labels, drop
        // followed labels on "recommended", drop labels already in datas by equals, mark followed
        // ones, then collect them into one list so the UI updates once per page.
        body.compose(RxTransformers.ioToMainTransformer()).doOnNext(FollowTopicsFragment$BizCodeChecker.instance).flatMap(FollowTopicsFragment$ResponseToItems.instance).filter(new FollowTopicsFragment$NotDuplicateFilter<FollowLabelData>(channelId, followedLabels)).filter(new Predicate() {
            @Override
            public final boolean test(final Object o) {
                final FollowLabelData followLabelData = (FollowLabelData)o;
                Intrinsics.checkParameterIsNotNull(followLabelData, "followLabelData");
                // Prevents the same label from being appended twice when a page overlaps the items
                // already loaded.
                return !FollowTopicsFragment.this.datas.contains(followLabelData);
            }
        }).map(new FollowTopicsFragment$FollowedMarker<Object, FollowLabelData>(followedLabels)).toList().subscribe(new Consumer() {
            @Override
            public final void accept(final Object o) {
                // Success handler, which receives the filtered batch for this page and may be
                // empty.
                final List<FollowLabelData> collection = (List<FollowLabelData>)o;
                // Skips everything once the fragment has no context, activity or view, since the
                // view lookups below would fail.
                if (FollowTopicsFragment.this.getContext() != null) {
                    if (FollowTopicsFragment.this.getActivity() != null && FollowTopicsFragment.this.getView() != null) {
                        // Appends before checking emptiness, so an empty later page still leaves
                        // earlier items on screen.
                        FollowTopicsFragment.this.datas.addAll(collection);
                        // Three outcomes. Nothing loaded at all (for example, the first page
                        // yields 0 items) shows the empty overlay. Items already loaded but this
                        // page yields 0 ends load-more with no more data. New items finish
                        // load-more and redraw the list.
                        if (FollowTopicsFragment.this.datas.isEmpty()) {
                            if (FollowTopicsFragment.this.loadService != null) {
                                FollowTopicsFragment.this.loadService.showCallback(EmptyCallback.class);
                            }
                        }
                        else {
                            if (collection.isEmpty()) {
                                ((SmartRefreshLayout)FollowTopicsFragment.this.getView().findViewById(AppResources.ResourceIds.smartRefreshLayout)).finishLoadMoreWithNoMoreData();
                            }
                            else {
                                ((SmartRefreshLayout)FollowTopicsFragment.this.getView().findViewById(AppResources.ResourceIds.smartRefreshLayout)).finishLoadMore();
                                if (FollowTopicsFragment.this.adapter != null) {
                                    FollowTopicsFragment.this.adapter.notifyDataSetChanged();
                                }
                            }
                            if (FollowTopicsFragment.this.loadService != null) {
                                // Removes the loading overlay whenever datas has content,
                                // including when this page added nothing.
                                FollowTopicsFragment.this.loadService.showSuccess();
                            }
                        }
                    }
                }
            }
        }, new Consumer() {
            @Override
            public final void accept(final Object o) {
                // Error handler. It always stops the load-more spinner but changes the overlay
                // only when nothing is loaded yet, so a failed later page keeps the existing list.
                final Throwable t = (Throwable)o;
                if (FollowTopicsFragment.this.getContext() != null) {
                    if (FollowTopicsFragment.this.getActivity() != null && FollowTopicsFragment.this.getView() != null) {
                        ((SmartRefreshLayout)FollowTopicsFragment.this.getView().findViewById(AppResources.ResourceIds.smartRefreshLayout)).finishLoadMore();
                        if (FollowTopicsFragment.this.datas.isEmpty()) {
                            // ConnectException and UnknownHostException show the network-error
                            // state and SocketTimeoutException shows timeout. Anything else,
                            // including the "bizCode err" RuntimeException, shows the generic
                            // error.
                            if (t instanceof ConnectException || t instanceof UnknownHostException) {
                                if (FollowTopicsFragment.this.loadService != null) {
                                    FollowTopicsFragment.this.loadService.showCallback(NetworkErrorCallback.class);
                                }
                            }
                            else if (t instanceof SocketTimeoutException) {
                                if (FollowTopicsFragment.this.loadService != null) {
                                    FollowTopicsFragment.this.loadService.showCallback(TimeoutCallback.class);
                                }
                            }
                            else if (FollowTopicsFragment.this.loadService != null) {
                                FollowTopicsFragment.this.loadService.showCallback(ErrorCallback.class);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Same as Factory.create: a fragment with the channel stored in its arguments.
     */
    public static final FollowTopicsFragment newInstance(final ChannelData data) {
        return Factory.create(data);
    }

    public final void onStart() {
        super.onStart();
        // These start and stop reports go only to the monitoring agent.
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, (Fragment)this);
    }

    public final void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, (Fragment)this);
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(final byte marker) {
            this();
        }

        /**
         * Rejects a null channel with an exception and stores the channel under the CHANNELDATA
         * key that onCreate reads.
         */
        public static FollowTopicsFragment create(final ChannelData channelData) {
            Intrinsics.checkParameterIsNotNull(channelData, "channel");
            final FollowTopicsFragment followTopicsFragment = new FollowTopicsFragment();
            final Bundle arguments = new Bundle();
            arguments.putParcelable("CHANNELDATA", (Parcelable)channelData);
            followTopicsFragment.setArguments(arguments);
            return followTopicsFragment;
        }
    }
}
