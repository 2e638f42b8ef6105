/*
 * Collects a phone number as the first step of sign-up or login, and prefills it from the device
 * line number when the phone-state permission is granted. goNext and validateMobile normalise the
 * input and check it against rules for the current country code. If the network monitor reports a
 * connection, the number goes to the backend through an enqueued Retrofit call. The response's
 * bizCode picks what happens next: the set-password or enter-password screen, an inline field
 * error, a dialog or a toast. Each next screen replaces android.R.id.content and receives the
 * number under the "mobile" argument key.
 */
package com.fentedex.news.auth.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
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
import com.fentedex.news.util.DeviceIds;
import com.fentedex.news.util2.KeyboardUtils;
import com.fentedex.news.util2.NetworkMonitor2;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.SpannableBuilder;
import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.widget.ClearEditText;
import com.fentedex.news.widget.ProgressButtonNew;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry of the mobile number for sign-up or login
 */
public class EnterMobileFragment extends NewsBaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener  {
    private ProgressButtonNew mButton;
    private ClearEditText mMobileView;
    /**
     * String resource shown as the field error, both for invalid numbers and for the 11000/11001
     * responses. It is assigned in onCreate, before any view exists.
     */
    private int mobileErrorRes;

    public EnterMobileFragment() {
        // Logs the sign-up step with the installation id each time an instance is constructed,
        // including any re-creation of the fragment by the framework.
        Answers.getInstance().logSignUp(new SignUpEvent().putCustomAttribute("step", "enter_mobile").putCustomAttribute("device_id", DeviceIds.getInstallationId()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobileErrorRes = R.string.mobile_error;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_enter_mobile, container, false);
        root.findViewById(R.id.back).setOnClickListener(this);
        root.findViewById(R.id.close).setOnClickListener(this);
        TextView prefix = (TextView) root.findViewById(R.id.prefix);
        prefix.setText(CountryManager.getPhonePrefix());
        mButton = (ProgressButtonNew) root.findViewById(R.id.next);
        // Disabled until the field holds text. After that, onTextChanged and the request callbacks
        // keep it in step.
        mButton.setEnabled(false);
        mButton.setText(R.string.next);
        mButton.setLoadingText("");
        mButton.setOnClickListener(this);
        mMobileView = (ClearEditText) root.findViewById(R.id.mobile);
        mMobileView.setOnEditorActionListener(this);

        TextView mobileError = (TextView) root.findViewById(R.id.error);
        mMobileView.setErrorView(mobileError);
        KeyboardUtils.showKeyboard(mMobileView);

        mMobileView.requestFocus();

        // Taps on empty space reach onClick, which compares the view id against fragment_root to
        // decide whether to hide the keyboard.
        root.setOnClickListener(this);

        FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_1", null);

        // Non-digits are stripped before sanitize runs, so "+234 801 234 5678" becomes
        // "2348012345678", and sanitize then trims it to "8012345678" for ng.
        String num = getPhoneNumber(root.getContext());
        if (num != null) {
            num = sanitize(num.replaceAll("\\D+", ""));
        }
        if (!TextUtils.isEmpty(num)) {
            mMobileView.setText(num);
            mMobileView.setSelection(num.length());
            // Enabled by hand because the text watcher is only attached in onActivityCreated, so
            // setting the prefilled text here does not run onTextChanged.
            mButton.setEnabled(true);
        }

        return root;
    }

    /**
     * Returns null for a number starting with "86". Otherwise it keeps only the trailing 9 digits,
     * or 10 when the country code is "ng", and returns shorter input unchanged. For example,
     * "254712345678" in Kenya keeps "712345678", which goNext later prefixes with "0".
     */
    private String sanitize(String num) {
        if (num == null) return null;
        if (num.startsWith("86")) return null;
        int maxLength = 9;
        String countryCode = CountryManager.getCountryCode();
        if ("ng".equals(countryCode)) {
            maxLength = 10;
        }
        return num.length() > maxLength ? num.substring(num.length() - maxLength) : num;
    }

    private String getPhoneNumber(Context context) {
        // Without READ_PHONE_STATE this returns null and no prefill happens. With it, the result
        // is whatever the SIM reports, which may be null or empty; onCreateView skips both.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached only after the view and its prefilled text exist, so the initial setText does
        // not fire the watcher.
        mMobileView.addTextChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            KeyboardUtils.hideKeyboard(mMobileView);
            // Hides the keyboard before handing back navigation to the activity. Close, by
            // contrast, finishes the activity outright.
            getActivity().onBackPressed();
        } else if (id == R.id.close) {
            getActivity().finish();
        } else if (id == R.id.next) {
            goNext();
        } else if (id == R.id.fragment_root) {
            KeyboardUtils.hideKeyboard(v);
        }
    }

