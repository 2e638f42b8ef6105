/*
 * Shows a bottom-anchored, full-screen dialog where the user types a comment or reply, with text
 * and emoji, and posts it to the server. The newInstance factories store the reply target in
 * arguments, which onCreate copies into fields, and onCreateDialog builds the window and has
 * initView wire the views to this fragment as text watcher, click listener and panel-visibility
 * listener. Pressing send asks AccountHelper for an account, then send() validates the text,
 * Base64-encodes it, builds a form map and calls replyPosts, driving a spinner on the send button.
 * On success it posts a TextHolder carrying postId on RxBus and dismisses. Switching between
 * keyboard and emoji panel works by reading and setting fields of SmoothInputLayout directly.
 */
package android.support.v4.app;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.ReplyMatchPostsResponse;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util2.SpannableBuilder;
import com.fentedex.news.util2.KeyboardUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.service.LoginResultListener;
import com.fentedex.news.base2.TextHolder;
import com.fentedex.news.widget.SmoothInputLayout;
import com.fentedex.news.widget.emojicon.EmojiSelectLayout;
import com.fentedex.news.widget.emojicon.EmojiconEditText;
import com.netease.tech.plugin.utils.Tools;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CommentInputDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CommentInputDialogFragment extends DialogFragment implements TextWatcher, View.OnClickListener, SmoothInputLayout.OnVisibilityChangeListener {
    public static final String TAG_FOOTBALL = "TAG_FOOTBALL";
    public static final String TAG_ARTICLE = "TAG_ARTICLE";
    public static final String TAG_VIDEO = "TAG_VIDEO";
    public static final String TAG_MICRO_BLOG = "TAG_MICRO_BLOG";
    public static final String TAG_VSKIT = "TAG_VSKIT";
    public static final String TAG_YOUTUBE_LIVE = "TAG_YOUTUBE_LIVE";
    public static final String TAG_REPLIESACTIVITY = "TAG_REPLIESACTIVITY";

    /**
     * Argument keys written by the newInstance factories and read back in onCreate; the two sides
     * must use the same constants.
     */
    public static final String KEY_POST_ID = "key_post_id";
    public static final String KEY_TO_REPLY_NAME = "to_reply_name";
    public static final String KEY_COMMENT_ID = "key_comment_id";
    public static final String KEY_TO_USER_ID = "to_user_id";
    public static final String KEY_TO_COMMENT_ID = "key_to_comment_id";


    /**
     * Hard cap on comment length: the LengthFilter applies it while typing and afterTextChanged
     * applies it again, and the red counter appears once the text passes 20 characters below it.
     */
    private static final int MAX_INPUT_TEXT_LEN = 1200;

    /**
     * Reply target read from arguments; any of these may be null, and send() leaves null or empty
     * ones out of the request.
     */
    private String postId;
    private String replyName;
    private String commentId;
    private String toUserId;
    private String toCommentId;

    /**
     * Views looked up in initView; they stay null until onCreateDialog has run.
     */
    private EmojiconEditText mCommentInput;
    private TextView mSendBtn;
    private ProgressBar mProgressBar;
    private EmojiSelectLayout mEmojiContainer;
    private SmoothInputLayout mSmoothInputLayout;
    private ImageView mEmojiAndKeyboard;
    private TextView mTipInfoTv;

    /**
     * Top-level comment: only postId is set, so the request carries just postId, text and product.
     */
    public static CommentInputDialogFragment newInstance(String postId) {
        CommentInputDialogFragment fragment = new CommentInputDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_POST_ID, postId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reply to a named comment; a non-empty replyName also becomes the input hint.
     */
    public static CommentInputDialogFragment newInstance(String postId, String replyName, String commentId) {
        CommentInputDialogFragment fragment = new CommentInputDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_POST_ID, postId);
        args.putString(KEY_TO_REPLY_NAME, replyName);
        args.putString(KEY_COMMENT_ID, commentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reply that also names the target user and comment, both forwarded as form fields when
     * non-empty.
     */
    public static CommentInputDialogFragment newInstance(String postId, String replyName, String commentId, String toUserId, String toCommentId) {
        CommentInputDialogFragment fragment = new CommentInputDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_POST_ID, postId);
        args.putString(KEY_TO_REPLY_NAME, replyName);
        args.putString(KEY_COMMENT_ID, commentId);
        args.putString(KEY_TO_USER_ID, toUserId);
        args.putString(KEY_TO_COMMENT_ID, toCommentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the same flags the base show() sets, but commits with commitAllowingStateLoss so
     * calling it after the activity saved its state does not throw IllegalStateException.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        mShownByMe = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without a factory; every id then stays
        // null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            postId = bundle.getString(KEY_POST_ID);
            replyName = bundle.getString(KEY_TO_REPLY_NAME);
            commentId = bundle.getString(KEY_COMMENT_ID);
            toUserId = bundle.getString(KEY_TO_USER_ID);
            toCommentId = bundle.getString(KEY_TO_COMMENT_ID);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        // Uses the hosting activity as context, so the fragment must already be attached here.
        Dialog dialog = new Dialog(context, R.style.check_reply_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getTag();
        dialog.setContentView(R.layout.dialog_fragment_comment_input);

        // Transparent, MATCH_PARENT in both directions and bottom gravity, so the layout's blank
        // area fills the screen above the input and can catch taps that close the dialog.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            android.view.WindowManager.LayoutParams WMLP = window.getAttributes();
            WMLP.gravity = Gravity.BOTTOM;
            WMLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
            WMLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(WMLP);
        }
        // Must follow setContentView, because initView finds every view inside that layout.
        initView(dialog);

        return dialog;
    }

    private void initView(Dialog dialog) {
        mProgressBar = dialog.findViewById(com.facebook.R.id.progress_bar);
        // Tints the spinner white; below API 21 through DrawableCompat wrap, setTint and unwrap,
        // otherwise with an SRC_IN colour filter, which paints white wherever the drawable is
        // opaque.
        if (Build.VERSION.SDK_INT < 21) {
            Drawable progressDrawable = DrawableCompat.wrap(mProgressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(progressDrawable, Color.WHITE);
            mProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(progressDrawable));
        } else {
            mProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        // A tap on the empty area goes to onClick, which hides the keyboard and dismisses.
        dialog.findViewById(R.id.v_blank_area).setOnClickListener(this);
        mSmoothInputLayout = dialog.findViewById(R.id.sil_add_comment_container);
        // The layout keeps this activity reference until onDetach clears it.
        mSmoothInputLayout.setActivity(getActivity());
        mSmoothInputLayout.setOnVisibilityChangeListener(this);
        mCommentInput = dialog.findViewById(R.id.input_comment);
        // Input past 1200 characters is rejected as it is typed or pasted.
        mCommentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_TEXT_LEN)});
        mCommentInput.addTextChangedListener(this);
        mEmojiContainer = dialog.findViewById(R.id.emoji_container);
        // Each emoji cell reports clicks here; onClick's last branch tells inserts from deletes by
        // view type.
        mEmojiContainer.setEmojiClickListener(this);
        mEmojiAndKeyboard = dialog.findViewById(R.id.icon_emoji);
        mEmojiAndKeyboard.setOnClickListener(this);
        mTipInfoTv = dialog.findViewById(R.id.input_count);


        mSendBtn = dialog.findViewById(R.id.send_btn);
        mSendBtn.setOnClickListener(this);
        // Below API 21 the emoji toggle is hidden and disabled, so only the keyboard is available
        // and it is opened at once.
        if (Build.VERSION.SDK_INT < 21) {
            mEmojiAndKeyboard.setVisibility(View.GONE);
            mEmojiAndKeyboard.setEnabled(false);
            KeyboardUtils.showKeyboard(mCommentInput);
        } else {
            mEmojiAndKeyboard.setVisibility(View.VISIBLE);
        }
        // The hint is set only for replies that name someone; otherwise the layout's own hint
        // stays.
        if (!TextUtils.isEmpty(replyName)) {
            String hint = getString(R.string.reply_to_prefix, replyName);
            mCommentInput.setHint(hint);
        }
        // Opens the keyboard as soon as the dialog is built.
        mSmoothInputLayout.showInput();
    }

    /**
     * While loading, the button is emptied so the spinner shows in its place and disabled so a
     * second tap cannot send twice; onBackPressed also checks the spinner.
     */
    private void showLoading(boolean isLoading) {
        if (isLoading) {
            mProgressBar.setVisibility(View.VISIBLE);
            mSendBtn.setText("");
            mSendBtn.setEnabled(false);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mSendBtn.setText(R.string.send);
            mSendBtn.setEnabled(true);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference handed to the layout in initView.
        mSmoothInputLayout.setActivity(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard when the fragment pauses, so it does not stay up over whatever
        // comes next.
        KeyboardUtils.hideKeyboard(mCommentInput);
    }

    private void sentComment() {
        // Login runs first; only a non-null account leads to send(), so a cancelled or failed
        // login does nothing.
        AccountHelper.getInstance().login(getActivity(), new LoginResultListener() {
            @Override
            public void onLoginResult(@Nullable Account account, boolean newAccount) {
                if (account != null) {
                    send(account);
                }
            }
        });
    }

    /**
     * Each check returns before any request: a detached fragment or missing account ends silently,
     * while empty text or no network shows a toast.
     */
    private void send(Account account) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (account == null) {
            return;
        }
        Editable text = mCommentInput.getText();
        if (text == null) {
            return;
        }
        // Trimming means input of only spaces or newlines counts as empty and is refused.
        String content = text.toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.empty_comment));
            return;
        }
        if (!Tools.isNetworkAvailable(context)) {
            showToast(getString(R.string.network_error_hint));
            return;
        }

        // Text goes out as Base64 with DEFAULT flags, which wrap lines and end in a newline; for
        // example "hi" becomes "aGk=" plus a newline.
        String base64 = new String(Base64.encode(content.getBytes(), Base64.DEFAULT));
        // Fields built by safePutKeyValue skip empty ids; for newInstance(postId) the map holds
        // only postId, text and product.
        Map<String, String> options = new HashMap<>();
        safePutKeyValue(options, "postId", postId);
        safePutKeyValue(options, "commentId", commentId);
        safePutKeyValue(options, "toUserId", toUserId);
        safePutKeyValue(options, "toCommentId", toCommentId);
        safePutKeyValue(options, "text", base64);
        options.put("product", "3");
        // onSubscribe turns the spinner on and onComplete or onError turns it off, so every path
        // through the request restores the send button.
        ApiFactory.createService(ApiService.class).replyPosts(options)
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<ReplyMatchPostsResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading(true);
                    }

                    @Override
                    public void onNext(ReplyMatchPostsResponse replyPostResponse) {
                        // A null response or a detached fragment ends here without a toast; the
                        // spinner is still cleared in onComplete.
                        if (replyPostResponse == null) {
                            return;
                        }
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }

                        // The server's result code picks the outcome: 100 is treated as success,
                        // 203 and 204 show the failure text with the code appended, as in
                        // "…(203)", and any other code shows the server's resultDesc, or the
                        // failure text when that is empty.
                        switch (replyPostResponse.result) {
                            case 100:
                                showToast(App.instance.getString(R.string.succeed_sent));
                                // Subscribers on RxBus get the post id so they can reload its
                                // comments; the dialog then closes even if state was already
                                // saved.
                                TextHolder textHolder = new TextHolder();
                                textHolder.text = postId;
                                RxBus.SingletonHolder.getInstance().post(textHolder);
                                KeyboardUtils.hideKeyboard(mCommentInput);
                                dismissAllowingStateLoss();
                                break;
                            case 203:
                            case 204:
                                showToast(context.getString(R.string.failed_send) + "(" + replyPostResponse.result + ")");
                                break;
                            default:
                                String desc = TextUtils.isEmpty(replyPostResponse.resultDesc) ? context.getString(R.string.failed_send) : replyPostResponse.resultDesc;
                                showToast(desc);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the spinner before the toast, and the toast appears only while the
                        // fragment is still attached.
                        showLoading(false);
                        Context context = getContext();
                        if (context != null) {
                            showToast(context.getString(R.string.failed_send));
                        }
                    }

                    @Override
                    public void onComplete() {
                        showLoading(false);
                    }
                });
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so neither reaches the map.
     */
    private void safePutKeyValue(Map<String, String> options, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        options.put(key, value);
    }


    @SuppressLint("ShowToast")
    private void showToast(String message) {
        // Uses the fragment's current context; callers in this class check that it is non-null
        // first.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Meant to be called by the host on back press: ignored while a send is running, otherwise it
     * closes the emoji panel and keyboard but leaves the dialog open.
     */
    public void onBackPressed() {
        if (mProgressBar.isShown()) {
            return;
        }
        mEmojiContainer.setVisibility(View.GONE);
        mEmojiAndKeyboard.setSelected(false);
        KeyboardUtils.hideKeyboard(mCommentInput);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shows a counter once the length passes 1180: 1185 characters shows "1185/1200" with 1185 in
     * red, and 1180 or fewer clears it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mCommentInput == null || s == null) {
            return;
        }
        int pos = s.toString().length();
        int len = 1200 - 20;
        if (pos > len) {
            SpannableBuilder builder = new SpannableBuilder();
            String rCount = String.valueOf(pos);
            if (!TextUtils.isEmpty(rCount)) {
                int spanStart = builder.length();
                builder.append(rCount);
                builder.setSpan(new ForegroundColorSpan(Color.RED), spanStart, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            builder.append("/" + MAX_INPUT_TEXT_LEN);
            mTipInfoTv.setText(builder);
        } else {
            mTipInfoTv.setText("");
        }

        // Cuts text longer than 1200 back to 1200 and puts the cursor at the end; setText calls
        // this method again, and with exactly 1200 characters it does not cut again, so it stops.
        if (s.toString().length() > MAX_INPUT_TEXT_LEN) {
            mCommentInput.setText(s.toString().substring(0, MAX_INPUT_TEXT_LEN));
            mCommentInput.setSelection(MAX_INPUT_TEXT_LEN);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click from a view other than the emoji toggle, the send button or the blank area is
        // treated as an emoji cell.
        int viewID = v.getId();
        if (viewID == R.id.icon_emoji) {
            // The toggle's selected state shows which mode is active: selected returns to the
            // keyboard, unselected opens the emoji panel.
            if (mEmojiAndKeyboard.isSelected()) {
                mEmojiAndKeyboard.setSelected(false);
                showInput();
            } else {
                mEmojiAndKeyboard.setSelected(true);
                showEmoji();
            }
        } else if (viewID == R.id.send_btn) {
            sentComment();
        } else if (viewID == R.id.v_blank_area) {
            KeyboardUtils.hideKeyboard(mCommentInput);
            dismissAllowingStateLoss();
        } else {
            // Emoji text goes in at the cursor; a cursor that is unset or at the end appends
            // instead, so "ab" with the cursor at 2 becomes "ab" plus the emoji.
            int start = mCommentInput.getSelectionStart();
            Editable editable = mCommentInput.getEditableText();
            if (v instanceof TextView) {
                TextView emojiView = (TextView) v;
                if (start < 0 || start >= editable.length()) {
                    editable.append(emojiView.getText());
                } else {
                    editable.insert(start, emojiView.getText());
                }
            } else if (v instanceof ImageView) {
                // An image cell acts as backspace: a delete key-down removes one character before
                // the cursor, as the soft keyboard would.
                mCommentInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        }
    }

    /**
     * Opens the emoji panel: with the keyboard open it sets the layout's pending flag and hides
     * the keyboard so the panel can take its place after it closes; otherwise it shows the panel
     * at once and notifies the listener, which is this fragment.
     */
    private void showEmoji() {
        mEmojiContainer.setVisibility(View.VISIBLE);
        if (mSmoothInputLayout.mKeyboardOpen) {
            // Hide the keyboard first; the emoji panel is shown once it has closed
            mSmoothInputLayout.mShowSecondaryPending = true;
            KeyboardUtils.hideKeyboard(mSmoothInputLayout.mInputView);
        } else if (mSmoothInputLayout.mSecondaryView != null && mSmoothInputLayout.mSecondaryView.getVisibility() == View.GONE) {
            mSmoothInputLayout.prepareSecondaryView();
            mSmoothInputLayout.mSecondaryView.setVisibility(View.VISIBLE);
            if (mSmoothInputLayout.mOnVisibilityChangeListener != null) {
                mSmoothInputLayout.mOnVisibilityChangeListener.onVisibilityChange(View.VISIBLE);
            }
        }
        // Focus goes back to the input so the cursor stays where emoji are inserted.
        if (mSmoothInputLayout.mInputView != null) {
            mSmoothInputLayout.mInputView.requestFocus();
            mSmoothInputLayout.mInputView.requestFocusFromTouch();
        }
    }

    private void showInput() {
        // Hands the switch back to the keyboard over to the layout.
        mSmoothInputLayout.showInput();
    }

    /**
     * Called when the visibility of target view changed
     */
    @Override
    public void onVisibilityChange(int visibility) {
        // Keeps the toggle's selected state equal to the panel's visibility, so the next tap in
        // onClick takes the opposite branch.
        mEmojiAndKeyboard.setSelected(visibility == View.VISIBLE);
    }

}
