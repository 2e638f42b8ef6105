/*
 * Hosts the scrolling feed for one news channel. The channel id passed to newInstance picks a
 * presenter in initView, and that presenter drives the screen through the ArticleListView
 * callbacks: refresh tips, loading, empty and error overlays, and scrolling. Changes made
 * elsewhere reach the feed by two routes, local broadcasts handled by ArticleActionReceiver and
 * RxBus events subscribed in registRxbus, and each one is forwarded to a presenter update method.
 * Loading waits for visibility: loadDataWrapper starts the first load once the fragment is shown,
 * and after that it refreshes only when at least REFRESH_MILLIS has passed since the channel's
 * stored time.
 */
package com.fentedex.news.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.adapter.ArticleListPresenter;
import com.fentedex.news.adapter.ArticleRepository;
import com.fentedex.news.adapter.ChannelListPresenter;
import com.fentedex.news.adapter.FeedAdapter;
import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.adapter.FollowMatchPresenter;
import com.fentedex.news.adapter.LocalNewsPresenter;
import com.fentedex.news.adapter.RecommendFollowPresenter;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.base.BottomRefreshScrollListener;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.base.ScrollGlideListener;
import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.base2.MatchHolder;
import com.fentedex.news.base2.NameHolder;
import com.fentedex.news.base2.TextHolder;
import com.fentedex.news.base2.VoteHolder;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.listening.KeyValueEvent;
import com.fentedex.news.listening.presenter.ListenGatherPresenter;
import com.fentedex.news.listening.presenter.ListenHomePresenter;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.RtlUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.RxTransformers;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util2.TimeUtils2;
import com.fentedex.news.widget.SectionDividerDecoration;
import com.fentedex.news.widget.loadstate.core.ContentView;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.base.exposure.view.ExCardView;
import com.fentedex.news.widget.base.exposure.view.ExConstraintLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.Disposable;

public class ArticleListFragment extends NewsBaseFragment implements FollowListContract.ArticleListView, BottomRefreshScrollListener.BottomRefreshView {

    /**
     * Bundle key for the channel id, written by newInstance and read back in onCreate.
     */
    private static final String CHANNEL_ID = "channel_id";

    /**
     * Set by loadDataWrapper through setTriggerRefresh when it starts a refresh because the
     * channel went stale, and exposed through isTriggerRefresh.
     */
    private boolean mTimeTriggerRefresh;

    /**
     * Staleness window in milliseconds: 1,200,000 ms is 20 minutes. loadDataWrapper compares it
     * with the current time minus ChannelItem.getTime for this channel.
     */
    public static final long REFRESH_MILLIS = 1200000;

    protected SmartRefreshLayout smartRefreshLayout;

    /**
     * Root view cached by initView, so a later onCreateView reuses the same hierarchy instead of
     * inflating it again.
     */
    private View mView;
    private String mChannelId;

    private FeedAdapter mAdapter;
    /**
     * Set in initView, either from a subclass's getPrsenter or from the channel switch, and null
     * until then.
     */
    protected FollowListContract.ArticlePresenter presenter;

    /**
     * Wraps the layout and swaps between the loading, empty, error and network-error overlays. The
     * old instance is read in onCreateView so the shown state can be restored when the view is
     * recreated.
     */
    protected LoadService loadService;
    /**
     * Last value given to setUserVisibleHint; one of the two visibility tests in loadDataWrapper.
     */
    private boolean mIsVisibleToUser;

    private ArticleActionReceiver receiver;

    private View bottomRefresh;
    /**
     * Both sets are kept as fields so each direction can cancel the other before it starts.
     */
    private AnimatorSet showAnimatorSet, dissmissAnimatorSet;
    private RecyclerView mRecyclerView;

    protected View header_shadow;


    /**
     * Holds every subscription made in registRxbus, so onDestroy can dispose them all together.
     */
    protected io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Updated on every scroll; updataBottomRefreshBtn compares it against 10.
     */
    private int firstVisibleItemPosition;//去顶的

