/*
 * Screen where a signed-in user types their current password before changing it, with a
 * forgot-password route that asks the server for a reset code by SMS or email. Next or the
 * keyboard's Done action runs tryVerifyOldPassword, then verifyOldPassword; a success code with
 * data passes the server token to ChangePasswordFragment. Forgot password runs tryResetPassword,
 * which routes by business code to VerifySmsFragment, SendSmsFragment, a frozen-account dialog or
 * a toast. mPending holds the code request and mPending2 the password check, and starting either
 * request cancels the other one.
 */
package com.fentedex.news.auth.account;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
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
import com.fentedex.news.util2.UriUtils;
import com.fentedex.news.widget.PasswordEditText;
import com.fentedex.news.widget.ProgressButtonNew;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterOldPasswordFragment extends NewsBaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Argument key read in onCreateView to start in email mode; it is also passed on to
     * VerifySmsFragment.
     */
    public static final String KEY_IS_EMAIL = "is_email";

    private View mBackButton;
    private PasswordEditText mPasswordEditText;
    private ProgressButtonNew mButton;
    private ProgressButtonNew mForgetPasswordButton;
    private ApiService mApiService;
    private String mMobile;

    /**
     * In-flight reset-code request; while non-null, further forgot-password taps are ignored.
     */
    private Call<BaseResponse<JsonObject>> mPending;
    /**
     * In-flight old-password check; cancelled when a reset-code request starts.
     */
    private Call<BaseResponse<JsonObject>> mPending2;
    private boolean mIsEmail;

    /**
     * The service and the account identifier are fixed when the fragment is constructed, so
     * mMobile holds whatever AccountHelper's lastAccount held at that moment.
     */
    public EnterOldPasswordFragment() {
        mApiService = ApiFactory.createService(ApiService.class);
        mMobile = AccountHelper.getInstance().lastAccount;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_old_passwd, container, false);

        // Email mode is only decided when arguments exist. It is switched on by the argument or by
        // a current account name that passes UriUtils.isValidEmail. Example: argument false plus a
        // valid-email account name gives true.
        if (getArguments() != null) {
            mIsEmail = getArguments().getBoolean(KEY_IS_EMAIL, false);

            Account account = AccountHelper.getInstance().getAccount();
            if (account != null && account.name != null) {
                mIsEmail = mIsEmail || UriUtils.isValidEmail(account.name);
            }
        }

        mBackButton = view.findViewById(R.id.back);
        View close = view.findViewById(R.id.close);
        close.setOnClickListener(this);

        mForgetPasswordButton = (ProgressButtonNew) view.findViewById(R.id.forgot_password);
        mForgetPasswordButton.setOnClickListener(this);
        mForgetPasswordButton.setLoadingText(null);
        mForgetPasswordButton.setBackgroundColor(Color.TRANSPARENT);
        // The button background is transparent, so the spinner is tinted the same blue as the text
        // to stay visible.
        mForgetPasswordButton.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.blue1), PorterDuff.Mode.SRC_IN);
        mForgetPasswordButton.setText(R.string.forgot_password);
        mForgetPasswordButton.textView.setTextSize(16);
        mForgetPasswordButton.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue1));

        // Taps on the root view go to onClick; if its id is fragment_root, the keyboard is hidden.
        view.setOnClickListener(this);

        mButton = (ProgressButtonNew) view.findViewById(R.id.log_in);
        // Stays disabled until onTextChanged sees non-empty input.
        mButton.setEnabled(false);
        mButton.setText(R.string.next);
        mButton.setLoadingText("");
        mButton.setOnClickListener(this);

        mPasswordEditText = (PasswordEditText) view.findViewById(R.id.password_edit_text);
        mPasswordEditText.setErrorView((TextView) view.findViewById(R.id.error));
        mPasswordEditText.setOnEditorActionListener(this);
        mPasswordEditText.setHint(R.string.old_password);
        KeyboardUtils.showKeyboard(mPasswordEditText);
        mPasswordEditText.addTextWatcher(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back button is wired here, after onCreateView has assigned mBackButton.
        mBackButton.setOnClickListener(this);
        mBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping outside the inputs only dismisses the keyboard.
            case R.id.fragment_root: {
                KeyboardUtils.hideKeyboard(mPasswordEditText);
                break;
            }
            case R.id.back: {
                getActivity().onBackPressed();
                KeyboardUtils.hideKeyboard(mPasswordEditText);
                break;
            }
            case R.id.close: {
                getActivity().finish();
                KeyboardUtils.hideKeyboard(mPasswordEditText);
                break;
            }
            // log_in is the Next button; the input is sent even if it is empty, and
            // tryVerifyOldPassword rejects that case.
            case R.id.log_in: {
                CharSequence password = mPasswordEditText.getText();
                tryVerifyOldPassword(password.toString());
                KeyboardUtils.hideKeyboard(mPasswordEditText);
                break;
            }
            case R.id.forgot_password: {
                tryResetPassword();
                break;
            }
        }
    }

    private void tryResetPassword() {
        // Starting the forgot flow aborts any running password check and clears the Next button's
        // spinner.
        if (mPending2 != null) {
            mPending2.cancel();
            mPending2 = null;
            mButton.setLoading(false);
        }

        // A code request is already running, so this tap is dropped instead of sending a second
        // code.
        if (mPending != null) {
            return;
        }

        // When offline, alertError(null) picks the no-connectivity message.
        if (!NetworkMonitor2.getInstance().connected) {
            alertError(null);
            return;
        }

        mForgetPasswordButton.setLoading(true);
        // mIsEmail only chooses the channel. Both calls send mMobile with the PASSWORD_RESET
        // purpose.
        mPending = mIsEmail ? mApiService.requestEmailCode(mMobile, "PASSWORD_RESET", null) : mApiService.requestSmsCode(mMobile, "PASSWORD_RESET", null);
        mPending.enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public final void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                // Cleared before the lifecycle check, so a later tap can retry even when this
                // response is discarded.
                mPending = null;
                Activity activity = getActivity();
                // Results are dropped if the fragment is gone or the call was cancelled by
                // verifyOldPassword, which already reset this spinner.
                if (activity == null || activity.isFinishing() || isDetached() || call.isCanceled()) {
                    return;
                }

                mForgetPasswordButton.setLoading(false);

                BaseResponse responseData = response.body();
                if (response.isSuccessful() && responseData != null) {
                    switch (responseData.bizCode) {
                        // code sent
                        case 10000: {
                            // Code sent: the token and the remaining send count from the data
                            // object go to the verification screen.
                            goVerifySms(mMobile, JsonUtils.getString((JsonObject) responseData.data, "token"), JsonUtils.getInt((JsonObject) responseData.data, "remainMsgNum"), null);
                            break;
                        }
                        // account frozen
                        case 11602: {
                            accountFrozen(mMobile, responseData.message);
                            break;
                        }
                        // sending limit reached
                        case 11705: {
                            // Over the limit: no token and a count of -1, with the server message
                            // shown there as the over-limit text.
                            goVerifySms(mMobile, null, -1, responseData.message);
                            break;
                        }
                        // the user has to send an SMS himself
                        case 11703: {
                            // The server wants the user to send an SMS: the token, target number
                            // and message text come from the data object.
                            goSendSms(mMobile, JsonUtils.getString((JsonObject) responseData.data, "token"),
                                    JsonUtils.getString((JsonObject) responseData.data, "smsNumber"),
                                    JsonUtils.getString((JsonObject) responseData.data, "msgContent"));
                            break;
                        }
                        default: {
                            ToastUtils.showToast(responseData.message);
                            break;
                        }
                    }
                } else {
                    // A non-2xx status or an empty body gives the generic dialog, worded by the
                    // current connectivity.
                    alertError(null);
                }
            }

            @Override
            public final void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                mPending = null;
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached() || call.isCanceled()) {
                    return;
                }
                mForgetPasswordButton.setLoading(false);

                alertError(null);
            }
        });
    }

    /**
     * Shows the server's message in a dialog that touches outside cannot dismiss.
     */
    private void accountFrozen(String mobile, String message) {
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.account_frozen)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Keys must match what VerifySmsFragment reads; isResetPassword marks the reset flow. The
     * replace targets the activity content root with a back stack entry, so back returns here. The
     * commit allows state loss because it runs from a network callback that may arrive after state
     * is saved.
     */
    private void goVerifySms(String mobile, String token, int remainCount, String overLimitMessage) {
        Fragment fragment = new VerifySmsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("token", token);
        bundle.putInt("remainingSmsCount", remainCount);
        bundle.putString("over_limit", overLimitMessage);
        bundle.putBoolean("isResetPassword", true);
        bundle.putBoolean(KEY_IS_EMAIL, mIsEmail);
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Same transition as goVerifySms, but KEY_IS_EMAIL is not put in these arguments.
     */
    private void goSendSms(String mobile, String token, String targetNumber, String message) {
        Fragment fragment = new SendSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("token", token);
        bundle.putString("targetNumber", targetNumber);
        bundle.putString("message", message);
        bundle.putBoolean("isResetPassword", true);
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }



    private void tryVerifyOldPassword(String oldPassword) {
        // Empty input shows an inline error and sends nothing.
        if (TextUtils.isEmpty(oldPassword)) {
            mPasswordEditText.setError(getString(R.string.password_hint7));
            return;
        }
        if (NetworkMonitor2.getInstance().connected) {
            // The spinner is cleared again in verifyOldPassword's callbacks.
            mButton.setLoading(true);
            verifyOldPassword(oldPassword);
            return;
        }
        alertError(null);
    }

    private void verifyOldPassword(String oldPassword) {
        // Cancels a running code request and clears the forgot button's spinner.
        if (mPending != null) {
            mPending.cancel();
            mPending = null;
            mForgetPasswordButton.setLoading(false);
        }
        // The password goes to the server through PasswordEncoder.encode, not as typed.
        mPending2 = ApiFactory.createService(ApiService.class).checkOldPassword(PasswordEncoder.encode(oldPassword));
        mPending2.enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public final void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                Activity activity = getActivity();
                // Unlike the reset callbacks, mPending2 is cleared only after this check, so a
                // discarded response leaves it set.
                if (activity == null || activity.isFinishing() || isDetached() || call.isCanceled()) {
                    return;
                }
                mPending2 = null;

                BaseResponse responseData = response.body();
                if (response.isSuccessful() && responseData != null) {
                    // Any business code other than 10000 shows the server's message as an inline
                    // error under the field.
                    if (responseData.bizCode != 10000) {
                        mPasswordEditText.setError(responseData.message);
                        mButton.setLoading(false);
                    } else {
                        // With success, the data object's token is what lets
                        // ChangePasswordFragment set the new password.
                        if (responseData.data != null) {
                            mButton.setLoading(false);
                            String token = JsonUtils.getString((JsonObject) responseData.data, "token");
                            goResetPassword(token);
                        }
                    }
                } else {
                    // A non-2xx status or an empty body gives a fixed toast, not a dialog.
                    mButton.setLoading(false);
                    ToastUtils.showToast("error");
                }
            }

            @Override
            public final void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached() || call.isCanceled()) {
                    return;
                }
                mPending2 = null;
                mButton.setLoading(false);
                ToastUtils.showToast("error");
            }
        });
    }

    /**
     * ChangePasswordFragment receives only the token from checkOldPassword, with the same slide
     * animations and back stack entry as the other screens.
     */
    private void goResetPassword(String token) {
        Fragment fragment = new ChangePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done action does the same as the Next button; returning true consumes the event,
        // while other actions return false.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            CharSequence password = mPasswordEditText.getText();
            tryVerifyOldPassword(password.toString());
            KeyboardUtils.hideKeyboard(mPasswordEditText);
            return true;
        }
        return false;
    }

    /**
     * A non-empty message is shown as given. Null or empty gets a text chosen by a fresh
     * NetworkUtils check: connected gives R.string.wrong, otherwise R.string.no_connectivity. Each
     * caller here passes null.
     */
    private void alertError(String message) {
        String error = message;
        boolean isNetworkConnected = false;
        if (TextUtils.isEmpty(error)) {
            if (NetworkUtils.isNetworkConnected(App.instance)) {
                isNetworkConnected = true;
            }
            error = getString(isNetworkConnected ? R.string.wrong : R.string.no_connectivity);
        }
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(error)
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
        // While a request is loading, the enabled state is left alone so typing cannot re-enable
        // Next mid-request. Any edit clears the inline error.
        if (!mButton.loading) {
            mButton.setEnabled(!TextUtils.isEmpty(s));
        }
        mPasswordEditText.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
