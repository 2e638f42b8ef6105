/*
 * Shows the comments of one post id, built from two requests that run together: hot comments and
 * all comments each fill their own list and count down a latch of two. When both have counted
 * down, onLoadFinish puts the hot list before the all list in mContentList, which the adapter
 * shares, or shows the empty page, and it reports the comment count to the parent listener. RxBus
 * events either reload the list (TextHolder) or copy like state onto the matching listed comment
 * (CommentHolder, CommentEvent). refresh depends on loadService from onCreateView and the adapter
 * from onViewCreated, and the bus subscriptions made in onCreate are disposed in onDetach.
 */
package com.fentedex.news.vskit.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.CommentInputDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.base2.TextHolder;
import com.fentedex.news.base2.CommentHolder;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.MatchPostComment;
import com.fentedex.news.service.LoginResultListener;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.SubscribeOnTransformer;
import com.fentedex.news.vskit.adapter.CommentListAdapter;
import com.fentedex.news.vskit.event.CommentEvent;
import com.fentedex.news.widget.LoadMoreFooterView;
import com.fentedex.news.widget.loadstate.core.LoadLayout;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.core.ViewInflater;
import com.fentedex.news.widget.loadstate.callback.LoadCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Instrumented
public class CommentsFragment extends Fragment {

    /**
     * Implemented by the host Context, picked up in onAttach; it receives the all-comments
     * response body after every successful HTTP response, even when that body is null or its
     * result is not 100.
     */
    public interface MatchInteractionListener {
        void onMatchInfoLoaded(MatchPostInfoResponse postInfoResponse);
    }

    /**
     * Implemented by the parent fragment, picked up in onAttach; it receives mCommentCount once
     * per load, from onLoadFinish.
     */
    public interface CommentCountListener {
        void onCommentCountChange(int count);
    }

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String POST_ID = "post_id";
    private static final String TAG = "TAG";

    private CommentListAdapter mCommentsAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;

    private String mPostId;
    private String mTag;

    /**
     * Replaced with a count of two on each refresh; loadComplete calls onLoadFinish when it
     * reaches zero.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * Taken from the post's commentCount string; it keeps the previous load's value when that
     * string is neither empty nor all digits.
     */
    private int mCommentCount;

    private LoadService loadService;

    private MatchInteractionListener matchInteractionListener;
    private CommentCountListener mListener;
    private ApiService mApiService;

    /**
     * Each pair holds a view-type tag and its item: a Comment tagged 982, or a MatchPostComment
     * tagged 983.
     */
    private List<Pair<Integer, Object>> allCommentsList;
    private List<Pair<Integer, Object>> hotCommentsList;
    /**
     * The same list object is given to the adapter in onLoadFinish, so clearing or filling it
     * changes what the adapter reads.
     */
    private List<Pair<Integer, Object>> mContentList;

    /**
     * Set by each refresh; when true, onLoadFinish scrolls so that the first all-comment row is at
     * the top.
     */
    private boolean isCommentSuccess;

    /**
     * The in-flight requests, kept so that the next refresh can cancel them before starting new
     * ones.
     */
    private Call<CircleBaseResponse<List<Comment>>> hotComments;
    private Call<MatchPostInfoResponse> allComments;

    /**
     * True when the current all-comments request failed and the error page is showing.
     */
    private boolean isAllCommentsFailed;

    /**
     * Holds the three RxBus subscriptions made in registRxbus; disposed in onDetach.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public CommentsFragment() {
        mApiService = ApiFactory.createService(ApiService.class);
        allCommentsList = new ArrayList<>();
        hotCommentsList = new ArrayList<>();
        mContentList = new ArrayList<>();
    }

    /**
     * The post id and tag travel in the arguments Bundle, so they are restored when the fragment
     * is recreated with its no-argument constructor.
     */
    public static CommentsFragment newInstance(String postId, String tag) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString(POST_ID, postId);
        args.putString(TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments, mPostId and mTag stay null and the requests are sent with a null post
        // id.
        if (bundle != null) {
            mPostId = bundle.getString(POST_ID);
            mTag = bundle.getString(TAG);
        }

        registRxbus();
        TraceMachine.exitMethod();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(),
                "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;",
                null);
        View view = inflater.inflate(R.layout.fragment_comments, container, false);

        // Only the football tag reserves 48dp of bottom padding.
        if (("TAG_FOOTBALL").equals(mTag)) {
            view.setPadding(0, 0, 0, DimenUtils.dp2px(App.instance, 48));
        }

