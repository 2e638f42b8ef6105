/*
 * Shows a post's comment page: a title row, an optional related-articles row, hot comments, then
 * all comments, with paging through load-more. A refresh clears the three source lists, shows the
 * loading state and starts three separate requests. Each finished reply fills its own list and
 * calls loadComplete, which counts down a latch of three; at zero it merges the lists into
 * mContentList, adds the header rows and hands them to the adapter. Load-more appends to
 * allCommentsList and rebuilds the whole list. A TextHolder event on RxBus fetches all comments
 * again, and a CommentHolder event copies like state into rows that match.
 */
package com.fentedex.news.newsdetail.original;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.CommentInputDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base2.CommentHolder;
import com.fentedex.news.base2.TextHolder;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.OriginalCommentLoadResult;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.vskit.fragment.CommentEmptyCallback;
import com.fentedex.news.widget.LoadMoreFooterView;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.core.LoadLayout;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.transsnet.news.more.common.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Instrumented
public class OriginalCommentsFragment extends Fragment implements OnLoadMoreListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back; both sides must use the same
     * three keys.
     */
    private static final String POST_ID = "post_id";
    private static final String TAG = "TAG";
    private static final String ARTICLE = "article";

    /**
     * Shared service for the comment requests; getRelatedNews builds its own instance instead.
     */
    private ApiService mApiService = ApiFactory.createService(ApiService.class);
    private Activity mActivity;
    private String mPostId;
    private String mTag;
    private SmartRefreshLayout mSmartRefreshLayout;
    private CommentAdapter mCommentsAdapter;
    /**
     * allCommentsList and hotCommentsList hold the rows of each request, and mContentList is the
     * merged display copy that onLoadFinish rebuilds.
     */
    private List<ContentItem> allCommentsList = new ArrayList<>();
    private List<ContentItem> hotCommentsList = new ArrayList<>();
    private List<ContentItem> mContentList = new ArrayList<>();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ListArticle mArticle;
    private List<ListArticle> mRelatedArticles = new ArrayList<>();
    /**
     * Counts the requests of a refresh that are still open. It is used only as a counter on the
     * callback thread and is never awaited, so nothing blocks.
     */
    private CountDownLatch mCountDownLatch;
    private LoadService loadService;

    /**
     * The article's topicId becomes the post id for every comment request. The article also
     * supplies the title row and the id for the related-articles lookup.
     */
    public static OriginalCommentsFragment newInstance(ListArticle article, String tag){
        Bundle bundle = new Bundle();
        bundle.putString(POST_ID, article.topicId);
        bundle.putParcelable(ARTICLE, article);
        bundle.putString(TAG, tag);
        OriginalCommentsFragment fragment = new OriginalCommentsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(),
                "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;",
                null);
        // Fragment arguments are read in onCreate, which runs before onCreateView, so mTag is
        // already set here.
        View contentView = inflater.inflate(R.layout.fragment_comments_original, container, false);

        if("TAG_FOOTBALL".equals(mTag)){
            // Football pages get 48dp of bottom padding, converted to pixels for the screen
            // density.
            contentView.setPadding(0, 0, 0, DimenUtils.dp2px(App.instance, 48));
        }

        // The empty state shows the signed-in user's avatar URL, read once when the view is built.
        final CommentEmptyCallback commentEmptyCallback = new CommentEmptyCallback(AccountHelper.getInstance().getAvatarUrl());
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(commentEmptyCallback)
                .addCallback(new ErrorCallback());
        // Registration starts in the loading state, to match the refresh that onViewCreated
        // starts.
        builder.defaultCallback = LoadingCallback.class;
        loadService = builder.build()
                .register(contentView, v -> {
                    loadService.showCallback(LoadingCallback.class);
                    refresh(false);
                });

        // Tapping the empty state's image or name opens the comment input for this post in the
        // child fragment manager, tagged with mTag.
        loadService.setCallBack(CommentEmptyCallback.class, (context, view) -> {
            view.findViewById(R.id.default_img).setOnClickListener(v -> CommentInputDialogFragment.newInstance(mPostId)
                    .show(getChildFragmentManager(), mTag));

            view.findViewById(R.id.name).setOnClickListener(v -> CommentInputDialogFragment.newInstance(mPostId)
                    .show(getChildFragmentManager(), mTag));
        });
        // The load layout, not contentView, becomes the fragment's root, so onViewCreated receives
        // it and initView searches inside it.
        LoadLayout loadLayout = loadService.loadLayout;
        TraceMachine.exitMethod();
        return loadLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mPostId = bundle.getString(POST_ID);
            mTag = bundle.getString(TAG);
            mArticle = bundle.getParcelable(ARTICLE);
        }

        // Any TextHolder fetches all comments again. Once a refresh has finished, the latch is
        // already at zero, so that reply's loadComplete rebuilds the list at once.
        Disposable d = RxBus.SingletonHolder.getInstance().toObservable(TextHolder.class).subscribe(new Consumer<TextHolder>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull TextHolder textHolder) throws Exception {
                getAllComments();
            }
        });
        // Both subscriptions are kept in compositeDisposable so that onDetach can dispose them.
        compositeDisposable.add(d);

        // Copies a like change from the adapter into every row of mContentList with the same
        // commentId, and redraws each of them at its index.
        Disposable m = RxBus.SingletonHolder.getInstance().toObservable(CommentHolder.class).subscribe(new Consumer<CommentHolder>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull CommentHolder commentHolder) throws Exception {
                Comment likedComment = commentHolder.comment;
                String commentId = likedComment.commentId;
                for (ContentItem item : mContentList) {
                    if (item.data instanceof Comment) {
                        Comment comment = (Comment) item.data;
                        if (TextUtils.equals(commentId, comment.commentId)) {
                            comment.likeCount = likedComment.likeCount;
                            comment.like = likedComment.like;
                            // indexOf compares through ContentItem.equals, which checks both type
                            // and data.
                            mCommentsAdapter.notifyItemChanged(mContentList.indexOf(item));
                        }
                    }
                }
            }
        });
        compositeDisposable.add(m);
        TraceMachine.exitMethod();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The first load starts as soon as the view exists.
        refresh(false);
    }

    protected void initView(View view) {
        mSmartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);
        // Pull-to-refresh is off; this layout is used only for its load-more footer.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setNestedScrollingEnabled(false);
        LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(getContext());
        loadMoreFooterView.setLoadingText(App.instance.getString(R.string.loading_more_comments));
        loadMoreFooterView.setNoMoreDataText(App.instance.getString(R.string.vskit_no_more_comments));
        mSmartRefreshLayout.setRefreshFooter(loadMoreFooterView);
        mSmartRefreshLayout.finishRefresh();
        // The fragment itself gets load-more events through onLoadMore.
        mSmartRefreshLayout.setOnLoadMoreListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_comments);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        Fragment parentFragment = getParentFragment();
        // When the fragment is nested, the adapter gets the parent fragment, so its dialogs open
        // in the parent's child fragment manager; a top-level fragment passes itself.
        mCommentsAdapter = new CommentAdapter(getActivity(), parentFragment == null ? this : parentFragment, mPostId, mTag);
        recyclerView.setAdapter(mCommentsAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public void refresh(boolean pullToRefresh) {
        // Must run after initView, since it uses loadService and mSmartRefreshLayout. All three
        // lists are emptied before any request goes out.
        allCommentsList.clear();
        hotCommentsList.clear();
        mContentList.clear();

        loadService.showCallback(LoadingCallback.class);

        // related news, all comments and hot comments
        mCountDownLatch = new CountDownLatch(3);

        // Clears the footer's no-more-data state, which an earlier empty load-more page may have
        // set.
        mSmartRefreshLayout.setNoMoreData(false);
        getRelatedNews();
        getAllComments();
        getHotComments();
    }

    private void getRelatedNews() {
        ApiService apiService = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<List<ListArticle>>> call;
        // Summary articles use the listen recommendation endpoint with a null first argument;
        // other articles use the plain recommendation endpoint. Both are keyed by the article id.
        if (mArticle.isSummary) {
            call = apiService.getRecommendListenArticles(null, mArticle.id);
        } else {
            call = apiService.getRecommendArticles(mArticle.id);
        }
        call.enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
            @Override
            public final void onResponse(@Nullable Call<BaseResponse<List<ListArticle>>> call, @Nullable Response<BaseResponse<List<ListArticle>>> response) {
                // Replies are dropped once the fragment is detached, the activity is gone or
                // finishing, or the call was cancelled. In those cases the latch is not counted
                // down.
                if (isDetached() || mActivity == null || mActivity.isFinishing() || (call != null && call.isCanceled())) {
                    return;
                }

                // Only bizCode 10000 replaces the related list. Any other reply leaves the list as
                // it was but still counts down, so the page loads without related articles.
                if (response != null && response.isSuccessful() && response.body() != null && response.body().bizCode == 10000) {
                    mRelatedArticles.clear();
                    mRelatedArticles.addAll(response.body().data);
                }
                loadComplete();
            }

            @Override
            public final void onFailure(@NonNull Call<BaseResponse<List<ListArticle>>> call, @NonNull Throwable t) {
                if (isDetached() || mActivity == null || mActivity.isFinishing() || call.isCanceled()) {
                    return;
                }
                // A failure shows the error state and does not count down, so this refresh never
                // merges. The retry listener starts a new refresh with a fresh latch.
                loadService.showCallback(ErrorCallback.class);
            }
        });
    }

    private void getHotComments() {
        mApiService.getHotComments(mPostId).enqueue(new Callback<CircleBaseResponse<List<Comment>>>() {
            @Override
            public final void onResponse(Call<CircleBaseResponse<List<Comment>>> call, Response<CircleBaseResponse<List<Comment>>> response) {
                // Hot comments count as received only at result 100. An empty or failed reply
                // leaves the list empty and still counts down.
                if (response.isSuccessful()) {
                    CircleBaseResponse<List<Comment>> body = response.body();
                    if (body != null && body.result == 100) {
                        List<Comment> comments = body.data;
                        if (comments != null && comments.size() > 0) {
                            hotCommentsList.clear();
                            // isFirst marks the first row of the hot block; isHot marks every hot
                            // row.
                            comments.get(0).isFirst = true;

                            for (Comment comment : comments) {
                                ContentItem item = new ContentItem();
                                comment.isHot = true;
                                item.data = comment;
                                // comment item
                                item.type = 1;
                                hotCommentsList.add(item);
                            }
                        }
                    }
                }
                loadComplete();
            }

            @Override
            public final void onFailure(Call<CircleBaseResponse<List<Comment>>> call, Throwable t) {
                loadService.showCallback(ErrorCallback.class);
            }
        });
    }

    private void getAllComments() {
        // With no last-comment id this fetches the first page; the same "3" is passed here and in
        // loadMore.
        mApiService.getAllComments(mPostId, null, null, "3").enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public final void onResponse(@NonNull Call<MatchPostInfoResponse> call, @NonNull Response<MatchPostInfoResponse> response) {
                if (isDetached() || mActivity == null || mActivity.isFinishing() || call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    MatchPostInfoResponse body = response.body();
                    if (body != null && body.result == 100 && body.post != null) {
                        List<Comment> comments = body.post.comments;
                        if (comments != null && comments.size() > 0) {
                            // The list is cleared only when new comments arrive, so on the
                            // TextHolder path an empty reply keeps the earlier rows.
                            allCommentsList.clear();
                            comments.get(0).isFirst = true;
                            for (Comment comment : comments) {
                                ContentItem item = new ContentItem();
                                item.type = 1;
                                item.data = comment;
                                allCommentsList.add(item);
                            }
                        }
                    }
                }

                // Example: after a finished refresh the latch is at 0. countDown leaves it at 0,
                // getCount returns 0, and onLoadFinish runs again with the new rows.
                loadComplete();
            }

            @Override
            public final void onFailure(@NonNull Call<MatchPostInfoResponse> call, @NonNull Throwable t) {
                if (isDetached() || mActivity == null || mActivity.isFinishing() || call.isCanceled()) {
                    return;
                }
                loadService.showCallback(ErrorCallback.class);
            }
        });
    }

    private void loadMore() {
        // The cursor is the id of the last loaded comment, or an empty string when none is loaded.
        // The cast holds because the fill loops put only Comment data into allCommentsList.
        String lastCommentId = allCommentsList.size() > 0 ? ((Comment) allCommentsList.get(allCommentsList.size() - 1).data).commentId : "";
        mApiService.getAllComments(mPostId, null, lastCommentId, "3").enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public final void onResponse(@NonNull Call<MatchPostInfoResponse> call, @NonNull Response<MatchPostInfoResponse> response) {
                if (isDetached() || mActivity == null || mActivity.isFinishing() || call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    MatchPostInfoResponse body = response.body();
                    if (body != null && body.result == 100 && body.post != null) {
                        List<ContentItem> list = new ArrayList<>();
                        if (body.post.comments != null) {
                            for (Comment comment : body.post.comments) {
                                ContentItem item = new ContentItem();
                                item.type = 1;
                                item.data = comment;
                                list.add(item);
                            }
                        }
                        // New rows go after the existing ones. A page with rows rebuilds the
                        // display list; an empty page puts the footer into its no-more-data state.
                        allCommentsList.addAll(list);
                        if (list.isEmpty()) {
                            mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            onLoadFinish();
                            mSmartRefreshLayout.finishLoadMore(true);
                        }
                        return;
                    }
                }
                // A failed reply, or one other than 100, ends the footer's loading as failed.
                mSmartRefreshLayout.finishLoadMore(false);
            }

            @Override
            public final void onFailure(@NonNull Call<MatchPostInfoResponse> call, @NonNull Throwable t) {

                if (isDetached() || mActivity == null || mActivity.isFinishing() || call.isCanceled()) {
                    return;
                }

                // Refused connections and unknown hosts share the no-connection message, and
                // timeouts get their own. Other errors show no toast.
                if (t instanceof ConnectException) {
                    ToastUtils.makeText(App.instance, App.instance.getString(R.string.no_connect), Toast.LENGTH_LONG).show();
                } else if (t instanceof UnknownHostException) {
                    ToastUtils.makeText(App.instance, App.instance.getString(R.string.no_connect), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    ToastUtils.makeText(App.instance, App.instance.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                mSmartRefreshLayout.finishLoadMore(false);
            }
        });

    }

    private void loadComplete() {
        // Retrofit on Android runs callbacks on the main thread, so countDown and the check run in
        // turn. With a count of 3, the third reply to arrive calls onLoadFinish.
        mCountDownLatch.countDown();
        if (mCountDownLatch.getCount() == 0) {
            onLoadFinish();
        }
    }

    private void onLoadFinish() {
        // Hot comments go before all comments, so a comment in both lists shows twice; the
        // adapter's like callback keeps both rows the same.
        mContentList.clear();
        mContentList.addAll(hotCommentsList);
        mContentList.addAll(allCommentsList);
        // Load-more is on only when at least one comment is shown.
        mSmartRefreshLayout.setEnableLoadMore(hotCommentsList.size() + allCommentsList.size() > 0);
        addOriginalCommentTitle();

        if (mContentList.isEmpty()) {
            loadService.showCallback(CommentEmptyCallback.class);
            RxBus.SingletonHolder.getInstance().post(new OriginalCommentLoadResult(false));
        } else {
            loadService.showSuccess();
            // LoadResultConsumer receives this result and shows the activity's comment view.
            RxBus.SingletonHolder.getInstance().post(new OriginalCommentLoadResult(true));
            if (mContentList != null) {
                // The adapter's list is replaced in full and redrawn with notifyDataSetChanged, so
                // positions saved earlier now point into the new list.
                mCommentsAdapter.items.clear();
                mCommentsAdapter.items.addAll(mContentList);
            }
            mCommentsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Item types are 1 comment, 2 title, 3 related articles and 4 no-comments row. Example: with
     * no comments and two related articles, the list becomes title, related, no-comments. The
     * title always comes first.
     */
    private void addOriginalCommentTitle() {
        if (mContentList.size() == 0) {
            // no comments item
            ContentItem item = new ContentItem();
            item.type = 4;
            mContentList.add(item);
        }
        if (mRelatedArticles.size() > 0) {
            // related articles item
            ContentItem item = new ContentItem();
            item.type = 3;
            // The row holds mRelatedArticles itself, so a later refill of that list changes what
            // the row shows.
            item.data = mRelatedArticles;
            mContentList.add(0, item);
        }
        // article title item
        ContentItem titleItem = new ContentItem();
        titleItem.type = 2;
        titleItem.data = mArticle.title;
        mContentList.add(0, titleItem);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast expects the host context to be an Activity. Callbacks read mActivity to tell
        // whether the fragment is still attached.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        // Disposes both RxBus subscriptions taken in onCreate.
        RxBus.disposeComposite(compositeDisposable);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Each load-more event asks for one page after the last comment in allCommentsList.
        loadMore();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports start and stop to the monitoring agent under this class name.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}
