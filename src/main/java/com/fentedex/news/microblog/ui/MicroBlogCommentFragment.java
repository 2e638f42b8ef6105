/*
 * Shows a short comment block under a microblog article. The article comes in through the
 * arguments, and when the view is created its comments are fetched by topic id. At most the first
 * two go to the adapter; with none, an empty prompt is shown instead. The comment count is kept in
 * step through a local broadcast: each fetch broadcasts the server total, and the fragment's own
 * receiver updates the article and its label when the article id matches. An RxBus text event
 * equal to the topic id triggers a reload, and tapping either the "all comments" row or the empty
 * prompt opens the full comment dialog. Both listeners are registered in onCreate and released in
 * onDestroy.
 */
package com.fentedex.news.microblog.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base2.TextHolder;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.Post;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.vskit.adapter.CommentListAdapter;
import com.fentedex.news.vskit.fragment.VskitCommnetListDialogFragment;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.LoadingViewNew;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微博文章评论部分
 */
@Instrumented
public class MicroBlogCommentFragment extends Fragment {

    /**
     * Created once in the constructor and used for every comment request of this fragment.
     */
    private ApiService mApiService;
    private CircleImageView ivAvatar;
    private View viewEmpty;

    private View viewAllComments;
    private TextView tvCommentsNum;
    /**
     * Read without null checks in initView, updateCommentNum, showCommentPage and loadAllComments,
     * so the fragment must be created through newInstance with a non-null article.
     */
    private ListArticle article;
    /**
     * Holds at most two comments. It is cleared only when a response carries comments, so an empty
     * or failed load keeps the comments already shown.
     */
    private List<Comment> commentsList;
    private RecyclerView recycleViewComments;
    private CommentListAdapter mCommentsAdapter;
    private LoadingViewNew loadingView;
    /**
     * Created on first use in registerRxBus and disposed in onDestroy.
     */
    private CompositeDisposable compositeDisposable;
    private BroadcastReceiver mBroadcastReceiver;

    public static MicroBlogCommentFragment newInstance(ListArticle listArticle) {
        MicroBlogCommentFragment microBlogCommentFragment = new MicroBlogCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("article", listArticle);
        microBlogCommentFragment.setArguments(bundle);
        return microBlogCommentFragment;
    }