    /**
     * check this mobile has been registered
     */
    private void goNext() {
        FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_1_1", null);
        // Empty input is ignored silently. This is mainly reachable from the IME done action,
        // since the button is disabled while the field is empty.
        String mobile = mMobileView.getText().toString();
        if (mobile.length() == 0) return;
        // For "ke", a number with no leading zero that is shorter than the mobile_max_length
        // integer resource gets "0" prepended. For example, "712345678" becomes "0712345678",
        // which then passes the 10-digit Kenya check.
        if ("ke".equals(CountryManager.getCountryCode()) && !mobile.startsWith("0")
                && mobile.length() < getResources().getInteger(R.integer.mobile_max_length)) {
            mobile = "0" + mobile;
            // The caret position is read before setText resets it. It is then moved one place
            // right so it stays after the same digit now that a zero sits in front. setText also
            // fires onTextChanged, which clears any error.
            int start = mMobileView.getSelectionStart();
            mMobileView.setText(mobile);
            if (start >= 0) {
                mMobileView.setSelection(start + 1);
            }
        }
        if (validateMobile(mobile)) {
            checkConnectivity(mobile);
        } else {
            mMobileView.setError(getString(mobileErrorRes));
        }
    }

    /**
     * Applies length and leading-zero rules per country. ke needs exactly 10 digits; ng takes 10
     * without a leading zero or 11 with one; gh takes 9 without or 10 with. Any other country code
     * fails, so the error is always shown there. && binds tighter than ||, so each line is one
     * alternative.
     */
    private boolean validateMobile(String mobile) {
        String countryCode = CountryManager.getCountryCode();
        if ("ke".equals(countryCode)) {
            return mobile.length() == 10;
        } else if ("ng".equals(countryCode)) {
            return mobile.length() == 10 && !mobile.startsWith("0")
                    || mobile.length() == 11 && mobile.startsWith("0");
        } else if ("gh".equals(countryCode)) {
            return mobile.length() == 9 && !mobile.startsWith("0")
                    || mobile.length() == 10 && mobile.startsWith("0");
        } else {
            return false;
        }
    }

    private void checkConnectivity(String mobile) {
        FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_1_2", null);
        // Connectivity comes from NetworkMonitor2's cached flag, and no request is sent when it is
        // false.
        boolean isConnected = NetworkMonitor2.getInstance().connected;
        if (isConnected) {
            // Loading is set before the request is enqueued, so onTextChanged stops toggling the
            // button until a callback clears the flag.
            mButton.setLoading(true);
            checkMobileStatus(mobile);
        } else {
            alertError();
        }
    }

