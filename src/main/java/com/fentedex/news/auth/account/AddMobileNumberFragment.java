/*
 * Collects a mobile number from a user who came through a third-party sign-in, then drives the
 * binding over the network. Typing enables the next button, and submitting it (or pressing Done on
 * the keyboard) runs goNext, which normalizes and validates the number by country.
 * checkMobileStatus asks the server about the number; for accepted codes, sendSmsCode requests an
 * SMS for THIRD_PARTY_BIND with the temporary token from the arguments. Depending on the reply,
 * the fragment replaces itself with VerifySmsFragment or SendSmsFragment, saves a session and
 * closes the activity, or shows an error. Both network callbacks return early once the host
 * activity is gone.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.AuthActivity;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.DeviceIds;
import com.fentedex.news.util2.AppsFlyerTracker;
import com.fentedex.news.util2.JsonUtils;
import com.fentedex.news.util2.KeyboardUtils;
import com.fentedex.news.util2.NetworkMonitor2;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.widget.ClearEditText;
import com.fentedex.news.widget.ProgressButtonNew;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks a user signed in through a third party to bind a mobile number.
 */
public class AddMobileNumberFragment extends NewsBaseFragment implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Argument key: newInstance stores the temporary token under it and onCreate reads the token
     * back.
     */
    private static String tempTokenParam = "TOKEN";

    private ClearEditText mMobileView;
    private ProgressButtonNew mButton;
    /**
     * String resource shown on the field both when the format check fails and when the server
     * replies with bizCode 11001.
     */
    private int mobileErrorRes;

    /**
     * Token from the third-party sign-in, sent along with the SMS request; it stays null when the
     * fragment was created without arguments.
     */
    private String tempToken;

    public AddMobileNumberFragment() {
    }

    /**
     * Storing the token in the argument bundle lets it survive when the framework re-creates the
     * fragment.
     */
    public static AddMobileNumberFragment newInstance(String temToken) {
        AddMobileNumberFragment fragment = new AddMobileNumberFragment();
        Bundle args = new Bundle();
        args.putString(tempTokenParam, temToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tempToken = getArguments().getString(tempTokenParam);
        }
        mobileErrorRes = R.string.mobile_error;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_mobile_number, container, false);

        TextView tvPrefix = view.findViewById(R.id.prefix);
        // The country dialling prefix is only displayed; it is never added to the number sent to
        // the server.
        tvPrefix.setText(CountryManager.getPhonePrefix());

        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        mButton = view.findViewById(R.id.next);
        // Starts disabled; onTextChanged enables it once the field holds any text.
        mButton.setEnabled(false);
        mButton.setText(R.string.next);
        mButton.setOnClickListener(this);

        mMobileView = view.findViewById(R.id.mobile);
        mMobileView.setErrorView(view.findViewById(R.id.error));
        mMobileView.setOnEditorActionListener(this);

        // Clicks on the root view also go to onClick, which hides the keyboard when the id is
        // fragment_root.
        view.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMobileView.addTextChangedListener(this);
        // If the field takes focus, the soft keyboard is forced open so the user can start typing
        // at once.
        if (mMobileView.requestFocus()) {
            InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mMobileView.setError(null);
        // While a request is running, the button is left as setLoading set it. Otherwise it is
        // enabled exactly when the field is non-empty.
        if (!mButton.loading) {
            mButton.setEnabled(!TextUtils.isEmpty(s));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            goNext();
        } else if (id == R.id.back) {
            // Back returns to the previous screen through the activity, while close finishes the
            // whole activity.
            getActivity().onBackPressed();
        } else if (id == R.id.close) {
            getActivity().finish();
        } else if (id == R.id.fragment_root) {
            KeyboardUtils.hideKeyboard(v);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard submits the same way as the next button. Other actions return false
        // so their default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            goNext();
            return true;
        }
        return false;
    }

    private void goNext() {
        String mobile = mMobileView.getText().toString();
        // Empty input is ignored silently, without showing an error.
        if (mobile.length() == 0) {
            return;
        }
        // Kenyan numbers typed without the leading zero get it prepended
        if ("ke".equals(CountryManager.getCountryCode())
                && !mobile.startsWith("0")
                && mobile.length() < getResources().getInteger(R.integer.mobile_max_length)) {
            mobile = "0" + mobile;
            // The selection is read before setText replaces the text. Example: with the cursor at
            // the end of "712345678" (9 characters, selection 9), and 9 below mobile_max_length,
            // the text becomes "0712345678" and the cursor moves to 10, so it stays after the same
            // digit.
            int selection = mMobileView.getSelectionStart();
            mMobileView.setText(mobile);
            if (selection >= 0) {
                mMobileView.setSelection(selection + 1);
            }
        }

        if (validateMobile(mobile)) {
            checkConnectivity(mobile);
        } else {
            mMobileView.setError(getString(mobileErrorRes));
        }
    }

    /**
     * Length rules by country. For ke the number must be exactly 10 characters, so "0712345678"
     * passes. For ng, 10 characters without a leading zero or 11 with one are accepted, so
     * "8031234567" and "08031234567" both pass. Any other country accepts 9 without a leading zero
     * or 10 with one. Only the length and the first character are checked.
     */
    private boolean validateMobile(String mobile) {
        String countryCode = CountryManager.getCountryCode();
        if ("ke".equals(countryCode)) {
            return (mobile.length() == 10);
        } else if ("ng".equals(countryCode)) {
            return ((mobile.length() == 10 && !mobile.startsWith("0"))
                    || (mobile.length() == 11 && mobile.startsWith("0")));
        }

        return (mobile.length() == 9 && !mobile.startsWith("0"))
                || (mobile.length() == 10 && mobile.startsWith("0"));
    }

    private void checkConnectivity(String mobile) {
        // Uses the monitor's connected flag. When it is false no request is made, and alertError
        // chooses its message from a fresh network check.
        if (NetworkMonitor2.getInstance().connected) {
            // Loading stops onTextChanged from re-enabling the button until one of the callbacks
            // clears it.
            mButton.setLoading(true);
            checkMobileStatus(mobile);
        } else {
            alertError(null);
        }
    }

    private void checkMobileStatus(String mobile) {
        ApiService apiService = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<JsonObject>> call = apiService.checkMobileStatus(mobile);
        call.enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                Activity activity = getActivity();
                // The reply arrives asynchronously; if the activity is gone or finishing, or the
                // fragment is detached, it is dropped so no view or dialog is touched.
                if (null == activity || activity.isFinishing() || isDetached()) {
                    return;
                }

                mButton.setLoading(false);
                // Re-evaluates the button from the current text, because onTextChanged skipped
                // that step while loading was on.
                mButton.setEnabled(!TextUtils.isEmpty(mMobileView.getText()));

                BaseResponse<JsonObject> body = response.body();
                if (response.isSuccessful() && null != body) {
                    // Codes 10000 and 11601 go on to the SMS request. 11001 marks the field as
                    // invalid and 11602 opens the frozen-account dialog. Any other code shows the
                    // server message as a toast.
                    switch (body.bizCode) {
                        case 10000:
                        case 11601:
                            sendSmsCode(mobile);
                            break;

                        case 11001:
                            notKenyaNumber();
                            break;

                        case 11602:
                            accountFrozen(body.message);
                            break;

                        // 11703 is passed on to sendSmsCode, which handles it by switching to
                        // the send-SMS screen.
                        case 11703:
                            sendSmsCode(mobile);
                            break;

                        default:
                            ToastUtils.showToast(body.message);
                            break;
                    }
                } else {
                    // An HTTP error or an empty body gets the generic error dialog.
                    alertError(null);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                Activity activity = getActivity();
                if (null == activity || activity.isFinishing() || isDetached()) {
                    return;
                }

                mButton.setLoading(false);
                mButton.setEnabled(!TextUtils.isEmpty(mMobileView.getText()));
                alertError(null);
            }
        });
    }

    private void alertError(String msg) {
        // With no message given, the text depends on the network state at this moment: connected
        // gives R.string.wrong, otherwise R.string.no_connectivity. Every caller here passes null.
        if (TextUtils.isEmpty(msg)) {
            boolean connected = NetworkUtils.isNetworkConnected(App.instance);
            msg = getString(connected ? R.string.wrong : R.string.no_connectivity);
        }
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void notKenyaNumber() {
        mMobileView.setError(getString(mobileErrorRes));
    }

    private void accountFrozen(String msg) {
        // The title comes from resources; the body is the server's message exactly as received.
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.account_frozen)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void goVerifySms(String mobile, String token, int remainCount, String errorMsg) {
        // The keys set below are the arguments VerifySmsFragment gets from this screen, where
        // isThirdMethod is always true.
        Fragment fragment = new VerifySmsFragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putString("token", token);
        args.putInt("remainingSmsCount", remainCount);
        // The server message goes under over_limit on every call, including code 10000. For 11705,
        // token is null and remainingSmsCount is -1.
        args.putString("over_limit", errorMsg);
        args.putBoolean("isThirdMethod", true);
        fragment.setArguments(args);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right
                        , R.anim.slide_out_left
                        , R.anim.slide_in_left
                        , R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null);

        // Replacing the activity content and adding to the back stack lets back return to this
        // fragment. commitAllowingStateLoss avoids an exception if the state was already saved by
        // the time the reply arrived.
        ft.commitAllowingStateLoss();
    }

    private void sendSmsCode(final String mobile) {
        if (!NetworkMonitor2.getInstance().connected) {
            alertError(null);
            return;
        }

        ApiService apiService = ApiFactory.createService(ApiService.class);
        // The purpose string and the temporary token link this SMS to the third-party binding.
        Call<BaseResponse<JsonObject>> call = apiService.requestSmsCode(mobile, "THIRD_PARTY_BIND", tempToken);
        call.enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call,
                    Response<BaseResponse<JsonObject>> response) {
                Activity activity = getActivity();
                if (null == activity || activity.isFinishing() || isDetached()) {
                    return;
                }

                BaseResponse<JsonObject> body = response.body();
                if (response.isSuccessful() && null != body) {
                    // Every handled case returns. alertError below is therefore reached only after
                    // an HTTP error, an empty body, or a 11610 reply that is missing any of its
                    // three values.
                    switch (body.bizCode) {
                        case 10000:
                            goVerifySms(mobile, JsonUtils.getString((JsonObject) body.data, "token"),
                                    JsonUtils.getInt((JsonObject) body.data, "remainMsgNum"), body.message);
                            return;

                        case 11610:
                            if (null != body.data) {
                                String accessToken = JsonUtils.getString((JsonObject) body.data, "accessToken");
                                String refreshToken = JsonUtils.getString((JsonObject) body.data, "refreshToken");
                                String userId = JsonUtils.getString((JsonObject) body.data, "userId");
                                // A direct session needs the access token, refresh token and user
                                // id all to be non-empty; if any is missing, the code breaks out
                                // to the generic error.
                                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(userId)) {
                                    AppsFlyerTracker.trackRegistration(false);
                                    AccountHelper.getInstance().loginPending = true;
                                    // The cast requires the host activity to be an AuthActivity.
                                    // The session is stored under the typed mobile number.
                                    AccountHelper.getInstance().saveAccountSession((AuthActivity) getActivity(), mobile, accessToken, refreshToken, userId);
                                    getActivity().finish();

                                    // Logs the completed sign-up with the installation id. This
                                    // runs after finish, which only schedules the activity to
                                    // close.
                                    com.crashlytics.android.answers.Answers.getInstance().logSignUp(new com.crashlytics.android.answers.SignUpEvent()
                                            .putCustomAttribute("step", "register_success")
                                            .putCustomAttribute("device_id", DeviceIds.getInstallationId()));

                                    return;
                                }
                            }
                            break;

                        case 11705:
                            goVerifySms(mobile, null, -1, body.message);
                            return;

                        case 11602:
                            accountFrozen(body.message);
                            return;

                        case 11703:
                            // The server supplies the number to text and the message body;
                            // SendSmsFragment receives them as targetNumber and message.
                            goSendSms(mobile, JsonUtils.getString((JsonObject) body.data, "token"),
                                    JsonUtils.getString((JsonObject) body.data, "smsNumber"),
                                    JsonUtils.getString((JsonObject) body.data, "msgContent"));
                            return;

                        default:
                            ToastUtils.showToast(body.message);
                            return;
                    }
                }

                alertError(null);
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                Activity activity = getActivity();
                if (null == activity || activity.isFinishing() || isDetached()) {
                    return;
                }

                // The button was already reset in checkMobileStatus, so a failure here only needs
                // the error dialog.
                alertError(null);
            }
        });
    }

    private void goSendSms(String mobile, String token, String smsNumber, String msgContent) {
        // Uses the same transition and back-stack handling as goVerifySms, but passes the target
        // number and message text instead of a remaining count.
        Fragment fragment = new SendSmsFragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putString("token", token);
        args.putString("targetNumber", smsNumber);
        args.putString("message", msgContent);
        args.putBoolean("isThirdMethod", true);
        fragment.setArguments(args);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right
                        , R.anim.slide_out_left
                        , R.anim.slide_in_left
                        , R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null);
        ft.commitAllowingStateLoss();
    }
}