        // The empty page gets the signed-in account's avatar URL and whether the tag is "detail".
        CommentEmptyCallback callback = new CommentEmptyCallback(AccountHelper.getInstance().getAvatarUrl(), "detail".equals(mTag));

        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(callback)
                .addCallback(new ErrorCallback());
        // Loading is the default state, so the wrapped view starts on the loading page until the
        // first request answers.
        builder.defaultCallback = LoadingCallback.class;

        // register wraps the inflated view in a LoadLayout; a reload from a state page shows
        // loading again and refreshes without the scroll past hot comments.
        loadService = builder.build().register(view, new LoadCallback.OnReloadListener() {
            @Override
            public final void onReload(View v) {
                loadService.showCallback(LoadingCallback.class);
                refresh(false);
            }
        });

        // On the empty page, tapping either the image or the name opens the comment input dialog
        // for the current post id.
        loadService.setCallBack(CommentEmptyCallback.class, new ViewInflater() {
            @Override
            public final void onInflate(Context context, View view) {
                view.findViewById(R.id.default_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        CommentInputDialogFragment.newInstance(mPostId).show(getChildFragmentManager(), mTag);
                    }
                });

                view.findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        CommentInputDialogFragment.newInstance(mPostId).show(getChildFragmentManager(), mTag);
                    }
                });
            }
        });

        // The LoadLayout is returned instead of the inflated view, so state pages can replace the
        // content; onViewCreated still finds rv_comments inside it.
        LoadLayout loadLayout = loadService.loadLayout;
        TraceMachine.exitMethod();
        return loadLayout;
    }

    private void registRxbus() {
        // Any TextHolder event reloads with isCommentSuccess true, so the list scrolls past hot
        // comments once both requests finish.
        Disposable disposable = RxBus.SingletonHolder.getInstance().toObservable(TextHolder.class).subscribe(new Consumer<TextHolder>() {
            @Override
            public final void accept(TextHolder textHolder) throws Exception {
                refresh(true);
            }
        });

        compositeDisposable.add(disposable);

        // Copies like count and like state from the event's comment onto every listed Comment with
        // the same id. A comment listed both as hot and in all comments is updated twice, because
        // the loop does not stop at the first match.
        Disposable commentDisposable = RxBus.SingletonHolder.getInstance().toObservable(CommentHolder.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(new Consumer<CommentHolder>() {
                    @Override
                    public final void accept(CommentHolder holder) throws Exception {
                        Comment comment = holder.comment;
                        String commentId = comment.commentId;

                        for (Pair<Integer, Object> pair : mContentList) {
                            Object obj = pair.second;

                            if (obj instanceof Comment) {
                                Comment localComment = (Comment) obj;
                                if (TextUtils.equals(commentId, localComment.commentId)) {
                                    localComment.likeCount = comment.likeCount;
                                    localComment.like = comment.like;

                                    // Analytics is reported only when the new like state is "1",
                                    // not when a like is removed.
                                    if (TextUtils.equals(localComment.like, "1")) {
                                        AnalyticsReporter.reportNewsEvent(commentId, "1", "button_click", "vskit_comment_like");
                                    }

                                    // indexOf gives the adapter position because the adapter's
                                    // contentList is this same list after onLoadFinish.
                                    mCommentsAdapter.notifyItemChanged(mContentList.indexOf(pair));
                                }
                            }
                        }
                    }
                });

        compositeDisposable.add(commentDisposable);

        // Same in-place like update as the CommentHolder subscription, driven by CommentEvent
        // instead.
        Disposable commentEventDisposable = RxBus.SingletonHolder.getInstance().toObservable(CommentEvent.class)
                .compose(SubscribeOnTransformer.instance)
                .subscribe(new Consumer<CommentEvent>() {
                    @Override
                    public final void accept(CommentEvent event) throws Exception {
                        Comment comment = event.comment;
                        String commentId = comment.commentId;

                        for (Pair<Integer, Object> pair : mContentList) {
                            Object obj = pair.second;

                            if (obj instanceof Comment) {
                                Comment localComment = (Comment) obj;
                                if (TextUtils.equals(commentId, localComment.commentId)) {
                                    localComment.likeCount = comment.likeCount;
                                    localComment.like = comment.like;

                                    if (TextUtils.equals(localComment.like, "1")) {
                                        AnalyticsReporter.reportNewsEvent(commentId, "1", "button_click", "vskit_comment_like");
                                    }

                                    mCommentsAdapter.notifyItemChanged(mContentList.indexOf(pair));
                                }
                            }
                        }
                    }
                });

        compositeDisposable.add(commentEventDisposable);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.initView(view);

        // First load, with no scroll past hot comments.
        refresh(false);
    }

    /**
     * Makes the visibility report go out at most once per fragment instance.
     */
    boolean isReport;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !isReport) {
            isReport = true;

            // Only the football tag sends the comments-view report; other tags just set isReport.
            if (("TAG_FOOTBALL").equals(mTag)) {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.fromType = "comments";
                builder.action = "03";
                builder.referrer = "match_detail";
                builder.sourceType = "3";

                AnalyticsReporter.reportEvent(builder.build());
            }
        }
    }

    protected void initView(View view) {
        LoadMoreFooterView footerView = new LoadMoreFooterView(getContext());
        footerView.setLoadingText(App.instance.getString(R.string.loading_more_comments));
        footerView.setNoMoreDataText(App.instance.getString(R.string.vskit_no_more_comments));

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_comments);

        // The adapter is tied to the parent fragment when there is one, otherwise to this
        // fragment.
        Fragment fragment = getParentFragment();
        if (fragment == null) {
            fragment = this;
        }
        mCommentsAdapter = new CommentListAdapter(getActivity(), fragment, mPostId, mTag);

        // No layout manager is set here, so rv_comments must already have a LinearLayoutManager
        // from the layout; onLoadFinish scrolls through it.
        mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.setAdapter(mCommentsAdapter);
    }

    /**
     * Clears all three lists and shows the loading page before both requests start, so rows from
     * the previous load cannot mix with the new ones.
     */
    public void refresh(boolean isCommentSuccess) {
        this.isCommentSuccess = isCommentSuccess;

        allCommentsList.clear();
        hotCommentsList.clear();
        mContentList.clear();

        loadService.showCallback(LoadingCallback.class);

        // hot and all comments are loaded in parallel
        mCountDownLatch = new CountDownLatch(2);

        // Each request counts the latch down once when it finishes, so onLoadFinish runs only
        // after both have answered.
        getHotComments();
        getAllComments();
    }

    /**
     * Does nothing before the view and adapter exist. Otherwise it empties the shown list at once,
     * so the old post's comments vanish, then switches the post id and reloads.
     */
    public void refreshTopicId(String postId) {
        if (getContext() == null || mCommentsAdapter == null) {
            return;
        }

        mContentList.clear();
        mCommentsAdapter.notifyDataSetChanged();
        mPostId = postId;
        refresh(false);
    }

    private void getHotComments() {
        // Cancelling the previous call means its late response sees isCanceled and is dropped, so
        // it never counts down the new latch.
        if (hotComments != null) {
            hotComments.cancel();
        }

        hotCommentsList.clear();
        hotComments = mApiService.getHotComments(mPostId);
        hotComments.enqueue(new Callback<CircleBaseResponse<List<Comment>>>() {
            @Override
            public final void onResponse(Call<CircleBaseResponse<List<Comment>>> call, Response<CircleBaseResponse<List<Comment>>> response) {
                if (call.isCanceled()) {
                    return;
                }

                // The content view is shown unless all comments already failed, so a later hot
                // response does not hide the error page.
                if (!isAllCommentsFailed) {
                    loadService.showSuccess();
                }

                if (response.isSuccessful()) {
                    CircleBaseResponse<List<Comment>> baseResponse = response.body();

                    // Rows are added only when the HTTP call succeeded and the body's result is
                    // 100; otherwise the hot list stays empty.
                    if (baseResponse != null && 100 == baseResponse.result) {
                        List<Comment> comments = baseResponse.data;

                        if (comments != null && comments.size() > 0) {
                            // Only the first hot comment gets isFirst, and every hot comment gets
                            // isHot.
                            comments.get(0).isFirst = true;

                            for (Comment comment : comments) {
                                comment.isHot = true;
                            }

                            List<Pair<Integer, Object>> list = new ArrayList<>();
                            for (Comment comment : comments) {
                                list.add(new Pair<Integer, Object>(982, comment));
                            }

                            hotCommentsList.addAll(list);
                        }
                    }
                }

                // Counts down whether or not any hot comments were parsed.
                loadComplete();
            }

            @Override
            public final void onFailure(Call<CircleBaseResponse<List<Comment>>> call, Throwable t) {
                // A failed hot request still counts down, so the page can finish with only all
                // comments.
                loadComplete();
            }
        });
    }

    private void loadComplete() {
        mCountDownLatch.countDown();

        if (mCountDownLatch.getCount() == 0) {
            onLoadFinish();
        }
    }

    private void getAllComments() {
        if (allComments != null) {
            allComments.cancel();
        }

        allCommentsList.clear();
        // Resets the flag so that a hot response in this new load may show content again.
        isAllCommentsFailed = false;
        allComments = mApiService.getAllComments(mPostId, null, null, "3");
        allComments.enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(@NonNull Call<MatchPostInfoResponse> call, @NonNull Response<MatchPostInfoResponse> response) {
                // Drops the response once the fragment is no longer attached to a Context.
                if (getContext() == null) {
                    return;
                }

                if (call.isCanceled()) {
                    return;
                }

                loadService.showSuccess();

                if (response.isSuccessful()) {
                    MatchPostInfoResponse infoResponse = response.body();

                    if (matchInteractionListener != null) {
                        matchInteractionListener.onMatchInfoLoaded(infoResponse);
                    }

                    if (infoResponse != null && (100 == infoResponse.result)
                            && (infoResponse.post != null)) {
                        String commentCount = infoResponse.post.commentCount;

                        // An empty string gives 0, a digits-only string is parsed, and anything
                        // else, such as "-5" or "12a", keeps the last count.
                        if (TextUtils.isEmpty(commentCount)) {
                            mCommentCount = 0;
                        } else if (TextUtils.isDigitsOnly(commentCount)) {
                            mCommentCount = Integer.parseInt(commentCount);
                        }

                        // A null comment list is treated as empty, so the body adds no rows and no
                        // load-more row.
                        List<Comment> comments = infoResponse.post.comments != null ? infoResponse.post.comments : new ArrayList<Comment>();

                        List<Pair<Integer, Object>> list = new ArrayList<>();
                        for (Comment comment : comments) {
                            list.add(new Pair<Integer, Object>(982, comment));
                        }

                        // add load more
                        if (comments.size() > 0) {
                            // With at least one comment, the first is flagged and a load-more row
                            // tagged 983 is appended after the comments. For example, 20 comments
                            // give 21 rows with loading true, while 5 comments give 6 rows with
                            // loading false.
                            comments.get(0).isFirst = true;

                            MatchPostComment matchPostComment = new MatchPostComment();
                            matchPostComment.loading = list.size() >= 20;
                            // Read before the load-more row is added, so the last entry is still a
                            // Comment and its id becomes the paging id.
                            matchPostComment.postId = ((Comment) list.get(list.size() - 1).second).commentId;
                            matchPostComment.baseCommentId = null;

                            list.add(new Pair<Integer, Object>(983, matchPostComment));
                        }

                        allCommentsList.addAll(list);
                    }
                }

                loadComplete();
            }

            // Shows the error page without counting down the latch, so this load never reaches
            // onLoadFinish; the reload listener starts a new refresh.
            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }

                isAllCommentsFailed = true;
                loadService.showCallback(ErrorCallback.class);
            }
        });
    }

    /**
     * The count goes to the listener before the empty check, so an empty post still reports it.
     */
    private void onLoadFinish() {
        mContentList.clear();

        if (mListener != null) {
            mListener.onCommentCountChange(mCommentCount);
        }
        // Hot comments come first, then all comments with their trailing load-more row. For
        // example, 3 hot and 20 all comments give 3 + 21 = 24 rows.
        mContentList.addAll(hotCommentsList);
        mContentList.addAll(allCommentsList);

        // When both lists are empty, the empty page is shown and the adapter keeps its previous
        // list.
        if (mContentList.isEmpty()) {
            loadService.showCallback(CommentEmptyCallback.class);
            return;
        }

        mCommentsAdapter.contentList = mContentList;
        mCommentsAdapter.notifyDataSetChanged();

        if (isCommentSuccess) {
            // Scrolls to the first row after the hot comments. With 3 hot comments, this is
            // position 3.
            mLinearLayoutManager.scrollToPositionWithOffset(hotCommentsList.size(), 0);
        }
    }

    /**
     * The count listener must be the parent fragment, and the match listener must be the host
     * Context; either stays null otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment fragment = getParentFragment();
        if (fragment instanceof CommentCountListener) {
            mListener = (CommentCountListener) fragment;
        }

        if (context instanceof MatchInteractionListener) {
            matchInteractionListener = (MatchInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Ends the bus subscriptions made in onCreate and drops both listeners, so no callback
        // reaches a detached fragment.
        RxBus.disposeComposite(compositeDisposable);
        mListener = null;
        matchInteractionListener = null;
    }

    /**
     * Starts the login flow and opens the comment input dialog only when an account comes back and
     * the fragment is still attached.
     */
    public void writeComment() {
        AccountHelper.getInstance().login(getActivity(), new LoginResultListener() {
            @Override
            public void onLoginResult(Account account, boolean loginSuccess) {
                if (account != null) {
                    // login success
                    if (getContext() == null || isDetached()) {
                        return;
                    }

                    CommentInputDialogFragment.newInstance(mPostId).show(getChildFragmentManager(), mTag);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this fragment's start and stop to the app state monitor.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);

    }
}
