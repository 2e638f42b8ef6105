/*
 * Guides the user through verifying a phone number: the user sends a prepared SMS from their own
 * messaging app, then the server is asked whether that message arrived. sendSms opens the SMS app
 * with the target number and body from the arguments. The shouldCheck flag makes onResume run one
 * automatic, silent verification when the user returns, and a later press of the main button runs
 * a manual check that does report errors. verifySentCode picks one of three endpoints from the
 * reset and third-method flags: the reset flow hands a new token to ResetPasswordFragment, and the
 * other two save the returned session and finish the activity. The load_f overlay blocks input
 * while a request runs.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.news.App;
import com.fentedex.news.auth.AuthActivity;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.DeviceIds;
import com.fentedex.news.util2.JsonUtils;
import com.fentedex.news.util2.NetworkMonitor2;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.widget.ProgressButtonNew;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendSmsFragment extends NewsBaseFragment implements View.OnClickListener {

    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_TOKEN = "token";
    /**
     * Argument key for the number the SMS is addressed to. It is also shown in the title3 text.
     */
    public static final String KEY_TARGET_NUMBER = "targetNumber";
    /**
     * Argument key for the SMS body. It prefills the message and is shown in title4.
     */
    public static final String KEY_MESSAGE = "message";
    /**
     * Selects the reset endpoint. verifySentCode checks it first, so it wins over the third-method
     * flag when both are set.
     */
    public static final String KEY_IS_RESET_PASSWORD = "isResetPassword";
    public static final String KEY_IS_THIRD_METHOD = "isThirdMethod";

    private ProgressButtonNew mButton;
    /**
     * Secondary send button. It is hidden until the first return from the SMS app and only gets
     * its click listener then.
     */
    private View mSendView2;
    /**
     * False until the main button has launched the SMS app once; after that, the same button runs
     * a manual verification instead.
     */
    private boolean sendClicked;
    /**
     * Set whenever the SMS app is launched, and consumed by the next onResume to trigger one
     * automatic check.
     */
    private boolean shouldCheck;
    private String mMobile;
    private String mToken;
    private boolean mIsResetPassword;
    private boolean mIsThirdMethod;
    /**
     * Overlay shown during verification requests; its empty click listener absorbs taps.
     */
    private View mLoadF;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_send_sms, container, false);
        v.findViewById(R.id.back).setOnClickListener(this);
        v.findViewById(R.id.close).setOnClickListener(this);
        mSendView2 = v.findViewById(R.id.send2);
        mButton = v.findViewById(R.id.sent);
        mButton.setText(R.string.send_sms);
        mMobile = getArguments().getString(KEY_MOBILE);
        mToken = getArguments().getString(KEY_TOKEN);
        // Both flags default to false when the argument is absent, which selects the plain
        // verification endpoint.
        mIsResetPassword = getArguments().getBoolean(KEY_IS_RESET_PASSWORD, false);
        mIsThirdMethod = getArguments().getBoolean(KEY_IS_THIRD_METHOD, false);
        ((TextView) v.findViewById(R.id.title3)).setText(getString(R.string.send_code3,
                getArguments().getString(KEY_TARGET_NUMBER), CountryManager.getPhonePrefix(), mMobile));
        ((TextView) v.findViewById(R.id.title4)).setText(getArguments().getString(KEY_MESSAGE));
        v.findViewById(R.id.sent).setOnClickListener(this);
        // The registration funnel event is logged only outside the reset flow.
        if (!mIsResetPassword) {
            FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_3_1", null);
        }
        mLoadF = v.findViewById(R.id.load_f);
        // Swallow clicks while the loading overlay is shown
        mLoadF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                getActivity().finish();
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.sent:
                // The first press opens the SMS app; every later press verifies without reopening
                // it.
                if (sendClicked) {
                    checkConnectivity(mMobile, mToken);
                } else {
                    sendSms();
                    sendClicked = true;
                    shouldCheck = true;
                }
                break;
            case R.id.send2:
                // Re-sends through the secondary button without touching sendClicked, and arms the
                // automatic check again.
                sendSms();
                shouldCheck = true;
                break;
        }
    }

    private void sendSms() {
        // An ACTION_VIEW intent with an sms: URI opens the messaging app addressed to the target
        // number; the sms_body extra prefills the text.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:" + getArguments().getString(KEY_TARGET_NUMBER)));
        intent.putExtra("sms_body", getArguments().getString(KEY_MESSAGE));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tests and clears the flag in one expression: the assignment yields false, and its
        // negation is true. So with shouldCheck true, the block runs and the flag becomes false;
        // the next resume skips it unless a send sets the flag again.
        if (shouldCheck && !(shouldCheck = false)) {
            // After the first return from the SMS app, the secondary send button appears and the
            // main button is relabelled.
            mSendView2.setVisibility(View.VISIBLE);
            mSendView2.setOnClickListener(this);
            mButton.setText(R.string.sent_sms);
            // Checked before the overlay is shown and the request is sent.
            if (getActivity() == null) {
                return;
            }
            mLoadF.setVisibility(View.VISIBLE);
            // Passes isAutoCheck as true, so every failure of this check stays silent, since the
            // user may simply not have sent the message.
            verifySentCode(mMobile, this.mToken, true);
        }
    }

    /**
     * Manual check path. It passes isAutoCheck as false so that failures are reported, and shows
     * only the offline dialog when the cached flag says there is no connection.
     */
    private void checkConnectivity(String mobile, String token) {
        if (NetworkMonitor2.getInstance().connected) {
            mLoadF.setVisibility(View.VISIBLE);
            verifySentCode(mobile, token, false);
        } else {
            alertError();
        }
    }

    private void alertError() {
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(NetworkUtils.isNetworkConnected(App.instance) ? R.string.wrong : R.string.no_connectivity)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The activity parameter is not read. The null check covers a call made before onCreateView
     * has assigned the overlay.
     */
    private void clearLoading(Activity activity) {
        if (mLoadF != null) {
            mLoadF.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one of three requests, chosen by the reset flag first and the third-method flag
     * second. Each callback checks that the fragment is still attached, hides the overlay, clears
     * the button, then branches on bizCode. With isAutoCheck true, every path except success
     * returns without showing anything. The mobile parameter is sent only by the plain endpoint
     * and is otherwise used just for alertVerifyError.
     */
    private void verifySentCode(String mobile, String token, boolean isAutoCheck) {
        if (mIsResetPassword) {
            final ApiService apiService = ApiFactory.createService(ApiService.class);
            // The reset variant sends only the token.
            Call<BaseResponse<JsonObject>> call = apiService.verifySentCodeForReset(token);
            call.enqueue(new Callback<BaseResponse<JsonObject>>() {
                @Override
                public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing() || isDetached()) {
                        return;
                    }
                    clearLoading(activity);
                    mButton.setLoading(false);
                    BaseResponse<JsonObject> res = response.body();
                    if (!response.isSuccessful() || res == null) {
                        if (isAutoCheck) {
                            return;
                        }
                        alertError();
                        return;
                    }
                    switch (res.bizCode) {
                        case 10000: // success
                            // A success with no data does nothing visible, and the user stays on
                            // this screen.
                            if (res.data != null) {
                                // The token returned in the response, not the incoming one,
                                // authorizes the password reset; the mobile number comes from the
                                // field.
                                String resetToken = JsonUtils.getString(res.data, "token");
                                goResetPassword(SendSmsFragment.this.mMobile, resetToken);
                            }
                        break;
                        case 11800: // wrong code
                            if (isAutoCheck) {
                                return;
                            }
                            // A wrong code offers a dialog that can reopen the SMS app and re-arm
                            // the automatic check.
                            alertVerifyError(mobile);
                            break;
                        case 11810: // token expired
                            if (isAutoCheck) {
                                return;
                            }

                            Dialog dialog = new AlertDialog.Builder(getContext())
                                    .setMessage(R.string.token_expired)
                                    .setPositiveButton(R.string.ok, null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Dismissing the expiry dialog steps back in the
                                            // activity.
                                            getActivity().onBackPressed();
                                        }
                                    })
                                    .create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            break;
                        default:
                            if (isAutoCheck) {
                                return;
                            }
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
                    clearLoading(activity);
                    mButton.setLoading(false);
                    if (isAutoCheck) {
                        return;
                    }
                    alertError();
                }
            });
            return;
        }

        // The third-method variant also sends only the token.
        if (mIsThirdMethod) {
            final ApiService apiService = ApiFactory.createService(ApiService.class);
            Call<BaseResponse<JsonObject>> call =
                    apiService.completeThirdPartyBySms(token);
            call.enqueue(new Callback<BaseResponse<JsonObject>>() {
                @Override
                public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing() || isDetached()) {
                        return;
                    }
                    clearLoading(activity);
                    mButton.setLoading(false);
                    BaseResponse<JsonObject> res = response.body();
                    if (!response.isSuccessful() || res == null) {
                        if (isAutoCheck) {
                            return;
                        }
                        alertError();
                        return;
                    }
                    switch (res.bizCode) {
                        case 10000: // success
                            if (res.data == null) {
                                if (isAutoCheck) {
                                    return;
                                }
                                alertError();
                                return;
                            }
                            String accessToken = JsonUtils.getString(res.data, "accessToken");
                            String refreshToken = JsonUtils.getString(res.data, "refreshToken");
                            String newUserId = JsonUtils.getString(res.data, "userId");
                            // All three session values must be present; an incomplete success is
                            // treated as an error.
                            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)
                                    || TextUtils.isEmpty(newUserId)) {
                                if (isAutoCheck) {
                                    return;
                                }
                                alertError();
                                return;
                            }
                            // Sets the shared loginPending flag before the session is saved and
                            // the activity finishes.
                            AccountHelper.getInstance().loginPending = true;
                            AccountHelper.getInstance().saveAccountSession((AuthActivity) getActivity(), mMobile, accessToken, refreshToken, newUserId);
                            getActivity().finish();

                            // Logs the sign-up with the installation ID. The event name Reg_4_1
                            // below separates this path from the plain path's Reg_4.
                            com.crashlytics.android.answers.Answers.getInstance().logSignUp(new com.crashlytics.android.answers.SignUpEvent().putCustomAttribute("step", "register_success").putCustomAttribute("device_id", DeviceIds.getInstallationId()));
                            FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_4_1", null);
                            break;
                        case 11800: // wrong code
                            if (isAutoCheck) {
                                return;
                            }
                            alertVerifyError(mobile);
                            break;
                        case 11810: // token expired
                            if (isAutoCheck) {
                                return;
                            }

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
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            break;
                        default:
                            if (isAutoCheck) {
                                return;
                            }
                            ToastUtils.showToast(res.message);
                            // Unlike the reset branch, this default shows both the server message
                            // and the generic error dialog.
                            alertError();
                            break;
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing() || isDetached()) {
                        return;
                    }
                    clearLoading(activity);
                    mButton.setLoading(false);
                    if (isAutoCheck) {
                        return;
                    }
                    alertError();
                }
            });
            return;
        }

        // The plain verification sends both the mobile number and the token.
        final ApiService apiService = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<JsonObject>> call =
                apiService.verifySentCode(mobile, token);
        call.enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }
                clearLoading(activity);
                mButton.setLoading(false);
                BaseResponse<JsonObject> res = response.body();
                if (!response.isSuccessful() || res == null) {
                    if (isAutoCheck) {
                        return;
                    }
                    alertError();
                    return;
                }
                switch (res.bizCode) {
                    case 10000: // success
                        if (res.data == null) {
                            if (isAutoCheck) {
                                return;
                            }
                            alertError();
                            return;
                        }
                        String accessToken = JsonUtils.getString(res.data, "accessToken");
                        String refreshToken = JsonUtils.getString(res.data, "refreshToken");
                        String newUserId = JsonUtils.getString(res.data, "userId");
                        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)
                                || TextUtils.isEmpty(newUserId)) {
                            if (isAutoCheck) {
                                return;
                            }
                            alertError();
                            return;
                        }
                        AccountHelper.getInstance().loginPending = true;
                        AccountHelper.getInstance().saveAccountSession((AuthActivity) getActivity(), mMobile, accessToken, refreshToken, newUserId);
                        // This path shows a login-success toast before finishing; the third-method
                        // path finishes without one.
                        com.fentedex.common.widget.CustomToast.makeText(getActivity(), R.string.login_successful, Toast.LENGTH_SHORT).show();
                        getActivity().finish();

                        com.crashlytics.android.answers.Answers.getInstance().logSignUp(new com.crashlytics.android.answers.SignUpEvent().putCustomAttribute("step", "register_success").putCustomAttribute("device_id", DeviceIds.getInstallationId()));
                        FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_4", null);
                        break;
                    case 11800: // wrong code
                        if (isAutoCheck) {
                            return;
                        }
                        alertVerifyError(mobile);
                        break;
                    case 11810: // token expired
                        if (isAutoCheck) {
                            return;
                        }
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
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        break;
                    default:
                        if (isAutoCheck) {
                            return;
                        }
                        ToastUtils.showToast(res.message);
                        alertError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }
                clearLoading(activity);
                mButton.setLoading(false);
                if (isAutoCheck) {
                    return;
                }
                alertError();
            }
        });
    }

    /**
     * Replaces this screen with ResetPasswordFragment. It first pops the current back-stack entry
     * with animations switched off through the static flag, so that Back from the reset screen
     * does not return here, then turns animations back on. popBackStackImmediate can throw, for
     * example when the state is already saved; the catch logs the exception and the replacement
     * still proceeds. commitAllowingStateLoss lets the commit run even after state has been saved,
     * which can happen because this is reached from a network callback.
     */
    private void goResetPassword(String mobile, String token) {
        Fragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ResetPasswordFragment.KEY_MOBILE, mobile);
        args.putString(ResetPasswordFragment.KEY_TOKEN, token);
        fragment.setArguments(args);
        NewsBaseFragment.sDisableAnimation = true;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        try {
            fragmentManager.popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NewsBaseFragment.sDisableAnimation = false;
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Cancel only closes the dialog. Try again opens the SMS app through ACTION_SENDTO with an
     * smsto: URI.
     */
    private void alertVerifyError(String mobile) {
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.code_wrong2)
                .setMessage(R.string.code_wrong3)
                .setNegativeButton(com.netease.caipiao.dcsdk.R.string.cancel, null)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("smsto:" + getArguments().getString(KEY_TARGET_NUMBER));
                        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                        i.putExtra("sms_body", getArguments().getString(KEY_MESSAGE));
                        // The activity is started only when some app can handle the intent;
                        // otherwise nothing opens.
                        if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(i);
                        }
                        // Set even when no SMS app was found, so the next resume still runs an
                        // automatic check.
                        shouldCheck = true;
                    }
                })
                .create();
        // The dialog must be answered with a button; touching outside it does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