    /**
     * Stores the channel id in the arguments Bundle rather than in a field, so the id is still
     * there when the system recreates the fragment from its arguments.
     */
    public static ArticleListFragment newInstance(String param1) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putString(CHANNEL_ID, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mChannelId stays null. initView then switches on it, and a switch on a
        // null String throws NullPointerException unless getPrsenter returns a presenter first.
        if (getArguments() != null) {
            mChannelId = getArguments().getString(CHANNEL_ID);
        }
        // Both listeners are set up once per fragment in onCreate and removed in onDestroy, so
        // they outlive view recreation. The receiver needs getActivity, which is available here
        // because the fragment is attached.
        registerMReceiver();
        registRxbus();
    }
    /**
     * Subscribes to app-wide RxBus events and forwards each to the presenter. Which events are
     * taken depends on mChannelId, which is fixed by now. The method is protected so a subclass
     * can replace or extend the set.
     */
    protected void registRxbus() {

        Disposable disposableKeyValue = RxBus.SingletonHolder.getInstance().toObservable(KeyValueEvent.class)
                .compose(RxTransformers.defaultTransformer())
                .subscribe(event -> {
                            // Events can arrive before initView has created the presenter, so null
                            // is checked here.
                            if (presenter != null && event != null) {
                                presenter.notifyPlayerChanged(event.key, event.value);
                            }
                        }
                );
        compositeDisposable.add(disposableKeyValue);

        // 监听作者关注
        Disposable disposable = RxBus.SingletonHolder.getInstance().toObservable(FollowLabelHolder.class)
                .compose(RxTransformers.defaultTransformer())
                .subscribe(followLabelHolder -> {
                            if (presenter == null) {
                                return;
                            }
                            // 有关注和取消关注
                            if("for_you".equals(mChannelId)){
                                ((RecommendFollowPresenter)presenter).updateFollowState(followLabelHolder.followLabel);
                            }
                            presenter.notifyAuthorFollow(followLabelHolder.followLabel.getId(), followLabelHolder.followLabel.isFollowed());
                        }
                );
        compositeDisposable.add(disposable);

        // "sports" counts as a match channel only in right-to-left layouts, because only there
        // does initView give it a FollowMatchPresenter.
        boolean isSports = RtlUtils.isRtl() && "sports".equals(mChannelId);

        // The match listener is added only for channels that can show matches. The choice is made
        // once, here, from the channel id.
        if (isSports || "football".equals(mChannelId) || "for_you".equals(mChannelId)) {
            // 比赛订阅
            Disposable disposableMatch = RxBus.SingletonHolder.getInstance().toObservable(MatchHolder.class)
                    .compose(RxTransformers.defaultTransformer())
                    .subscribe(matchHolder -> {
                                String matchId = matchHolder.match.getMatchId();
                                boolean subStatus = matchHolder.enabled;
                                if ("sports".equals(mChannelId) || "football".equals(mChannelId)) {
                                    // The instanceof check guards the cast, since a subclass's
                                    // getPrsenter can return another presenter type.
                                    if (presenter instanceof FollowMatchPresenter) {
                                        ((FollowMatchPresenter) presenter).setMatchSubscribed(subStatus, matchId);
                                    }
                                }
                                if ("sports".equals(mChannelId) || "football".equals(mChannelId) || "for_you".equals(mChannelId)) {
                                    presenter.allNotifyMatchSubscribed(subStatus, matchId);
                                }
                            }
                    );
            compositeDisposable.add(disposableMatch);
        }

        // vote
        Disposable disposableVote = RxBus.SingletonHolder.getInstance().toObservable(VoteHolder.class)
                .compose(RxTransformers.defaultTransformer())
                .subscribe(voteHolder -> {
                            presenter.updateVote(voteHolder.vote);
                        }
                );
        compositeDisposable.add(disposableVote);

        // 评论数
        Disposable disposableTextHolder = RxBus.SingletonHolder.getInstance().toObservable(TextHolder.class)
                .subscribe(textHolder -> {
                            presenter.updateCommentNumTopicId(textHolder.text);
                        }
                );
        compositeDisposable.add(disposableTextHolder);

        // share 数
        Disposable disposableShare = RxBus.SingletonHolder.getInstance().toObservable(NameHolder.class)
                .compose(RxTransformers.defaultTransformer())
                .subscribe(nameHolder -> {
                            presenter.updateShare(nameHolder.text);
                        }
                );
        compositeDisposable.add(disposableShare);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // May return the cached root from an earlier call instead of inflating a new one.
        View layout = initView(inflater, container);

        // The subclass hook runs first, so any callbacks it adds are registered before the default
        // loading, empty, error and network-error ones.
        LoadServiceBuilder.Builder loadbuilder = new LoadServiceBuilder.Builder();
        addCallback(loadbuilder);
        LoadServiceBuilder loadServiceBuilder = loadbuilder.addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback(0, R.string.no_related_try_again))
                .addCallback(new ErrorCallback())
                .addCallback(new NetworkErrorCallback())
                .build();