    public MicroBlogCommentFragment() {
        mApiService = ApiFactory.createService(ApiService.class);
        commentsList = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // TraceMachine enter and exit calls bracket the method body.
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            article = getArguments().getParcelable("article");
        }
        // Both listeners are set up before any view exists, so their handlers check view fields
        // before touching them.
        registerRxBus();
        registerBroadcastReceiver();
        TraceMachine.exitMethod();
    }

    private void registerRxBus() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        // Without an article there is no topic id to match, so no subscription is made.
        if (article == null) {
            return;
        }
        // reload the comments when an event for this article's topic arrives
        compositeDisposable.add(
                RxBus.SingletonHolder.getInstance().toObservable(TextHolder.class)
                        .subscribe(event -> {
                            // A null loadingView means onCreateView has not run yet, so events
                            // arriving before the view exists are dropped.
                            if (event ==null || !TextUtils.equals(event.text,article.topicId) || loadingView == null) {
                                return;
                            }
                            loadAllComments();
                        })
        );
    }

    private void registerBroadcastReceiver() {
        // The receiver is built only once and reused on any later registration.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() == null || article == null) {
                        return;
                    }
                    if ("action_comment_numbers".equals(intent.getAction())) {
                        String articleId = intent.getStringExtra("key_article_id");
                        if (articleId != null && TextUtils.equals(articleId, article.id)) {
                            // If the extra is missing, the current count is kept.
                            article.commentNum = intent.getIntExtra("key_comment_numbers", article.commentNum);
                            // Broadcasts that arrive before the view exists update only the stored
                            // count, which initView shows later.
                            if (tvCommentsNum != null) {
                                updateCommentNum();
                            }
                        }
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_comment_numbers");
        LocalBroadcastManager.getInstance(App.instance).registerReceiver(mBroadcastReceiver, intentFilter);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(),
                "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;",
                null);
        // The layout is not attached here; the container only supplies layout parameters.
        View view = inflater.inflate(R.layout.layout_comments_group, container, false);
        initView(view);
        // The load must follow initView, because it uses loadingView, the adapter and the list
        // views created there.
        loadAllComments();
        TraceMachine.exitMethod();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.disposeComposite(compositeDisposable);
        // The receiver is unregistered only while a context is still available.
        if (mBroadcastReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
        }
    }

    private void initView(View view) {
        recycleViewComments = view.findViewById(R.id.rv_comments);
        viewAllComments = view.findViewById(R.id.view_all_comments);
        tvCommentsNum = view.findViewById(R.id.tv_comment_num);
        viewEmpty = view.findViewById(R.id.view_empty);
        ivAvatar = view.findViewById(R.id.avatar_img);
        loadingView = view.findViewById(R.id.loading_view);
        initEmptyView();
        // At first this shows the count carried in the arguments, until a broadcast replaces it.
        updateCommentNum();
        // Passes false, while the empty prompt passes true; the flag goes on to the dialog.
        viewAllComments.setOnClickListener(v -> showCommentPage(false));

        recycleViewComments.setFocusable(false);
        // Nested scrolling is turned off so the short list scrolls with its parent instead of on
        // its own.
        recycleViewComments.setNestedScrollingEnabled(false);
        mCommentsAdapter = new CommentListAdapter(getActivity(), this, article.topicId, "TAG_MICRO_BLOG");
        recycleViewComments.setAdapter(mCommentsAdapter);
        recycleViewComments.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initEmptyView() {
        // Signed out, the default avatar is set; signed in without a URL, the layout's own image
        // is left unchanged.
        if (AccountHelper.getInstance().getAccount() == null) {
            ivAvatar.setImageResource(R.drawable.ic_avatar_default);
        } else if (!TextUtils.isEmpty(AccountHelper.getInstance().getAvatarUrl())) {
            ImageLoadUtils.loadImage(getContext(), AccountHelper.getInstance().getAvatarUrl(),
                    ivAvatar, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
        }
        viewEmpty.setOnClickListener(v -> {
            showCommentPage(true);
        });
    }

    private void updateCommentNum() {
        // For example, a count of 0 hides both the row and the label, while 1500 is shown in the
        // form TextFormatter.formatCount gives.
        if (article.commentNum <= 0) {
            viewAllComments.setVisibility(View.GONE);
            tvCommentsNum.setVisibility(View.GONE);
            return;
        }
        tvCommentsNum.setText(TextFormatter.formatCount(article.commentNum));
        viewAllComments.setVisibility(View.VISIBLE);
        tvCommentsNum.setVisibility(View.VISIBLE);
    }

    private void showCommentPage(boolean willNeedClearFocus) {
        if (getFragmentManager() != null) {
            // The dialog gets both the topic id and the article id, plus the same "TAG_MICRO_BLOG"
            // tag the adapter uses.
            VskitCommnetListDialogFragment.newInstance(article.topicId, article.id, willNeedClearFocus, "TAG_MICRO_BLOG").show(getFragmentManager(), "");
        }
    }

    private void loadAllComments() {
        // The loading view stays visible until loadComplete runs, on success, failure or an empty
        // body.
        loadingView.setVisibility(View.VISIBLE);
        Call<MatchPostInfoResponse> commentCall = mApiService.getAllComments(article.topicId, null, null, "3");
        commentCall.enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                // An unsuccessful response skips the parsing and goes straight to loadComplete,
                // leaving the list as it was.
                if (response.isSuccessful()) {
                    MatchPostInfoResponse response1 = response.body();
                    if (response1 == null) {
                        loadComplete();
                        return;
                    }
                    Post post = response1.post;
                    if (post == null) {
                        loadComplete();
                        return;
                    }
                    // only the first two comments are shown here
                    List<Comment> comments = post.comments;
                    if (comments != null && comments.size() > 0) {
                        commentsList.clear();
                        // For example, with 5 comments returned only indices 0 and 1 are kept.
                        for (int i = 0; i < comments.size() && i < 2; i++) {
                            commentsList.add(comments.get(i));
                        }
                    }

                    // The empty check must come first, because isDigitsOnly returns true for an
                    // empty string. A value such as "42" is broadcast as 42, while a value with
                    // other characters is skipped.
                    if (!TextUtils.isEmpty(post.commentCount) && TextUtils.isDigitsOnly(post.commentCount)) {
                        int commentTotal = Integer.parseInt(post.commentCount);
                        // This broadcast also reaches this fragment's own receiver, which stores
                        // the total in the article and refreshes the label.
                        sendCommentBroadcast(commentTotal);
                    }
                }
                loadComplete();
            }

            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                loadComplete();
            }
        });
    }

    private void sendCommentBroadcast(int commentTotal) {
        // Without a context or an article id, no count is sent.
        if (getContext() != null && article != null && !TextUtils.isEmpty(article.id)) {
            Intent intent = new Intent();
            intent.setAction("action_comment_numbers");
            intent.putExtra("key_comment_numbers", commentTotal);
            intent.putExtra("key_article_id", article.id);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    private void loadComplete() {
        if (commentsList.isEmpty()) {
            showEmptyView();
        } else {
            recycleViewComments.setVisibility(View.VISIBLE);
            viewEmpty.setVisibility(View.GONE);
            // The adapter is given this fragment's own list object, so later clears and adds
            // change its data directly.
            mCommentsAdapter.comments = commentsList;
            mCommentsAdapter.notifyDataSetChanged();
        }
        // The loading view is hidden on every path, whether or not comments were found.
        loadingView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        viewEmpty.setVisibility(View.VISIBLE);
        recycleViewComments.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The start and stop calls report this fragment to ApplicationStateMonitor under its class
        // name.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName() , "onStart#()V" , null , this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName() , "onStop#()V" , null , this);
    }
}
