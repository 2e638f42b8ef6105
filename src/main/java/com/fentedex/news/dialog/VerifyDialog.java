/*
 * Builds a dialog that cannot be cancelled, which first asks for a nickname and then shows a
 * verification result in the same view. On submit it checks the input and the network, shows a
 * spinner on the submit button, and asks the API for the participation status; the status code
 * that comes back picks the panel to show. Mode 2 is the input panel, 1 is the success panel, and
 * any other value is a failure panel whose text depends on whether the value is 4.
 */
package com.fentedex.news.dialog;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ParticipateInfo;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.KeyboardUtils;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.widget.ClearEditText;
import com.transsnet.news.more.common.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class VerifyDialog implements View.OnClickListener, TextView.OnEditorActionListener {
    private final Activity activity;
    private TextView nickDesc;
    private final int dialogMode;
    private ImageView resultIcon;
    public ClearEditText inputEdit;
    private TextView submitButton;
    private View verifyContainer;
    private TextView resultTitle;
    public AlertDialog dialog;
    public View rootView;

    private View inputContainer;
    private ProgressBar progressBar;

    /**
     * The mode goes to showResult only at the end, after every view it touches has been looked up.
     */
    public VerifyDialog(MainActivity mainActivity, int dialogMode) {
        this.activity = mainActivity;
        this.dialogMode = dialogMode;
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.verify_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
        this.rootView.findViewById(R.id.cancel).setOnClickListener(this);
        this.progressBar = (ProgressBar) this.rootView.findViewById(com.facebook.R.id.progress_bar);
        // -1 as an ARGB int is 0xFFFFFFFF, so the spinner is tinted opaque white.
        this.progressBar.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
        this.submitButton = (TextView) this.rootView.findViewById(R.id.submit);
        this.submitButton.setOnClickListener(this);
        this.inputEdit = (ClearEditText) this.rootView.findViewById(R.id.verify_edit);
        this.inputEdit.setOnClickListener(this);
        this.inputEdit.setOnEditorActionListener(this);
        inputEdit.setText("");
        // Only input mode takes focus and opens the keyboard; the result modes hide it again in
        // showResult.
        if (this.dialogMode == 2) {
            this.inputEdit.requestFocus();
            KeyboardUtils.showKeyboard(this.inputEdit);
        }
        this.nickDesc = (TextView) this.rootView.findViewById(R.id.verify_desc);
        this.inputContainer = this.rootView.findViewById(R.id.input_container);
        this.verifyContainer = this.rootView.findViewById(R.id.verify_container);
        this.resultTitle = (TextView) this.rootView.findViewById(R.id.result_title);
        this.resultIcon = (ImageView) this.rootView.findViewById(com.facebook.R.id.icon);
        this.rootView.findViewById(R.id.ok_btn).setOnClickListener(this);
        this.dialog = dialogBuilder.create();
        Window window = this.dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.shape_nick_dialog__bg));
        }
        // Back presses and outside taps are ignored, so the cancel and OK buttons handled in
        // onClick are what close it.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        showResult(this.dialogMode);
    }

    /**
     * While a request runs, the label is cleared so the spinner shows in its place; false puts the
     * submit label back.
     */
    private void showLoading(boolean loading) {
        //noinspection PointlessBooleanExpression
        if (loading == true) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.submitButton.setText("");
            return;
        }
        this.progressBar.setVisibility(View.GONE);
        this.submitButton.setText(R.string.submit);
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // Cancel and OK both hide the keyboard and dismiss, unless the activity is already
        // finishing.
        if (id == R.id.cancel || id == R.id.ok_btn) {
            if (!this.activity.isFinishing()) {
                KeyboardUtils.hideKeyboard(this.inputEdit);
                this.dialog.dismiss();
            }
        } else if (id == R.id.submit) {
            this.submit();
        }
    }

    /**
     * Example: result 4 gives the failure icon with the has_claimed text, while 3 or 0 give the
     * failure icon with expect_new_activity; any value other than 2 also drops focus and hides the
     * keyboard.
     */
    private void showResult(int result) {
        if (result == 2) {
            this.inputContainer.setVisibility(View.VISIBLE);
            this.verifyContainer.setVisibility(View.GONE);
            this.showLoading(false);
            return;
        }
        this.inputEdit.clearFocus();
        KeyboardUtils.hideKeyboard(this.inputEdit);
        this.inputContainer.setVisibility(View.GONE);
        this.verifyContainer.setVisibility(View.VISIBLE);
        if (result == 1) {
            this.resultIcon.setImageResource(R.drawable.success);
            this.resultTitle.setText(this.activity.getString(R.string.verified));
            this.nickDesc.setText(this.activity.getString(R.string.hit_your_phone));
        } else {
            this.resultIcon.setImageResource(R.drawable.failed);
            this.resultTitle.setText(this.activity.getString(R.string.verify_failed));
            this.nickDesc.setText(result == 4 ? R.string.has_claimed : R.string.expect_new_activity);
        }
    }

    private void submit() {
        KeyboardUtils.hideKeyboard(this.inputEdit);
        String nick = inputEdit.getText().toString();
        // An empty nickname goes straight to the failure panel through code 3 and sends no
        // request; with no network, only a toast appears and the input panel stays.
        if (TextUtils.isEmpty(nick)) {
            showResult(3);
        } else if (!NetworkUtils.isNetworkConnected(this.activity)) {
            Toast.makeText(this.activity, R.string.network_error, Toast.LENGTH_SHORT).show();
        } else {
            this.showLoading(true);
            // The nickname is sent with the fixed string "1"; the transformer runs the call off
            // the main thread and delivers the callbacks back on it.
            ApiFactory.createService(ApiService.class).getParticipateStatus(nick, "1").compose(IoMainTransformer.INSTANCE).subscribe(new Observer() {
                @Override
                public final void onSubscribe(Disposable disposable) {
                }

                // On failure the input panel stays, the submit label returns, a toast is shown and
                // the keyboard reopens so the user can try again.
                @Override
                public final void onError(Throwable e) {
                    VerifyDialog.this.showLoading(false);
                    Toast.makeText(VerifyDialog.this.activity, VerifyDialog.this.activity.getString(R.string.withdraw_error3), Toast.LENGTH_SHORT).show();
                    KeyboardUtils.showKeyboard(VerifyDialog.this.inputEdit);
                }

                @Override
                public final void onComplete() {
                }

                @Override
                public final void onNext(Object o) {
                    ParticipateInfo data;
                    BaseResponse<ParticipateInfo> response = (BaseResponse<ParticipateInfo>) o;
                    // Only bizCode 10000 with a non-null payload counts as success, and its status
                    // drives showResult; for example, status 1 shows the verified panel. Any other
                    // response goes through onError with no throwable.
                    if (response.bizCode == 10000 && response.data != null) {
                        data = response.data;
                        VerifyDialog.this.showResult(data.status);
                        return;
                    }
                    this.onError(null);
                }
            });
        }
    }

    /**
     * The keyboard's done action submits just as the button does and consumes the event; other
     * actions are left to default handling.
     */
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.submit();
            KeyboardUtils.hideKeyboard(this.inputEdit);
            return true;
        }
        return false;
    }
}
