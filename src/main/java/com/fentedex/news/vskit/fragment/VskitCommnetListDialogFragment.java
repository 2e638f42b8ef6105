/*
 * Shows a post's comments in a bottom-sheet dialog: it hosts a CommentsFragment child in
 * R.id.list, keeps a header with the comment total, and opens a CommentInputDialogFragment from
 * the input bar or, when showInput is set, shortly after the view is created. Arguments from
 * newInstance are read in onCreate; the tag sets the top spacer height and is handed to the child
 * and to the input dialog. Each count change goes three ways: the header text, a host that
 * implements OnCommentCountListener, and a local broadcast when an article id is present. An RxBus
 * subscription lives from onCreate to onDetach.
 */
package com.fentedex.news.vskit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.CommentInputDialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.base2.TextHolder;
import com.fentedex.news.fragment.RepliesFragment;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.util2.ThreadUtils;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class VskitCommnetListDialogFragment extends BottomSheetDialogFragment implements
        View.OnClickListener, RepliesFragment.OnAllDismissListener, CommentsFragment.CommentCountListener {

    ImageView mIvClose;
    RecyclerView mList;
    TextView mTvComments;
    LinearLayout mLlComment;

    private static final String ARTICLE_ID = "ARTICLE_ID";
    private static final String POST_ID = "POST_ID";

    private static final String SHOWINPUT = "SHOWINPUT";

    private CommentsFragment commentsFragment;
    private String postId;
    private  @Nullable String articleId;

    private boolean showInput;
    private int count;
    private Disposable disposable;

    private static final String TAG = "TAG";
    private String mTag;

    /**
     * Convenience form with no article id and the "TAG_VSKIT" tag, so counts from a dialog built
     * this way are never broadcast, because sendCommentBroadcast returns on an empty article id.
     */
    public static VskitCommnetListDialogFragment newInstance(String postId, boolean showInput) {
        return VskitCommnetListDialogFragment.newInstance(postId, null, showInput, "TAG_VSKIT");
    }

    /**
     * All four values travel in the arguments Bundle, so they come back when the framework
     * recreates the fragment; articleId may be null.
     */
    public static VskitCommnetListDialogFragment newInstance(String postId, String articleId, boolean showInput, String tag) {
        VskitCommnetListDialogFragment commentListFragment = new VskitCommnetListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARTICLE_ID, articleId);
        args.putString(POST_ID, postId);
        args.putBoolean(SHOWINPUT, showInput);
        args.putString(TAG, tag);
        commentListFragment.setArguments(args);
        return commentListFragment;

    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comment_dialog_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            articleId = bundle.getString(ARTICLE_ID);
            postId = bundle.getString(POST_ID);
            showInput = bundle.getBoolean(SHOWINPUT);
            mTag = bundle.getString(TAG);
        }
        // Every TextHolder posted on the RxBus reports a send-button analytics event for this
        // post, but only once the child comments fragment exists; the subscription is disposed in
        // onDetach.
        disposable = RxBus.SingletonHolder.getInstance().toObservable(TextHolder.class).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                if (commentsFragment != null) {
                    AnalyticsReporter.reportNewsEvent(postId, "1", "button_click", "vskit_detail_comment_send");
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);

        // The input dialog opens 500 ms later on the main thread; the context check in
        // writeComment covers a dialog that has been detached by then.
        if (showInput) {
            ThreadUtils.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                   writeComment();
                }
            }, 500);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The soft keyboard starts hidden, and when it does appear the window pans instead of
        // resizing.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    private void initView(View rootView) {
        mIvClose = (ImageView) rootView.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);
        View vTop = rootView.findViewById(R.id.vtop);
        vTop.setOnClickListener(this);
        // Only two tags change the top spacer: "TAG_MICRO_BLOG" sets it to 40 dp and "TAG_VIDEO"
        // to 0 dp; any other tag keeps the height from the layout.
        if (TextUtils.equals(mTag, "TAG_MICRO_BLOG")) {
            ViewGroup.LayoutParams layoutParams = vTop.getLayoutParams();
            layoutParams.height = DimenUtils.dpToPx(App.getInstance(), 40);
            vTop.setLayoutParams(layoutParams);
        } else if (TextUtils.equals(mTag, "TAG_VIDEO")) {
            ViewGroup.LayoutParams layoutParams = vTop.getLayoutParams();
            layoutParams.height = DimenUtils.dpToPx(App.getInstance(), 0);
            vTop.setLayoutParams(layoutParams);
        }

        mTvComments = (TextView) rootView.findViewById(R.id.tv_comments);
        mLlComment = (LinearLayout) rootView.findViewById(R.id.ll_comment);
        mLlComment.setOnClickListener(this);
        // Deferred until after layout so the parent bottom-sheet container is in place and
        // rootView has a measured height; peeking at the full height with the collapsed state
        // skipped makes the sheet open fully, and the container's background is cleared so only
        // the inflated layout paints.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                View bottomSheet = (View) rootView.getParent();
                bottomSheet.setBackground(new ColorDrawable(0));
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                BottomSheetBehavior behavior = (BottomSheetBehavior)layoutParams.getBehavior();
                if (behavior != null) {
                    behavior.setPeekHeight(rootView.getMeasuredHeight());
                    behavior.setSkipCollapsed(true);
                }
            }
        });

        // After recreation the child manager already holds the fragment tagged "comment", so it is
        // reused instead of a second copy being added.
        commentsFragment = (CommentsFragment) getChildFragmentManager().findFragmentByTag("comment");
        if (commentsFragment != null) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        commentsFragment = CommentsFragment.newInstance(postId, mTag);
        ft.add(R.id.list, commentsFragment, "comment");
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        // commitAllowingStateLoss lets the transaction go through even if the host's state has
        // already been saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Shared by the input-bar click and the delayed auto-open; the input dialog goes into the
     * child manager under this dialog's tag.
     */
    public void writeComment() {
        if (getContext() == null) {
            return;
        }
        CommentInputDialogFragment.newInstance(postId).show(getChildFragmentManager(), mTag);
    }

    @Override
    public void onClick(View v) {
        // The close icon and the top spacer both dismiss the sheet.
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.vtop:
                dismiss();
                break;
            case R.id.ll_comment:
                writeComment();
                break;
        }
    }

    @Override
    public void onCommentCountChange(int count) {
        this.count = count;
        if (mListener != null) {
            mListener.onCommentCount(postId, count);
        }
        if (count <= 0) {
            mTvComments.setText(getString(R.string.vskit_no_comments));
        } else {
            String format = TextFormatter.formatCount(this.count);
            mTvComments.setText(getString(R.string.all_comments_s, format));
        }
        sendCommentBroadcast(count);
    }

    /**
     * Sends only while attached and only with a non-empty article id; the Intent uses action
     * "action_comment_numbers" and carries the count under "key_comment_numbers" and the id under
     * "key_article_id".
     */
    private void sendCommentBroadcast(int count) {
        if (getContext() == null) {
            return;
        }
        if (TextUtils.isEmpty(articleId)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("action_comment_numbers");
        intent.putExtra("key_comment_numbers", count);
        intent.putExtra("key_article_id", articleId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public interface OnCommentCountListener{
        void onCommentCount(String postId, long commentCount);
    }

    private OnCommentCountListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the count listener only if it implements OnCommentCountListener;
        // otherwise counts are not forwarded.
        if (context instanceof OnCommentCountListener){
            mListener = (OnCommentCountListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Disposing here ends the RxBus subscription opened in onCreate, and clearing the listener
        // stops counts from reaching a detached host.
        RxBus.disposeDisposable(disposable);
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onAllDismiss() {
        dismiss();
    }
}
