/*
 * Collects a new password, checks its length on the device, and sends it together with the reset
 * token from the fragment arguments to the reset endpoint. On success it stores the returned
 * session and closes the activity. Input reaches the request from either the confirm button or the
 * keyboard's Done action, through tryValidatePassword, then checkConnectivity, then resetPassword,
 * whose asynchronous callback drives the rest of the UI. onTextChanged and the network callbacks
 * both change the button's enabled and loading state. The fragment must be given arguments that
 * hold the mobile and token keys.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.auth.AuthActivity;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.JsonUtils;
import com.fentedex.news.util2.KeyboardUtils;
import com.fentedex.news.util2.NetworkMonitor2;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.PasswordEncoder;
import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.widget.PasswordEditText;
import com.fentedex.news.widget.ProgressButtonNew;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordFragment extends NewsBaseFragment implements
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Argument key for the phone number. It is read once in onCreateView and passed to
     * saveAccountSession after a successful reset.
     */
    public static final String KEY_MOBILE = "mobile";
    /**
     * Argument key for the reset token. It is read from the arguments each time the user submits
     * and is not kept in a field.
     */
    public static final String KEY_TOKEN = "token";

    private ProgressButtonNew mButton;
    private PasswordEditText mPasswordEditText;
    /**
     * Declared but not read or assigned by any method here; validation uses only length checks.
     */
    private Pattern mPasswordCheck1, mPasswordCheck2;
    private String mMobile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset_password, container, false);
        v.findViewById(R.id.close).setOnClickListener(this);
        mButton = v.findViewById(R.id.reset);
        // Starts disabled; onTextChanged enables the button once the field holds any text.
        mButton.setEnabled(false);
        mButton.setText(R.string.confirm);
        mButton.setLoadingText("");
        mButton.setOnClickListener(this);
        v.findViewById(R.id.back).setOnClickListener(this);
        // Lets taps on the root view reach onClick, where the fragment_root case hides the
        // keyboard.
        v.setOnClickListener(this);
        mPasswordEditText = v.findViewById(R.id.password_edit_text);
        mPasswordEditText.setErrorView(v.findViewById(R.id.error));
        mPasswordEditText.setOnEditorActionListener(this);
        mPasswordEditText.addTextWatcher(this);
        mPasswordEditText.setHint(com.transsnet.news.more.common.R.string.new_password);
        mPasswordEditText.requestFocus();
        KeyboardUtils.showKeyboard(mPasswordEditText);
        Bundle args = getArguments();
        // The arguments bundle must be set before the view is created, or this dereference throws.
        mMobile = args.getString(KEY_MOBILE);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Close ends the whole activity, while back below pops only one step.
                getActivity().finish();
                break;
            case R.id.fragment_root:
                KeyboardUtils.hideKeyboard(v);
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.reset:
                // Same submit path as the Done action in onEditorAction.
                tryValidatePassword(mPasswordEditText.getText().toString());
                break;
        }
    }

    /**
     * Accepts only lengths 6 to 16 inclusive. Empty input is rejected with no message; "abc" (3
     * chars) shows password_error, a 17-character string shows password_error2, and "abcdef"
     * passes.
     */
    private boolean validatePassword(String pw) {
        if (pw.length() == 0) {
            return false;
        }
        if (pw.length() < 6) {
            mPasswordEditText.setError(getString(R.string.password_error));
            return false;
        }
        if (pw.length() > 16) {
            mPasswordEditText.setError(getString(R.string.password_error2));
            return false;
        }
        return true;
    }

    private void resetPassword(String token, String password) {
        final ApiService apiService = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<JsonObject>> call = apiService.resetPassword(token,
                PasswordEncoder.encode(password));
        call.enqueue(new Callback<BaseResponse<JsonObject>>() {

            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                Activity activity = getActivity();
                // The reply can arrive after the user has left, so UI work is skipped when the
                // fragment is detached or the activity is finishing.
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }
                // Loading ends before the result is examined, so every branch below leaves the
                // button usable again.
                mButton.setLoading(false);
                BaseResponse<JsonObject> res = response.body();
                // An HTTP error status and a missing body are handled like a network failure.
                if (!response.isSuccessful() || res == null) {
                    alertError();
                    return;
                }
                switch (res.bizCode) {
                    case 10000: // success
                        if (res.data == null) {
                            alertError();
                            return;
                        }
                        String accessToken = JsonUtils.getString(res.data, "accessToken");
                        String refreshToken = JsonUtils.getString(res.data, "refreshToken");
                        String newUserId = JsonUtils.getString(res.data, "userId");
                        // All three values are required; if any is empty, nothing is saved and the
                        // generic error is shown.
                        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)
                                || TextUtils.isEmpty(newUserId)) {
                            alertError();
                        } else {
                            // Casts the host to AuthActivity, so this fragment must run inside
                            // one.
                            AccountHelper.getInstance().saveAccountSession((AuthActivity) getActivity(), mMobile, accessToken, refreshToken, newUserId);
                            ToastUtils.showToast(getContext().getString(R.string.reset_password_done));
                            getActivity().finish();
                        }
                        break;
                    case 11810: // token expired
                        // Dismissing this dialog, with OK or otherwise, goes back one step in the
                        // activity.
                        Dialog dialog = new AlertDialog.Builder(getContext())
                                .setMessage(R.string.token_expired)
                                .setPositiveButton(R.string.ok, null)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        getActivity().onBackPressed();
                                    }
                                })
                                .create();
                        // Touches outside the dialog do not close it, so the user has to
                        // acknowledge it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        break;
                    default:
                        // Any other code shows the server's own message text.
                        ToastUtils.showToast(res.message);
                        break;
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }
                mButton.setLoading(false);
                // A transport failure shows the same dialog as a bad response.
                alertError();
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done is consumed; returning false for other actions leaves them to the default
        // handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                tryValidatePassword(mPasswordEditText.getText().toString());
                return true;
            default:
                return false;
        }
    }

    private void tryValidatePassword(String password) {
        if (!validatePassword(password)) {
            return;
        }
        Bundle args = getArguments();
        String token = args.getString(KEY_TOKEN);
        checkConnectivity(token, password);
    }

    private void checkConnectivity(String token, String password) {
        // Uses the connectivity flag cached by NetworkMonitor2. Loading is set before the request
        // starts, which also stops onTextChanged from toggling the button while the request is in
        // flight.
        if (NetworkMonitor2.getInstance().connected) {
            mButton.setLoading(true);
            resetPassword(token, password);
        } else {
            alertError();
        }
    }

    /**
     * The message is chosen by a fresh NetworkUtils check, so the same dialog reads as a generic
     * error when online and as no connectivity when offline.
     */
    private void alertError() {
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(NetworkUtils.isNetworkConnected(App.instance) ? R.string.wrong : R.string.no_connectivity)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While a request is loading, typing leaves the button's state alone; otherwise the button
        // is enabled exactly when the field is non-empty.
        if (!mButton.loading) {
            mButton.setEnabled(!TextUtils.isEmpty(s));
        }
        // Any length error shown is cleared as soon as the text changes.
        mPasswordEditText.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
