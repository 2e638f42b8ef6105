/*
 * Runs the first step of a password reset, where the user enters a phone number or an email
 * address and the server is asked to send a reset code. onCreateView reads the arguments to pick
 * email or mobile mode, shows the matching input and wires the Next button. Each text change goes
 * through refresh, which enables or disables the button. A Next tap runs goNext, then
 * checkConnectivity, then checkMobileStatus, whose bizCode result either opens VerifySmsFragment
 * or SendSmsFragment, or marks the field, or shows a dialog or toast. mPending holds the request
 * in flight, and while it is non-null checkMobileStatus starts no other request.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.JsonUtils;
import com.fentedex.news.util2.KeyboardUtils;
import com.fentedex.news.util2.NetworkMonitor2;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.util2.UriUtils;
import com.fentedex.news.widget.ClearEditText;
import com.fentedex.news.widget.ProgressButtonNew;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindAccountFragment extends NewsBaseFragment implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Argument keys: KEY_IS_EMAIL holds a boolean that selects email mode, and KEY_MOBILE holds an
     * account string used to prefill the input.
     */
    public static final String KEY_IS_EMAIL = "email";
    public static final String KEY_MOBILE = "mobile";
    /**
     * Holds whichever input is active, the email field in email mode or the mobile field
     * otherwise; it is assigned in onCreateView.
     */
    private ClearEditText mMobileView;
    private ProgressButtonNew mButton;
    private View mBackButton;
    private boolean mIsEmail;

    /**
     * Request in flight for a reset code. It is set in checkMobileStatus and cleared first thing
     * in both callbacks.
     */
    private Call<BaseResponse<JsonObject>> mPending;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_find_account, container, false);
        mBackButton = v.findViewById(R.id.back);
        String mobileToReset = null;

        // Arguments are optional. Without them mobileToReset stays null, which setText shows as
        // empty, and mobile mode is used.
        if (getArguments() != null) {
            mobileToReset = getArguments().getString(KEY_MOBILE);
            mIsEmail = getArguments().getBoolean(KEY_IS_EMAIL, false);
        }

        // The prefix is always filled in but is hidden in email mode.
        TextView tvPrefix = (TextView) v.findViewById(R.id.prefix);
        tvPrefix.setText(CountryManager.getPhonePrefix());
        if (mIsEmail) {
            tvPrefix.setVisibility(View.GONE);
            v.findViewById(R.id.mobile).setVisibility(View.GONE);
            mMobileView = (ClearEditText) v.findViewById(R.id.email);
            mMobileView.setVisibility(View.VISIBLE);
        } else {
            tvPrefix.setVisibility(View.VISIBLE);
            v.findViewById(R.id.email).setVisibility(View.GONE);
            mMobileView = (ClearEditText) v.findViewById(R.id.mobile);
            mMobileView.setVisibility(View.VISIBLE);
        }

        mMobileView.setText(mobileToReset);

        // Added only after the prefill, because onTextChanged calls refresh, which reads mButton,
        // and mButton is not assigned until below.
        mMobileView.addTextChangedListener(this);
        mMobileView.setErrorView((TextView) v.findViewById(R.id.error));

        v.setOnClickListener(this);

        mButton = (ProgressButtonNew) v.findViewById(R.id.log_in);
        // Starts disabled. refresh in onActivityCreated enables it if the prefilled text is
        // non-empty.
        mButton.setEnabled(false);
        mButton.setText(R.string.next);
        mButton.setLoadingText("");
        mButton.setOnClickListener(this);
        mMobileView.requestFocus();
        KeyboardUtils.showKeyboard(mMobileView);

        FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_2_3", null);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Back is shown only when a back stack entry exists for getActivity().onBackPressed() to
        // return to.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mBackButton.setOnClickListener(this);
            mBackButton.setVisibility(View.VISIBLE);
        }
        // Needed because the prefill happened before the text listener was attached, so
        // onTextChanged never ran for it.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(mMobileView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().onBackPressed();
        } else if (id == R.id.fragment_root) {
            KeyboardUtils.hideKeyboard(v);
        } else if (id == R.id.log_in) {
            goNext();
        }
    }

    /**
     * Empty input does nothing. Mobile input goes through validateMobile and email input through
     * UriUtils.isValidEmail. A failure sets an error on the field and no network call is made.
     */
    private void goNext() {
        String mobile = mMobileView.getText().toString();
        if (mobile.length() == 0) {
            return;
        }
        if (!mIsEmail) {
            if (validateMobile(mobile)) {
                checkConnectivity(mobile);
            } else {
                mMobileView.setError(getString(R.string.mobile_error));
            }
        } else {
            if (UriUtils.isValidEmail(mobile)) {
                checkConnectivity(mobile);
            } else {
                mMobileView.setError(getString(R.string.email_error));
            }
        }
    }

    /**
     * Picks requestEmailCode or requestSmsCode by mode, both with "PASSWORD_RESET". It returns at
     * once while a request is pending, so repeated taps do not stack calls.
     */
    private void checkMobileStatus(final String account) {
        if (mPending != null) {
            return;
        }

        if (mIsEmail) {
            mPending = ApiFactory.createService(ApiService.class)
                    .requestEmailCode(account, "PASSWORD_RESET", null);
        } else {
            mPending = ApiFactory.createService(ApiService.class)
                    .requestSmsCode(account, "PASSWORD_RESET", null);
        }
        mPending.enqueue(new Callback<BaseResponse<JsonObject>>() {

            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                // Cleared before the attachment check, so a later tap can send again even if this
                // response is dropped.
                mPending = null;

                Activity activity = getActivity();
                // The fragment may be gone by the time the response arrives; touching views or
                // getString then is skipped.
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }
                // The loading state is reset before the body is inspected, so every path below
                // leaves the button usable again.
                mButton.setLoading(false);

                BaseResponse<JsonObject> data = response.body();
                // An HTTP failure or a missing body gives alertError(null), which falls back to
                // the generic or no-connectivity message.
                if (!response.isSuccessful() || data == null) {
                    alertError(null);
                    return;
                }

                // 10000 opens verification with the token and remainMsgNum. 11601 and 11000 mark
                // the field. 11602 shows the frozen dialog with the server message. 11703 opens
                // SendSmsFragment with smsNumber and msgContent. 11705 opens verification with a
                // null token, a count of -1 and the server message as over_limit. Any other code
                // toasts the message.
                switch (data.bizCode) {
                    case 10000:
                        goVerifySms(account, JsonUtils.getString(data.data, "token"),
                                JsonUtils.getInt(data.data, "remainMsgNum"), null);
                        break;
                    case 11601:
                        mMobileView.setError(getString(mIsEmail ? R.string.email_not_registered : R.string.not_registered));
                        break;
                    case 11602:
                        accountFrozen(account, data.message);
                        break;
                    case 11703:
                        goSendSms(account, JsonUtils.getString(data.data, "token"),
                                JsonUtils.getString(data.data, "smsNumber"), JsonUtils.getString(data.data, "msgContent"));
                        break;
                    case 11000:
                        mMobileView.setError(getString(mIsEmail ? R.string.email_error : R.string.mobile_error));
                        break;
                    case 11705:
                        goVerifySms(account, null, -1, data.message);
                        break;
                    default:
                        ToastUtils.showToast(data.message);
                        break;
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                // Same cleanup and attachment guard as onResponse, then the fallback dialog.
                mPending = null;
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }
                mButton.setLoading(false);
                alertError(null);
            }
        });
    }

    private void checkConnectivity(final String account) {
        // Only if the NetworkMonitor2 flag says connected does the button go into loading and the
        // request start. Otherwise a dialog appears and nothing is sent.
        if (NetworkMonitor2.getInstance().connected) {
            mButton.setLoading(true);
            checkMobileStatus(account);
        } else {
            alertError();
        }
    }

    private void alertError() {
        // The message comes from NetworkUtils.isNetworkConnected: R.string.wrong when connected,
        // R.string.no_connectivity otherwise.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(NetworkUtils.isNetworkConnected(App.instance) ? R.string.wrong : R.string.no_connectivity)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // Checks the number length against the current country's format.
    private boolean validateMobile(String mobile) {
        // Examples for "ng": "8031234567" (10 digits, no leading 0) passes, "08031234567" (11
        // digits, leading 0) passes, and "0803123456" (10 digits, leading 0) fails. "ke" only
        // needs 10 digits. Any other country code returns false, so mobile mode cannot get past
        // goNext there.
        String countryCode = CountryManager.getCountryCode();
        if ("ke".equals(countryCode)) {
            return mobile.length() == 10;
        } else if ("ng".equals(countryCode)) {
            return ((mobile.length() == 10 && !mobile.startsWith("0"))
                    || (mobile.length() == 11 && mobile.startsWith("0")));
        } else if ("gh".equals(countryCode)) {
            return ((mobile.length() == 9 && !mobile.startsWith("0"))
                    || (mobile.length() == 10 && mobile.startsWith("0")));
        } else {
            return false;
        }
    }

    private void goSendSms(String phone, String token, String targetNumber, String message) {
        // Passes the account, token, target number and message, with isResetPassword true, to
        // SendSmsFragment.
        Fragment f = new SendSmsFragment();
        Bundle b = new Bundle();
        b.putString("mobile", phone);
        b.putString("token", token);
        b.putString("targetNumber", targetNumber);
        b.putString("message", message);
        b.putBoolean("isResetPassword", true);
        f.setArguments(b);

        // Replaces the activity content and adds a back stack entry, so Back returns to this
        // screen. commitAllowingStateLoss lets this run from a network callback even after state
        // has been saved.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, f).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void accountFrozen(String account, String over_limit) {
        // Shows the server message under the frozen-account title. The dialog is not cancelled by
        // an outside touch, so it must be dismissed with OK.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.account_frozen)
                .setMessage(over_limit)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void goVerifySms(String phone, String token, int remainingSmsCount, String over_limit) {
        // Same as goSendSms, but it also carries remainingSmsCount, over_limit and is_email so the
        // verify screen knows which mode started it.
        Fragment f = new VerifySmsFragment();
        Bundle b = new Bundle();
        b.putString("mobile", phone);
        b.putString("token", token);
        b.putInt("remainingSmsCount", remainingSmsCount);
        b.putString("over_limit", over_limit);
        b.putBoolean("isResetPassword", true);
        b.putBoolean("is_email", mIsEmail);
        f.setArguments(b);

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, f).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void alertError(String message) {
        // A non-empty message is shown as it is. A null or empty one falls back to the same
        // network-state choice as alertError().
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(TextUtils.isEmpty(message) ? getString(NetworkUtils.isNetworkConnected(App.instance) ?
                        R.string.wrong : R.string.no_connectivity) : message)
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
        // Each edit re-evaluates the button and clears any stale validation or server error on the
        // field.
        refresh();
        mMobileView.setError(null);
    }

    private void refresh() {
        // Skipped while the button is loading, so typing during a request does not re-enable it.
        // Both checks read the same field, so only non-empty text matters.
        if (!mButton.loading) {
            mButton.setEnabled(!TextUtils.isEmpty(mMobileView.getText()) && !TextUtils.isEmpty(mMobileView.getText()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Reports only IME_ACTION_DONE as handled and does not submit anything; other actions are
        // left to default handling.
        return actionId == EditorInfo.IME_ACTION_DONE;
    }
}
