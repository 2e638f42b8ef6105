/*
 * Shows one comment of a post and its replies in a bottom-anchored dialog, and lets the user open
 * a reply input. onCreate reads the arguments and subscribes to TextHolder bus events, each of
 * which reloads. onCreateDialog sets up the window, and initDialog wires the views and starts the
 * first load. load fetches the comment and its replies with Retrofit, rebuilds mDataList as the
 * base comment, then the replies, then a trailing MatchPostComment item, and hands the list to a
 * single ReplyAdapter. onAttach finds an OnAllDismissListener in the host activity or parent
 * fragment, and onDetach drops it and disposes the bus subscription.
 */
package com.fentedex.news.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.CommentInputDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseItemAnimator;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.CommentBaseData;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.RecentComment;
import com.fentedex.news.base2.TextHolder;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.MatchPostComment;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.DrawableUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.ServiceLocator;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.comment.ReplyAdapter;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.NickNameDialog;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;
import com.fentedex.news.widget.loadstate.callback.EmptyCallback;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Instrumented
public class RepliesFragment extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String KEY_POST_ID = "key_post_id";
    public static final String KEY_TOTAL_REPLY = "key_total_reply";
    public static final String KEY_TO_REPLY_NAME = "key_to_reply_name";
    public static final String ADAPTER_POSITION = "ADAPTER_POSITION";
    public static final String KEY_COMMENT_ID = "key_comment_id";
    public static final String KEY_SHOW_COMMENT = "key_show_comment";

    private String mParam1;
    private String mParam2;
    private int adapterPosition;

    private OnAllDismissListener mListener;

    private LoadService loadService;

    private View mEmptyRepliesContainer;
    private View mEditContainer;
    private SwipeRefreshLayout mRefresh;
    private RecyclerView mRecycler;
    private TextView mEditText;
    private ImageView aspectView;
    private CircleImageView avatarImgView;
    private String baseUserId;
    private TextView titleView;
    private String mPostId;
    private String mCommentId;
    private int totalReplyCount;
    private ApiService mApiService = ApiFactory.createService(ApiService.class);
    private ReplyAdapter mAdapter;
    private Call<MatchPostInfoResponse> mRecentCommentsPending;
    private ArrayList<CommentBaseData> mDataList = new ArrayList<>();
    private String mCommentName;
    private NickNameDialog mNickNameDialog;
    private boolean showComment;
    private boolean needRefresh;
    private Disposable disposable;

    public RepliesFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the replies dialog for one comment of a post.
     */
    public static RepliesFragment newInstance(int adapterPosition, String param2, String commentId, int totalReplyCount, boolean isShowComment, String commentName) {
        // Values travel in the arguments Bundle so they survive fragment recreation; onCreate
        // reads them back with zero or false defaults.
        RepliesFragment fragment = new RepliesFragment();
        Bundle args = new Bundle();
        args.putString(KEY_POST_ID, param2);
        args.putInt(ADAPTER_POSITION, adapterPosition);
        args.putString(KEY_COMMENT_ID, commentId);
        args.putInt(KEY_TOTAL_REPLY, totalReplyCount);
        args.putBoolean(KEY_SHOW_COMMENT, isShowComment);
        args.putString(KEY_TO_REPLY_NAME, commentName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // TraceMachine enter/exit calls bracket onCreate for the monitoring agent. The exit call
        // must stay at the end of the method.
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPostId = arguments.getString(KEY_POST_ID);
            mCommentId = arguments.getString(KEY_COMMENT_ID);
            totalReplyCount = arguments.getInt(KEY_TOTAL_REPLY, 0);
            adapterPosition = arguments.getInt(ADAPTER_POSITION, 0);
            mCommentName = arguments.getString(KEY_TO_REPLY_NAME);
            showComment = arguments.getBoolean(KEY_SHOW_COMMENT, false);
        }
        // Reload the replies whenever a TextHolder event is posted on the bus
        disposable = RxBus.SingletonHolder.getInstance().toObservable(TextHolder.class).subscribe(new Consumer() {
            @Override
            public final void accept(Object o) throws Exception {
                // Passing true shows the swipe spinner, and on failure shows a toast instead of
                // the error page.
                RepliesFragment.this.load(true);
            }
        });
        TraceMachine.exitMethod();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = null;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
        dialog.setContentView(R.layout.fragment_replies);

        window = dialog.getWindow();
        if (window != null) {
            dialog.setCanceledOnTouchOutside(true);//点击外部区域关闭
            window.setWindowAnimations(R.style.dialogWindowAnimReply);//dialog进出动画

            // The keyboard stays hidden and the window is not resized when it opens. Together with
            // the transparent background, bottom gravity and full width, this makes the dialog a
            // bottom sheet that wraps its content.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM; //可设置dialog的位置
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT; //宽充满全屏
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }

        initDialog(dialog);
        return dialog;
    }

    private void initDialog(Dialog dialog) {
        View view = dialog.findViewById(R.id.view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int topHeight = 0;
        // The fragment's tag sets the height of the top spacer: 150dp for "TAG_VSKIT", 40dp for
        // "TAG_MICRO_BLOG", and 0 for any other tag. Tapping the spacer notifies the listener and
        // then dismisses this dialog.
        if ("TAG_VSKIT".equals(getTag())) {
            topHeight = DimenUtils.dpToPx(App.getInstance(), 150);
        } else if ("TAG_MICRO_BLOG".equals(getTag())) {
            topHeight = DimenUtils.dpToPx(App.getInstance(), 40);
        }
        layoutParams.height = topHeight;
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RepliesFragment.this.allDismiss();
                RepliesFragment.this.dismiss();
            }
        });
        mRecycler = (RecyclerView) dialog.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setItemAnimator(new BaseItemAnimator());

        mRefresh = (SwipeRefreshLayout) dialog.findViewById(R.id.swipe);
        mRefresh.setOnRefreshListener(this);

        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new EmptyCallback(R.string.no_comments_available));
        // The page starts on the loading view. The retry action registered on the error page
        // switches back to loading and reloads without the swipe spinner.
        builder.defaultCallback = LoadingCallback.class;
        loadService = builder.build()
                .register(mRefresh, v -> {
                    loadService.showCallback(LoadingCallback.class);
                    load(false);
                });

        dialog.findViewById(R.id.back_icon).setOnClickListener(this);
        mEditContainer = dialog.findViewById(R.id.edit_container);
        mEditText = (TextView) dialog.findViewById(R.id.edit_write_btn);
        Drawable buttonDrawable = DrawableUtils.getTintedDrawable(mEditText.getContext(), R.drawable.edit, Color.parseColor("#353a45"));
        mEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(buttonDrawable, null, null, null);
        mEditContainer.setOnClickListener(this);
        mEmptyRepliesContainer = dialog.findViewById(R.id.empty_replies);

        aspectView = dialog.findViewById(R.id.default_img);
        avatarImgView = dialog.findViewById(R.id.avatar_img);
        titleView = dialog.findViewById(R.id.back_title);

        // Without an account the default avatar is shown. With an account, the user's image loads
        // only if an ImageLoader is registered and the URL is non-empty; otherwise the view keeps
        // its layout image.
        if (AccountHelper.getInstance().getAccount() == null) {
            avatarImgView.setImageResource(R.drawable.ic_avatar_default);
        } else {
            String avatarUrl = AccountHelper.getInstance().getAvatarUrl();
            ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
            if (imageLoader != null && !TextUtils.isEmpty(avatarUrl)) {
                imageLoader.loadImage(avatarImgView.getContext(), avatarUrl, avatarImgView, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
            }
        }

        // With a zero count the title is left as laid out until a response supplies replyCnt.
        // Calling the method here would show the no-reply text right away.
        if (totalReplyCount != 0) {
            refreshRepliesCountView(totalReplyCount);
        }

        load(false);

        Bundle arguments = getArguments();
        // mCommentName may still be null at this point. A successful response fills it in when it
        // is empty.
        mEditText.setText(getString(R.string.reply_to_prefix, mCommentName));
        if(showComment){
            // When the dialog was opened to write a reply, the input opens 1000 ms later on the
            // main thread.
            ThreadUtils.postToMainDelayed(new Runnable() {
                @Override
                public final void run() {
                    RepliesFragment.this.writeComment();
                }
            }, 1000);
        }
    }

    public void allDismiss() {
        if (mListener != null) {
            mListener.onAllDismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is preferred; the parent fragment is used only when the activity does
        // not implement the interface.
        if (context instanceof OnAllDismissListener) {
            mListener = (OnAllDismissListener) context;
        } else {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof OnAllDismissListener) {
                mListener = (OnAllDismissListener) parentFragment;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposing here stops bus events from calling load once the fragment has no activity.
        RxBus.disposeDisposable(disposable);
        mListener = null;

    }

    /**
     * Example: count 5 shows the formatted reply_num text and hides the empty-replies prompt.
     * Count 1 shows single_reply and count 0 shows no_reply, and both keep the prompt visible.
     */
    private void refreshRepliesCountView(int count) {
        if (count > 1) {
            titleView.setText(TextFormatter.getFormattedString(getContext(), R.string.reply_num, count));
        } else if (count == 1) {
            titleView.setText(R.string.single_reply);
        } else {
            titleView.setText(R.string.no_reply);
        }
        if (count <= 1) {
            mEmptyRepliesContainer.setVisibility(View.VISIBLE);
        } else {
            mEmptyRepliesContainer.setVisibility(View.GONE);
        }
    }

    private void load(final boolean refresh) {
        // Cancelling the previous call means only the latest request is applied. The cancelled
        // call's callbacks return early through the isCanceled check.
        if (mRecentCommentsPending != null) {
            mRecentCommentsPending.cancel();
        }
        if (refresh) {
            // Only refresh loads show the swipe spinner. The first load relies on the LoadService
            // loading view.
            mRefresh.setRefreshing(true);
        }
        mRecentCommentsPending = mApiService.getAllComments(mPostId, mCommentId, null, "3");
        mRecentCommentsPending.enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                FragmentActivity activity = getActivity();
                // Results are ignored once the fragment has no activity, the activity is
                // finishing, or this call was replaced by a newer one.
                if (activity == null || activity.isFinishing() || call.isCanceled()) {
                    return;
                }
                // The success view is shown and the spinner stopped before the result is checked,
                // so both failure paths below start from that state.
                loadService.showSuccess();
                mRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    MatchPostInfoResponse body = response.body();
                    if (body != null && body.result == 100) {
                        // The same ArrayList is handed to the adapter, so clearing and refilling
                        // it here also changes what the adapter displays.
                        mDataList.clear();
                        if(body.comment != null) {
                            // A name from the response is used only when none came in the
                            // arguments. If it is still empty, the reply bar is hidden.
                            if(TextUtils.isEmpty(mCommentName)){
                                RepliesFragment.this.mCommentName = body.comment.replyerNickName;
                                if(!TextUtils.isEmpty(mCommentName)){
                                    mEditText.setText(getString(R.string.reply_to_prefix, mCommentName));
                                    mEditContainer.setVisibility(View.VISIBLE);
                                }else{
                                    mEditContainer.setVisibility(View.GONE);
                                }
                            }
                            RepliesFragment.this.baseUserId = body.comment.replyerUserId;

                            // The base comment is wrapped as the first list item, and its replyCnt
                            // updates the title.
                            RecentComment recentComments = new RecentComment();
                            recentComments.comments = body.comment;
                            recentComments.baseCommentId = body.comment.commentId;
                            mDataList.add(recentComments);

                            refreshRepliesCountView(body.comment.replyCnt);
                        }

                        List<RecentComment> replyList = new ArrayList<>();
                        if(body.post != null && body.post.comments != null ){
                            int i = 0;
                            for (Comment comment : body.post.comments) {
                                RecentComment recentComment = new RecentComment();
                                recentComment.comments = comment;
                                recentComment.baseCommentId = comment.commentId;
                                replyList.add(recentComment);
                                // Only the first reply gets isFirst set to true.
                                recentComment.isFirst = (i == 0);
                                i++;
                            }
                            if (replyList.size() > 0) {
                                mDataList.addAll(replyList);
                            }
                        }

                        // With neither a base comment nor any replies, the empty page is shown,
                        // the reply bar is hidden, and the adapter is left untouched.
                        if (mDataList.size() == 0) {
                            loadService.showCallback(EmptyCallback.class);
                            mEditContainer.setVisibility(View.GONE);
                            return;
                        } else if(mDataList.size() > 1){
                            MatchPostComment heading = new MatchPostComment();
                            heading.loading = replyList.size() >= 20;
                            heading.postId = replyList.get(replyList.size() - 1).comments.commentId;
                            heading.baseCommentId = RepliesFragment.this.mCommentId;
                            mDataList.add(heading);
                            mEmptyRepliesContainer.setVisibility(View.GONE);
                        } else {
                            mEmptyRepliesContainer.setVisibility(View.VISIBLE);
                            mEmptyRepliesContainer.setOnClickListener(RepliesFragment.this);
                        }

                        // The adapter is created on the first successful load only. Later loads
                        // swap in the list and current user id, redraw everything and scroll back
                        // to the top.
                        if (mAdapter == null) {
                            mAdapter = new ReplyAdapter(getActivity(), body.currentUserId, mPostId, mCommentId, mDataList);
                            mRecycler.setAdapter(mAdapter);
                        } else {
                            mAdapter.items = mDataList;
                            mAdapter.currentUserId = body.currentUserId;
                            mAdapter.notifyDataSetChanged();
                            mRecycler.smoothScrollToPosition(0);
                        }
                    } else {
                        // A null body or a result other than 100 is handled exactly like a network
                        // failure.
                        onFailure(call, null);
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing() || call.isCanceled()) {
                    return;
                }
                loadService.showSuccess();
                mRefresh.setRefreshing(false);
                // A failed refresh keeps the list already shown and only shows a toast. A failed
                // first load shows the error page with its retry action.
                if (refresh) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                } else {
                    loadService.showCallback(ErrorCallback.class);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_icon) {
            dismiss();
        } else if (id == R.id.edit_container || id == R.id.empty_replies) {
            // The reply bar and the empty-replies prompt both open the same input.
            writeComment();
        }
    }

    private void writeComment() {
        Context context = getContext();
        if(context != null){
            // Nothing happens when the fragment has no context. The input dialog is a child of
            // this fragment and uses the same tag.
            CommentInputDialogFragment.newInstance(mPostId, mCommentName, mCommentId).show(getChildFragmentManager(), getTag());
        }
    }

    @Override
    public void onRefresh() {
        load(true);
    }

    public void setRefresh(){
        needRefresh = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // These calls report the fragment's start and stop to the monitoring agent's state
        // monitor.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }

    public interface OnAllDismissListener {
        void onAllDismiss();
    }
}