    /**
     * query backend to confirm whether this mobile has been registered
     */
    private void checkMobileStatus(final String phone) {
        // A new service is created for each check. The callbacks capture phone, which is the
        // possibly zero-prefixed number that was validated.
        ApiService registrationService = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<JsonObject>> call = registrationService.checkMobileStatus(phone);
        call.enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                Activity activity = getActivity();
                // Callbacks can arrive after the user has left. Returning here avoids touching the
                // views or fragment manager of a finishing or detached fragment.
                if (activity == null || activity.isFinishing() || isDetached()) return;
                mButton.setLoading(false);
                // Re-applies the rule that onTextChanged skipped while loading, since the text may
                // have changed during the request.
                mButton.setEnabled(!TextUtils.isEmpty(mMobileView.getText()));

                BaseResponse<JsonObject> apiResponse = response.body();
                // An HTTP error or an empty body is treated like a network failure and shows the
                // generic dialog.
                if (response.isSuccessful() && apiResponse != null) {
                    switch (apiResponse.bizCode) {
                        // Both codes continue to password creation with the same number.
                        case 10000:
                        case 11601:
                            goSetPassword(phone);
                            break;
                        case 11600: // already registered
                            // The activity intent's KEY_IS_SIGN_UP extra decides the outcome. In
                            // sign-up mode, an existing account becomes an inline error with a
                            // login link; otherwise it goes straight to the password entry screen.
                            if (getActivity().getIntent().getBooleanExtra("KEY_IS_SIGN_UP", false)) {
                                alreadyRegistered();
                            } else {
                                goEnterPassword(phone);
                            }
                            break;
                        case 11602: // Account Frozen
                            accountFrozen(apiResponse.message);
                            break;
                        case 11703:
                            // no action for this code
                            break;
                        case 11000://not kenya number
                        case 11001://not kenya number
                            notKenyaNumber();
                            break;
                        default:
                            // Any unlisted bizCode shows the server's message as a toast, with no
                            // navigation.
                            ToastUtils.showToast(apiResponse.message);
                            break;
                    }
                } else {
                    alertError();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) return;
                mButton.setLoading(false);
                mButton.setEnabled(!TextUtils.isEmpty(mMobileView.getText()));
                alertError();
            }
        });
    }

    private void notKenyaNumber() {
        mMobileView.setError(getString(mobileErrorRes));
    }

    private void accountFrozen(String message) {
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.account_frozen)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void alreadyRegistered() {
        SpannableBuilder error = new SpannableBuilder();
        error.append(getString(R.string.already_registered));
        // The clickable log-in span reads the field at tap time, not the number that was checked.
        error.appendClickable(getString(R.string.log_in), Color.parseColor("#1b1e25"), new SpannableBuilder.SpanClickListener() {
            @Override
            public void onClick() {
                goLogin(mMobileView.getText().toString());
            }
        });
        mMobileView.setError(error);
    }

    private void goEnterPassword(String mobile) {
        Fragment fragment = new EnterPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        fragment.setArguments(bundle);
        // The transaction is added to the back stack so that back returns to this screen.
        // commitAllowingStateLoss lets it run even if the callback lands after state was saved.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        KeyboardUtils.hideKeyboard(mMobileView);

        FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_2_4", null);

    }

    /**
     * go to login
     */
    private void goLogin(String mobile) {
        KeyboardUtils.hideKeyboard(mMobileView);
        // The static sDisableAnimation flag is raised only for the synchronous, inclusive pop of
        // the whole back stack. It is lowered again before the new transaction is built.
        NewsBaseFragment.sDisableAnimation = true;
        getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        NewsBaseFragment.sDisableAnimation = false;
        Fragment fragment = new EnterPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        fragment.setArguments(bundle);
        // Unlike goEnterPassword, no back stack entry is added, so back from this login screen
        // does not return here.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    private void goAddMobileNumber(String phone) {
        Fragment fragment = AddMobileNumberFragment.newInstance(phone);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        KeyboardUtils.hideKeyboard(mMobileView);
    }

    private void alertError() {
        // The message is decided again with NetworkUtils at display time: "wrong" when a
        // connection exists, "no_connectivity" otherwise.
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(NetworkUtils.isNetworkConnected(App.instance) ? R.string.wrong : R.string.no_connectivity)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * go to next step
     */
    private void goSetPassword(String mobile) {
        Fragment fragment = new SetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        KeyboardUtils.hideKeyboard(mMobileView);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
        // Any edit clears the current error, including the login-link error set by
        // alreadyRegistered.
        mMobileView.setError(null);
        if (!mButton.loading) mButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // Only the IME done action submits the number and is consumed. Other actions return
            // false so default handling continues.
            case EditorInfo.IME_ACTION_DONE:
                goNext();
                return true;
        }
        return false;
    }

}