        // When the view is recreated, the overlay shown by the previous LoadService is read before
        // the new one replaces it. It is then shown again, so an empty or error screen does not
        // turn blank.
        Class currentcallback = null;
        if (loadService != null) {
            currentcallback = loadService.loadLayout.getCurrentCallback();
        }
        // Retry from an error overlay calls loadData(false). If the fragment is visible this calls
        // presenter.refresh directly rather than running the pull-down animation.
        loadService = loadServiceBuilder.register(layout, retryView -> {
            if (loadService != null) {
                loadData(false);
            }
        });

        if (currentcallback != null) {
            loadService.showCallback(currentcallback);
        }

        // Returns the wrapper built by LoadService, which contains the inflated layout, so the
        // overlays can cover it.
        return loadService.loadLayout;
    }
    /**
     * Hook for subclasses to add load-state callbacks; it does nothing here.
     */
    public void addCallback(LoadServiceBuilder.Builder loadbuilder){
    }

    /**
     * Subscribes to the eight actions handled by ArticleActionReceiver. If no activity is attached
     * the receiver is not registered.
     */
    private void registerMReceiver() {
        receiver = new ArticleActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_comment_numbers");
        filter.addAction("action_more_feed_back");
        filter.addAction("ACTION_VSKIT_STATUS_VIEW");
        filter.addAction("ACTION_VSKIT_STATUS_LIKE");
        filter.addAction("ACTION_VSKIT_STATUS_COMMENT");
        filter.addAction("ACTION_VSKIT_STATUS_SHARE");
        filter.addAction("action_like_status");
        filter.addAction("ACTION_ARTICLE_STATUS_SHARE");
        if(getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }


    /**
     * Inflates the layout once, picks the presenter, and wires the list, the pull-to-refresh and
     * the bottom button. The lint suppression covers the touch listener below, which never calls
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    public View initView(LayoutInflater inflater, ViewGroup container) {

        // A view can have only one parent, and adding it while it is still attached throws
        // IllegalStateException. The cached root is therefore removed from its old container
        // before it is returned.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }

        mView = inflater.inflate(R.layout.fragment_article_list, container, false);
        // A presenter returned by a subclass takes priority; the channel switch runs only when it
        // is null.
        presenter = getPrsenter();

        if(presenter == null) {
            switch (this.mChannelId) {
                case "sports":
                    if(RtlUtils.isRtl()){
                        presenter = new FollowMatchPresenter(this, this.mChannelId);
                    } else {
                        presenter = new ArticleListPresenter<>(this, new ArticleRepository(this.mChannelId), this.mChannelId);
                    }
                    break;
                case "football":
                    presenter = new FollowMatchPresenter(this, this.mChannelId);
                    break;
                case "for_you":
                    presenter = new RecommendFollowPresenter(this, this.mChannelId);
                    break;
                case "local":
                    presenter = new LocalNewsPresenter(this, this.mChannelId);
                    break;
                case "headline":
                    presenter = new ChannelListPresenter(this, this.mChannelId);
                    break;
                case "listening":
                    // Listening channel: saved country "ke", "gh" or "ng" with language "en" gets
                    // ListenHomePresenter. Any other pair, for example "ng" with "fr", gets
                    // ListenGatherPresenter tagged "listen_gather".
                    String country = CountryManager.getSavedCountryCode();
                    switch (country) {
                        case "ke":
                        case "gh":
                        case "ng":
                            if (TextUtils.equals("en", CountryManager.getLanguageCode())) {
                                presenter = new ListenHomePresenter(this, this.mChannelId);
                            } else {
                                presenter = new ListenGatherPresenter(this, this.mChannelId, "listen_gather");
                            }
                            break;
                        default:
                            presenter = new ListenGatherPresenter(this, this.mChannelId, "listen_gather");
                            break;
                    }
                    break;

                default:
                    presenter = new ArticleListPresenter<>(this, new ArticleRepository(this.mChannelId), this.mChannelId);
                    break;
            }
        }

        bottomRefresh = mView.findViewById(R.id.bottom_refresh);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.article_recycler);
        header_shadow = mView.findViewById(R.id.header_shadow);
        smartRefreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.refresh_article_list);


        // The adapter gets the same presenter, so its rows share the presenter's data and actions.
        mAdapter = new FeedAdapter(this, getActivity(), presenter);


        // Tapping the floating button scrolls to the top, starts a pull refresh and hides the
        // button.
        bottomRefresh.setOnClickListener(view -> {
            autoRefresh();
            dismissBottomRefresh();
        });

        mRecyclerView.setAdapter(mAdapter);
        // Turns off item animations, so presenter updates redraw rows in place.
        mRecyclerView.setItemAnimator(null);
        // Catches IndexOutOfBoundsException during layout, which RecyclerView raises when the
        // adapter's data and its cached positions disagree. The trace is printed instead of
        // crashing.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        mRecyclerView.addOnScrollListener(new ScrollGlideListener());


        // Tracks the first visible row on every scroll and refreshes the tab icon.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                }
                updataBottomRefreshBtn();
            }
        });

        mRecyclerView.addItemDecoration(new SectionDividerDecoration(getContext()));


        // The bottom button is offered only when a subclass allows it and the channel is not
        // "headline".
        if(shouldShowRefreshButton() && !"headline".equals(mChannelId)){
            BottomRefreshScrollListener bottomRefreshScrollListener = new BottomRefreshScrollListener(this);
            mRecyclerView.addOnScrollListener(bottomRefreshScrollListener);
            // When the finger lifts, the button is hidden and message 0 is dropped from the
            // listener's handler. Returning false leaves the touch to the RecyclerView, so
            // scrolling still works.
            mRecyclerView.setOnTouchListener(((v, event) -> {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    bottomRefreshScrollListener.refreshView.dismissBottomRefresh();
                    bottomRefreshScrollListener.handler.removeMessages(0);
                }
                return false;
            }));
        }

        // Only pull-down refresh is enabled; there is no pull-up load more.
        smartRefreshLayout.setEnableLoadMore(false);
        // A pull on a list that already shows content keeps it visible; any other state switches
        // to the loading overlay. The channel time is stamped so loadDataWrapper's 20-minute
        // window starts again from now.
        smartRefreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) refreshLayout -> {
            Class currentcallback = null;
            if(loadService != null){
                currentcallback = loadService.loadLayout.getCurrentCallback();
            }
            if (currentcallback != ContentView.class) {
                loadService.showCallback(LoadingCallback.class);
            }
            presenter.refresh();
            ChannelItem.setTime(mChannelId, System.currentTimeMillis());
        });

        // Marks the first load as pending; loadDataWrapper uses it up on the first visible call
        // after the view exists.
        this.isFirstLoad = true;

        return mView;
    }

    /**
     * Subclass hook that can turn off the bottom refresh button; true here.
     */
    public boolean shouldShowRefreshButton(){
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the foreground can trigger the first load or a stale refresh before the
        // presenter is told setRelatedUnableDelete.
        loadDataWrapper();
        presenter.setRelatedUnableDelete();
    }

    /**
     * Subclass hook for supplying a presenter; returning null falls back to the channel switch in
     * initView.
     */
    public FollowListContract.ArticlePresenter getPrsenter() {
        return null;
    }

    /**
     * Error codes from the presenter are ignored here.
     */
    @Override
    public void loadingViewErr(int errorCode) {
    }

    public void refresh() {
        // TimeUtils2.isRapidRepeat drops calls that come too soon after an earlier one, so the
        // refresh does not start twice.
        if(TimeUtils2.isRapidRepeat()) {
            return;
        }
        // Needs the views from initView. The channel time is stamped only when a refresh actually
        // starts.
        if(mRecyclerView != null && smartRefreshLayout != null){
            mRecyclerView.scrollToPosition(0);
            smartRefreshLayout.autoRefresh();
            ChannelItem.setTime(mChannelId, System.currentTimeMillis());
        }
    }

    /**
     * The pager can call this before onCreateView. In that case loadDataWrapper and tryUploadData
     * return early because the views are still null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            updataBottomRefreshBtn();
        }

        mIsVisibleToUser = isVisibleToUser;
        loadDataWrapper();
        tryUploadData(isVisibleToUser);
    }

    /**
     * Starts or stops exposure tracking for the rows on screen. Direct ExConstraintLayout rows are
     * handled, and so are ExCardView items one level down inside a nested RecyclerView; deeper
     * nesting is not walked.
     */
    public void tryUploadData(boolean isVisibleToUser) {

        if (mView == null) {
            return;
        }

        // A non-null mView means initView has also set mRecyclerView.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        if (layoutManager == null) {
            return;
        }

        for (int i = 0; i < mRecyclerView.getChildCount(); i ++) {

            View childView = mRecyclerView.getChildAt(i);

            if (childView instanceof ExConstraintLayout) {

                ExConstraintLayout exConstraintLayout = (ExConstraintLayout) childView;
                if (isVisibleToUser) {
                    // SystemClock.elapsedRealtime is monotonic, so the visible time measured from
                    // this stamp is not affected by wall-clock changes.
                    exConstraintLayout.comeInTime = SystemClock.elapsedRealtime();
                    exConstraintLayout.registerListeners();
                } else {
                    exConstraintLayout.unregisterListeners();
                    exConstraintLayout.reportExposure();
                }

            } else if (childView instanceof RecyclerView) {

                RecyclerView recyclerView = (RecyclerView) childView;
                for (int j = 0; j < recyclerView.getChildCount(); j ++) {
                    View subChildView = recyclerView.getChildAt(j);
                    if (subChildView instanceof ExCardView) {

                        ExCardView exCardView = (ExCardView) subChildView;
                        if (isVisibleToUser) {
                            exCardView.comeInTime = SystemClock.elapsedRealtime();
                            exCardView.comeInTime = SystemClock.elapsedRealtime();
                            // Window focus listeners need API 18. Each listener is removed before
                            // being added, so repeated visible calls never register it twice.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                exCardView.getViewTreeObserver().removeOnWindowFocusChangeListener(exCardView.windowFocusListener);
                                exCardView.getViewTreeObserver().addOnWindowFocusChangeListener(exCardView.windowFocusListener);
                            }
                            exCardView.getViewTreeObserver().removeOnScrollChangedListener(exCardView.scrollListener);
                            exCardView.getViewTreeObserver().addOnScrollChangedListener(exCardView.scrollListener);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                                exCardView.getViewTreeObserver().removeOnWindowFocusChangeListener(exCardView.windowFocusListener);
                            exCardView.getViewTreeObserver().removeOnScrollChangedListener(exCardView.scrollListener);
                            exCardView.reportExposure();
                        }

                    }

                }
            }

        }
    }

    /**
     * Updates the tab icon only when the host is MainActivity. For example, a first visible row of
     * 11 passes true, and a row of 10 or less passes false.
     */
    public void updataBottomRefreshBtn() {

        FragmentActivity activity = getActivity();
        if(activity instanceof MainActivity){
            MainActivity mainActivity = (MainActivity)activity;
            if(firstVisibleItemPosition > 10){
                mainActivity.updateNewsTabIcon(true);
            }else{
                mainActivity.updateNewsTabIcon(false);
            }
        }
    }

    /**
     * && binds tighter than ||, so the test reads: mIsVisibleToUser, or (user-visible hint and
     * isVisible). A RecyclerView must also exist.
     */
    public void loadDataWrapper() {
        if ((mIsVisibleToUser || getUserVisibleHint() && isVisible()) && (mRecyclerView != null)) {
            if (isFirstLoad) {
                // The first load is deferred through ThreadUtils.postToMain. The flag is cleared
                // and the time stamped at once, so a second call before the load runs neither
                // posts again nor sees stale data.
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        loadData(true);
                    }
                });
                ChannelItem.setTime(mChannelId, System.currentTimeMillis());
                isFirstLoad = false;

            } else {
                // Example: stamped at time t, back at t plus 25 minutes gives at least 20, so a
                // refresh runs and the trigger flag is set; at t plus 5 minutes nothing happens.
                long currentTime = System.currentTimeMillis();
                long channelTime = ChannelItem.getTime(mChannelId);
                if ((currentTime -channelTime) >= REFRESH_MILLIS) {
                    setTriggerRefresh(true);
                    refresh();
                }
            }
        }
    }

    /**
     * Shows the loading overlay and calls preLoad. If the hosting fragment (the parent when
     * nested, else this one) is visible, a first load runs the pull-down animation, whose listener
     * then calls presenter.refresh. Other loads, or loads while hidden, call refresh directly.
     */
    public void loadData(boolean isFirst) {
        loadService.showCallback(LoadingCallback.class);
        presenter.preLoad();
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null ? parentFragment.isVisible() : isVisible()) {
            if (isFirst) {
                // 是第一次加载首先调用一下自动下拉
                smartRefreshLayout.autoRefresh();
            } else {
                presenter.refresh();
            }
        } else {
            presenter.refresh();
        }
    }

    /**
     * Starts false and is set true in initView, so no first load happens before views exist.
     */
    private boolean isFirstLoad = false;

    @Override
    public void refreshComplete(boolean hasNewData, int updateNum) {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        // A tip appears only when both conditions hold. For example, hasNewData true with
        // updateNum 5 shows the formatted count with a check icon; updateNum 0 just closes the
        // header.
        if (updateNum > 0 && hasNewData) {
            String updateString = TextFormatter.getFormattedString(ctx, R.string.update_articles, updateNum);
            Drawable iconDrawable = DrawableUtils.getTintedDrawable(ctx, R.drawable.ic_check_white_24dp, Color.WHITE);

            smartRefreshLayout.finishRefreshWithTip(true, iconDrawable, updateString, getResources().getDrawable(R.drawable.bg_new_article_warning));
        } else {
            smartRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void showTopBarNoNetwork() {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        // Closes the refresh header as failed, with a no-network text on a grey background. The
        // next two methods do the same with their own strings.
        smartRefreshLayout.finishRefreshWithTip(false, null, App.instance.getString(R.string.no_network), new ColorDrawable(getResources().getColor(R.color.blue_grey)));
    }

    @Override
    public void showTopBarNoNewArticle() {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        smartRefreshLayout.finishRefreshWithTip(false, null, App.instance.getString(R.string.no_new_article), new ColorDrawable(getResources().getColor(R.color.blue_grey)));
    }

    @Override
    public void showNetErrorBar() {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        smartRefreshLayout.finishRefreshWithTip(false, null, App.instance.getString(R.string.wrong_connect_server), new ColorDrawable(getResources().getColor(R.color.blue_grey)));
    }

    @Override
    public void scrollToPosition(int pos) {
        // Scrolls so row pos sits 6 pixels below the top edge.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if(layoutManager!=null){
            layoutManager.scrollToPositionWithOffset(pos,6);
        }
    }

    @Override
    public void showEmpty() {
        loadService.showCallback(EmptyCallback.class);
    }

    @Override
    public void showErr() {
        loadService.showCallback(ErrorCallback.class);
    }

    @Override
    public void showNetErr() {
        loadService.showCallback(NetworkErrorCallback.class);
    }

    @Override
    public void loadingHide() {
        // Removes every overlay so the list underneath shows.
        loadService.showSuccess();
    }

    @Override
    public void autoRefresh() {
        // Scrolls to the top first so the pull header can appear. The time stamp happens in the
        // refresh listener, not here.
        mRecyclerView.scrollToPosition(0);
        smartRefreshLayout.autoRefresh();
    }

    /**
     * Turns local broadcasts into presenter updates, keyed mostly by the "key_article_id" extra.
     * The comment-number and feedback actions are handled only after initView has created the
     * adapter.
     */
    private final class ArticleActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "action_comment_numbers":
                    if (mAdapter != null) {

                        String docId = intent.getStringExtra("key_article_id");

                        if (!TextUtils.isEmpty(docId)) {
                            // A missing count reads as 0 and is still passed on.
                            int newComments = intent.getIntExtra("key_comment_numbers", 0);
                            presenter.updateCommentNum(docId, newComments);
                        }
                    }
                    break;
                case "action_more_feed_back":
                    if (mAdapter != null) {
                        String id = intent.getStringExtra("contentId");
                        if (!TextUtils.isEmpty(id)) {
                            // Feedback broadcasts remove the item with that content id from the
                            // feed.
                            presenter.deleteItem(id);
                        }
                    }
                    break;
                case "ACTION_VSKIT_STATUS_VIEW":
                    String view_artile_id = intent.getStringExtra("key_article_id");
                    presenter.vskitUpdateViewNum(view_artile_id);
                    break;
                case "ACTION_VSKIT_STATUS_LIKE":
                    String artile_id = intent.getStringExtra("key_article_id");
                    if (artile_id != null) {
                        boolean vlike = intent.getBooleanExtra("key_like_status", false);
                        presenter.vskitUpdateLike(artile_id, vlike);
                    }
                    break;
                case "ACTION_VSKIT_STATUS_COMMENT":
                    // The COMMENT and SHARE status actions both read their count from the same
                    // extra. A count of 0 or a missing count is ignored.
                    long oldcommnet_count = intent.getLongExtra("Vskit_comment_count", 0);
                    String vcomment_artile_id = intent.getStringExtra("key_article_id");
                    if (oldcommnet_count > 0) {
                        presenter.vskitUpdateCommnet(vcomment_artile_id, oldcommnet_count);
                    }
                    break;
                case "ACTION_VSKIT_STATUS_SHARE":
                    long share_oldcommnet_count = intent.getLongExtra("Vskit_comment_count", 0);
                    String share_artile_id = intent.getStringExtra("key_article_id");
                    if (share_oldcommnet_count > 0) {
                        presenter.vskitUpdateShare(share_artile_id, share_oldcommnet_count);
                    }
                    break;
                case "action_like_status":
                    // A topic id takes priority over an article id. When both are empty nothing is
                    // updated.
                    String docId = intent.getStringExtra("key_article_id");
                    String topicid = intent.getStringExtra("key_topicid_id");
                    if (!TextUtils.isEmpty(topicid)) {
                        boolean liked = intent.getBooleanExtra("key_like_status", false);
                        presenter.articleUpdateLikeTopicId(topicid, liked);
                    } else if (!TextUtils.isEmpty(docId)) {
                        boolean liked = intent.getBooleanExtra("key_like_status", false);
                        presenter.articleUpdateLike(docId, liked);
                    }
                    break;
                case "ACTION_ARTICLE_STATUS_SHARE":
                    String article_share_id = intent.getStringExtra("key_article_id");
                    presenter.articleUpdateShare(article_share_id);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getActivity() != null) {
            // Unregisters the receiver and disposes every bus subscription, so no handler runs
            // against a destroyed fragment.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        RxBus.disposeComposite(compositeDisposable);
    }

    @Override
    public void scrollToTop() {
        // Scrolls only while attached to an activity.
        if (getActivity() != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    public boolean visible(){
        // True only while attached to an activity that is not finishing, and while the fragment is
        // neither hidden nor detached.
        Boolean b_visible = getActivity() == null || getActivity().isFinishing() || isHidden() || isDetached();
        return !b_visible;
    }

    @Override
    public void showToast(int msgId) {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        // The context is captured first, and the toast is posted to the main thread through
        // ThreadUtils.postToMain.
        ThreadUtils.postToMain(() -> ToastUtils.makeText(ctx,ctx.getString(msgId),Toast.LENGTH_SHORT).show());
    }


    @Override
    public boolean isTriggerRefresh() {
        // Reports the flag set by loadDataWrapper when it starts a refresh for stale data.
        return mTimeTriggerRefresh;
    }

    @Override
    public void setTriggerRefresh(boolean triggerRefresh) {
        mTimeTriggerRefresh = triggerRefresh;
    }

    /**
     * 隐藏底部刷新按钮
     */
    @Override
    public void dismissBottomRefresh() {
        // Cancels any show animation so the two never run together. Animating from the current
        // alpha and scale lets a half-shown button shrink back smoothly; a dismiss already
        // running, or a button already at alpha 0, is left alone.
        if(showAnimatorSet != null){
            showAnimatorSet.cancel();
        }
        if(dissmissAnimatorSet != null && dissmissAnimatorSet.isRunning()){
            return;
        }
        final float alpha = bottomRefresh.getAlpha();
        if(alpha == 0f){
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomRefresh, "alpha", alpha,0f);
        ObjectAnimator scalexAnimator = ObjectAnimator.ofFloat(bottomRefresh, "scaleX", bottomRefresh.getScaleX(), 0f);
        ObjectAnimator scaleyAnimator = ObjectAnimator.ofFloat(bottomRefresh, "scaleY", bottomRefresh.getScaleY(), 0f);
        dissmissAnimatorSet = new AnimatorSet();
        dissmissAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cancelling an animator still fires onAnimationEnd, so an interrupted dismiss
                // also sets GONE. showBottomRefresh's start listener then makes the button visible
                // again.
                bottomRefresh.setVisibility(View.GONE);
            }
        });
        dissmissAnimatorSet.setInterpolator(new AccelerateInterpolator());
        dissmissAnimatorSet.playTogether(animator,scalexAnimator,scaleyAnimator);
        dissmissAnimatorSet.start();
    }

    /**
     * 显示底部刷新按钮
     */
    @Override
    public void showBottomRefresh() {
        // Mirror of dismissBottomRefresh: it cancels the dismiss, skips if a show is running or
        // alpha is already 1, and sets VISIBLE when the animation starts.
        if(dissmissAnimatorSet != null){
            dissmissAnimatorSet.cancel();
        }
        if(showAnimatorSet != null && showAnimatorSet.isRunning()){
            return;
        }
        final float alpha = bottomRefresh.getAlpha();
        if(alpha == 1f){
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomRefresh, "alpha", alpha,1f);
        ObjectAnimator scalexAnimator = ObjectAnimator.ofFloat(bottomRefresh, "scaleX", bottomRefresh.getScaleX(), 1f);
        ObjectAnimator scaleyAnimator = ObjectAnimator.ofFloat(bottomRefresh, "scaleY", bottomRefresh.getScaleY(), 1f);
        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomRefresh.setVisibility(View.VISIBLE);
            }
        });
        showAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimatorSet.playTogether(animator,scalexAnimator,scaleyAnimator);
        showAnimatorSet.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123 passes the returned article to onOpenNewsDetails. Code 1001 with
        // RESULT_OK hands the "is_area_changed" flag to an ArticleListPresenter and refreshes only
        // if that flag is true. Code 789 with RESULT_OK always refreshes.
        if(123 == requestCode){
            if(data != null){
                ListArticle article = data.getParcelableExtra("article");
                presenter.onOpenNewsDetails(article);
            }
        } else if(1001 == requestCode){
            if(resultCode == Activity.RESULT_OK){
                if(data != null && presenter instanceof ArticleListPresenter){
                    boolean isAreaChanged = data.getBooleanExtra("is_area_changed",false);
                    ((ArticleListPresenter)presenter).setLocalCityChange(isAreaChanged);
                    if(isAreaChanged){
                        presenter.refresh();
                    }
                }
            }

        } else if(789 == requestCode){
            if(resultCode == Activity.RESULT_OK){
                presenter.refresh();
            }
        }
    }
}
