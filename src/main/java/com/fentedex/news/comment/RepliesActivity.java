/*
 * Shows one comment and its replies in a near full-height window. `loadComments` is the single
 * data path: it runs at creation, on swipe refresh, on retry taps and on any TextHolder event from
 * the RxBus. Each run cancels the previous request, rebuilds the shared `items` list (main
 * comment, replies, footer) and either creates the `ReplyAdapter` or refreshes it. The reply box
 * goes through a login check before showing the input dialog, which uses `replyToName` taken from
 * the intent or from the first loaded main comment.
 */
package com.fentedex.news.comment;

import android.accounts.Account;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.CommentInputDialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.base.BaseItemAnimator;
import com.fentedex.news.base2.TextHolder;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.CommentBaseData;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.RecentComment;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.newsdetail.MatchPostComment;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.service.LoginResultListener;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.ServiceLocator;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.LoadingViewNew;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 点击回复评论后的回复列表
 */
public class RepliesActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener , View.OnClickListener {
    private View emptyReplies;
    private LoadingViewNew loadingView;
    private RecyclerView recyclerView;
    private ReplyAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView editWriteBtn;
    private RelativeLayout editContainer;
    /**
     * The request in flight. Each new load cancels it, and its callbacks return early when
     * cancelled, so only the latest response changes the screen.
     */
    private Call<MatchPostInfoResponse> commentCall;
    /**
     * Rebuilt on every successful load and handed to the adapter as the same list object. Its
     * order is the main comment, then the replies, then one `MatchPostComment` footer.
     */
    private ArrayList<CommentBaseData> items = new ArrayList<>();
    boolean networkError;
    private ApiService apiService = ApiFactory.createService(ApiService.class);
    private String postId;
    private String commentId;
    /**
     * When the intent asks to open the reply box, this is filled from the intent first. Otherwise
     * it is set from the main comment's nickname, and once non-empty it is never replaced by later
     * loads.
     */
    private String replyToName;
    private ImageView defaultImage;
    private CircleImageView avatarImage;
    private TextView backTitle;
    /**
     * Overwritten with the main comment's author id on each successful load that includes a main
     * comment.
     */
    private String replyerId;
    /**
     * RxBus subscription that triggers reloads; it is disposed in `onDestroy`.
     */
    private Disposable subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from the orientation request is ignored so creation continues.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignore) {
        }
        setContentView(R.layout.activity_replies);
        Window window = getWindow();
        // Transparent window background, so the area outside the shortened content shows through.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // Multiplying before dividing keeps integer precision. A 1920 px screen gives 1920 * 60 /
        // 64 = 1800 px.
        lp.height = screenHeight * 60 / 64;
        window.setAttributes(lp);
        int totalReply = 0;
        postId = getIntent().getStringExtra("key_post_id");
        commentId = getIntent().getStringExtra("key_comment_id");
        // Defaults to 0 when the extra is absent, which skips the early title below.
        totalReply = getIntent().getIntExtra("key_total_reply", 0);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new BaseItemAnimator());

        swipeRefreshLayout = findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);

        loadingView = findViewById(R.id.loading_view);
        // Tapping the loading view retries with the full-screen loader rather than the swipe
        // spinner.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadComments(false);
            }
        });

        findViewById(R.id.back_icon).setOnClickListener(this);
        editContainer = findViewById(R.id.edit_container);
        editWriteBtn = findViewById(R.id.edit_write_btn);
        Drawable drawable = DrawableUtils.getTintedDrawable(this, R.drawable.edit, Color.parseColor("#353a45"));
        editWriteBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        editWriteBtn.setOnClickListener(this);

        emptyReplies = findViewById(R.id.empty_replies);
        defaultImage = findViewById(R.id.default_img);
        avatarImage = findViewById(R.id.avatar_img);
        backTitle = findViewById(R.id.back_title);
        // With no account the default avatar is shown. With an account, the URL is loaded only
        // when an `ImageLoader` is registered and the URL is non-empty; otherwise the layout's
        // image stays.
        if (AccountHelper.getInstance().getAccount() == null) {
            avatarImage.setImageResource(R.drawable.ic_avatar_default);
        } else {
            String avatarUrl = AccountHelper.getInstance().getAvatarUrl();
            ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
            if (imageLoader != null && !TextUtils.isEmpty(avatarUrl)) {
                imageLoader.loadImage(avatarImage.getContext(), avatarUrl, avatarImage,
                        R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
            }
        }
        //回复总数是否传过来
        if (totalReply != 0) {
            // Gives a title before the network answers; a later load overwrites it with the
            // server's `replyCnt`.
            showReplyCount(totalReply);
        }
        // The first load uses the full-screen loader, so a failure here shows the error view
        // instead of a toast.
        loadComments(false);
        //展示回复框
        if (getIntent().getBooleanExtra("key_show_comment", false)) {
            // Setting the name here stops the first load from replacing it with the main comment's
            // author.
            replyToName = getIntent().getStringExtra("key_to_reply_name");
            openCommentInput();
        }
        // The event's content is ignored; any TextHolder posted anywhere reloads the list with the
        // swipe spinner.
        subscription = RxBus.SingletonHolder.getInstance()
                .toObservable(TextHolder.class)
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public final void accept(Object holder) throws Exception {
                        loadComments(true);
                    }
                });
    }

    /**
     * Above 1 the title shows a formatted count, exactly 1 a fixed single-reply text, and 0 or
     * below the no-reply text.
     */
    private void showReplyCount(int replyCount) {
        if (replyCount > 1) {
            backTitle.setText(TextFormatter.getFormattedString(this, R.string.reply_num, replyCount));
        } else {
            if (replyCount == 1) {
                backTitle.setText(R.string.single_reply);
            } else {
                backTitle.setText(R.string.no_reply);
            }
        }
        // The empty hint shows for 0 or 1. With count 1, the single-reply title and the hint
        // appear together; `loadComments` may later override this visibility based on the list
        // size.
        if (replyCount <= 1) {
            //进入无评论的样式
            emptyReplies.setVisibility(View.VISIBLE);
        } else {
            emptyReplies.setVisibility(View.GONE);
        }
    }

    /**
     * 拉取某个评论下的回复
     */
    private void loadComments(final boolean showProgressBar) {
        // Cancelling first means a slow earlier response cannot overwrite newer data, because
        // cancelled callbacks return early.
        if (commentCall != null) {
            commentCall.cancel();
        }
        // `true` is used for swipe and bus-triggered reloads and keeps the current rows visible.
        // `false` covers the first load and retries, and covers the list with the loader.
        if (showProgressBar) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            loadingView.showLoading();
        }
        commentCall = apiService.getAllComments(postId, commentId, null, "3");
        commentCall.enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                if (isFinishing() || call.isCanceled()) {
                    return;
                }
                // Both progress indicators are cleared before the result is checked, so neither
                // stays on, whatever the outcome.
                loadingView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    MatchPostInfoResponse body = response.body();
                    // Only result code 100 counts as success; a null body or any other code goes
                    // to `onFailure` with a null throwable.
                    if (body != null && body.result == 100) {
                        // Clearing the shared list here also empties the adapter's view of it,
                        // since both hold the same object.
                        items.clear();
                        //加入主评论
                        if (body.comment != null) {
                            // Only fills the reply target when nothing came from the intent. An
                            // empty nickname hides the reply box.
                            if (TextUtils.isEmpty(replyToName)) {
                                replyToName = body.comment.replyerNickName;
                                if (!TextUtils.isEmpty(replyToName)) {
                                    editWriteBtn.setText(getString(R.string.reply_to_prefix, replyToName));
                                    editContainer.setVisibility(View.VISIBLE);
                                } else {
                                    editContainer.setVisibility(View.GONE);
                                }
                            }
                            //更新评论人的id
                            replyerId = body.comment.replyerUserId;
                            RecentComment recentComment = new RecentComment();
                            recentComment.comments = body.comment;
                            // The main comment's `baseCommentId` is its own id, the same as for
                            // each reply below.
                            recentComment.baseCommentId = body.comment.commentId;
                            items.add(recentComment);
                            // The server's reply count replaces any count passed in the intent.
                            showReplyCount(body.comment.replyCnt);
                        }
                        List<RecentComment> recentComments = new ArrayList<>();
                        if (body.post != null && body.post.comments != null) {
                            int i = 0;
                            for (Comment cmt : body.post.comments) {
                                RecentComment recentComment = new RecentComment();
                                recentComment.comments = cmt;
                                recentComment.baseCommentId = cmt.commentId;
                                recentComments.add(recentComment);
                                // Only the first reply in the server's order is flagged `isFirst`.
                                recentComment.isFirst = (i == 0);
                                i++;
                            }
                            if (recentComments.size() > 0) {
                                items.addAll(recentComments);
                            }
                        }
                        // Neither a main comment nor replies came back. The loader shows the empty
                        // state with a retry tap, and the reply box is hidden. Returning here
                        // skips the adapter update.
                        if (items.size() == 0) {
                            loadingView.showEmpty(getString(R.string.no_comments_available));
                            loadingView.showEmpty(AppCompatResources.getDrawable(RepliesActivity.this, R.drawable.search_no_results), "");
                            loadingView.setBaseOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadComments(false);
                                }
                            });
                            // 无评论的时候，隐藏回复框，不给留言
                            editContainer.setVisibility(View.GONE);
                            return;
                        } else {
                            // More than one item always includes at least one reply, so the `get`
                            // below never sees an empty list. The footer's `loading` is true only
                            // when 20 or more replies came back: 20 gives true, 7 gives false. The
                            // last reply's `commentId` is stored in the footer's `postId`.
                            if (items.size() > 1) {
                                MatchPostComment matchPostComment = new MatchPostComment();
                                matchPostComment.loading = recentComments.size() >= 20;
                                matchPostComment.postId = recentComments.get(recentComments.size() - 1).comments.commentId;
                                matchPostComment.baseCommentId = commentId;
                                items.add(matchPostComment);
                                emptyReplies.setVisibility(View.GONE);
                            } else {
                                // A single row means only one item came back: either the main
                                // comment with no replies, or a lone reply. The hint stays visible
                                // and opens the reply box when tapped.
                                emptyReplies.setVisibility(View.VISIBLE);
                                emptyReplies.setOnClickListener(RepliesActivity.this);
                            }
                        }
                        // The first success creates the adapter. Later ones swap in the list and
                        // current user id, redraw everything and scroll back to the top.
                        if (adapter == null) {
                            adapter = new ReplyAdapter(RepliesActivity.this, body.currentUserId, postId, commentId, items);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.items = items;
                            adapter.currentUserId = body.currentUserId;
                            adapter.notifyDataSetChanged();
                            recyclerView.smoothScrollToPosition(0);
                        }
                    } else {
                        onFailure(call, null);
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                // Ignored after the activity starts finishing or the call was cancelled, matching
                // `onResponse`.
                if (isFinishing() || call.isCanceled()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // A full-screen load replaces the list with the error view. A refresh keeps the
                // rows already shown and only shows a toast.
                if (!showProgressBar) {
                    loadingView.showError();
                    loadingView.setBaseOnClickListener(null);
                } else {
                    Toast.makeText(RepliesActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_icon) {
            // Calls the superclass back handling directly, which closes the screen.
            super.onBackPressed();
        } else if (id == R.id.edit_write_btn || id == R.id.empty_replies) {
            openCommentInput();
        }
    }

    private void openCommentInput() {
        // Login runs first. The dialog opens only when a non-null account comes back; the
        // `success` flag is not checked.
        AccountHelper.getInstance().login(this, new LoginResultListener() {
            @Override
            public void onLoginResult(Account account, boolean success) {
                if (account != null) {
                    // The dialog gets the post id, the current reply target and the parent comment
                    // id, so replies attach to this comment.
                    CommentInputDialogFragment commentInputDialogFragment = CommentInputDialogFragment.newInstance(postId, replyToName, commentId);
                    commentInputDialogFragment.show(getSupportFragmentManager(), "TAG_REPLIESACTIVITY");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops bus events from calling `loadComments` after destruction. A request still in
        // flight is left to its own `isFinishing` checks.
        RxBus.disposeDisposable(subscription);
    }

    @Override
    public void onRefresh() {
        // A swipe reloads with `showProgressBar` true, so a failure only shows a toast.
        loadComments(true);
    }
}
