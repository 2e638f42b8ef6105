/*
 * Runs the code-entry step of phone or email registration, password reset and third-method
 * completion. It reads the address, token and remaining send count from its arguments, starts a
 * resend countdown, and sends each six-digit entry to one of three verification endpoints chosen
 * by the reset and third-method flags. A successful resend replaces mToken, and each later check
 * sends whatever mToken holds at that moment. On request from the server the flow can branch to an
 * outgoing SMS screen or to a voice-call path, where getCallNumber stores mToken2 for the later
 * checkCallResult poll. Each Retrofit callback checks that the activity is present and not
 * finishing and that the fragment is not detached before it shows dialogs, toasts or navigates.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fentedex.common.widget.ToastUtils;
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
import com.fentedex.news.util2.SpannableBuilder;
import com.fentedex.news.util2.TextFormatter;
import com.fentedex.news.widget.CountdownButton;
import com.fentedex.news.widget.NickNameDialog;
import com.fentedex.news.widget.ProgressButtonNew;
import com.fentedex.news.widget.SmsInputView;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for its own views and for the buttons inside the call dialog, and as
 * the SmsInputView listener that delivers the typed code.
 */
public class VerifySmsFragment extends NewsBaseFragment implements View.OnClickListener, SmsInputView.InputListener {
    /**
     * Argument keys read in onCreateView and onActivityCreated; KEY_IS_RESET_PASSWORD is also
     * passed on to SendSmsFragment in goSendSms.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_REMAINING_SMS_COUNT = "remainingSmsCount";
    public static final String KEY_IS_RESET_PASSWORD = "isResetPassword";
    public static final String KEY_IS_THIRD_METHOD = "isThirdMethod";

    public static final String KEY_SHOW_CALL = "show_call";
    public static final String KEY_IS_EMAIL = "is_email";
    /**
     * Holds the server text for the limit dialog shown when the screen opens with no token and no
     * sends left; an empty or absent value falls back to the built-in description.
     */
    public static final String KEY_OVER_LIMIT = "over_limit";

    private SmsInputView mSmsView;
    private CountdownButton mButton;
    /**
     * Holds an email address when mIsEmail is set; the same field goes to the resend, call and
     * check endpoints in either case.
     */
    private String mMobile;
    /**
     * Starts as the argument token, is replaced by each successful resend, and is sent with the
     * reset, third-method and registration code checks.
     */
    private String mToken;
    /**
     * Set only from a 10000 getCallNumber reply and read only by the checkCallResult poll, so a
     * poll before any call-number reply sends null.
     */
    private String mToken2;
    private TextView mLeftTv;
    /**
     * Remaining send count from the arguments; together with a null token it decides whether the
     * screen opens in the over-limit state.
     */
    private int mRemainingSmsCount;
    private boolean mIsResetPassword;
    private boolean mIsThirdMethod;
    private boolean mIsEmail;
    private ProgressDialog mLoadingDialog;
    private Dialog mCallDialog;
    /**
     * Latest resend request; unlike the two call fields below, it is not checked before a new
     * request is made.
     */
    private Call<BaseResponse<JsonObject>> mPending;
    private ProgressButtonNew mCallButton;
    /**
     * Non-null while getCallNumber is in flight, so call() returns early and repeated taps do not
     * stack requests.
     */
    private Call<BaseResponse<JsonObject>> mPendingCall;
    /**
     * Same in-flight guard for checkCallResult; both of its callbacks clear it before the
     * lifecycle check, so a detached fragment never leaves it set.
     */
    private Call<BaseResponse<JsonObject>> mPendingCall2;

    private String mContent;
    private String mTargetNumber;

    /**
     * Dial intent from the last tap on the dial or dialed button, started again by the try-again
     * button of the no-call dialog.
     */
    private Intent mCallIntent;

    public VerifySmsFragment() {
        // Logs a sign-up step event each time an instance is built, which includes the system
        // rebuilding the fragment through this no-argument constructor.
        Answers.getInstance().logSignUp(new SignUpEvent().putCustomAttribute("step", "verify_sms").putCustomAttribute("device_id", DeviceIds.getInstallationId()));
    }

    /**
     * In the reset flow this simply goes back; otherwise it clears the whole back stack and shows
     * a fresh mobile-entry screen, so Back cannot return to this code screen.
     */
    private void goEnterMobile() {
        KeyboardUtils.hideKeyboard(mSmsView);
        if (mIsResetPassword) {
            getActivity().onBackPressed();
        } else {
            // sDisableAnimation is raised only around the synchronous pop and lowered before the
            // new transaction, so whatever the base fragment does with it applies to the popped
            // fragments and not to the replacement.
            sDisableAnimation = true;
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry, and the
            // replace below adds none, leaving the new fragment as the root of the container.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            sDisableAnimation = false;
            // commitAllowingStateLoss lets this run from a span click even after state is saved;
            // the cost is that the transaction can be lost if the activity is restored.
            fragmentManager.beginTransaction().replace(android.R.id.content, new EnterMobileFragment()).commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Read first because the title text and the change-link label below depend on it.
            mIsEmail = getArguments().getBoolean(KEY_IS_EMAIL, false);
        }
        View root = inflater.inflate(R.layout.fragment_verify_sms, container, false);
        root.setOnClickListener(this);
        root.findViewById(R.id.back).setOnClickListener(this);
        root.findViewById(R.id.close).setOnClickListener(this);

        mButton = (CountdownButton) root.findViewById(R.id.resend);
        mButton.setOnClickListener(this);
        mButton.setText(R.string.resend_code);

        mMobile = getArguments().getString(KEY_MOBILE);
        mToken = getArguments().getString(KEY_TOKEN);
        // A missing count reads as 0, which together with a null token sends onActivityCreated to
        // the over-limit branch.
        mRemainingSmsCount = getArguments().getInt(KEY_REMAINING_SMS_COUNT, 0);
        mLeftTv = root.findViewById(R.id.left_tv);

        mIsResetPassword = getArguments().getBoolean(KEY_IS_RESET_PASSWORD, false);
        mIsThirdMethod = getArguments().getBoolean(KEY_IS_THIRD_METHOD, false);

        TextView title2 = root.findViewById(R.id.title2);
        // The title names the address the code went to and ends with a clickable change link; in
        // the email flow the link just goes back, in the phone flow it rebuilds the stack through
        // goEnterMobile.
        SpannableBuilder sb = mIsEmail ? new SpannableBuilder(getString(R.string.enter_it_blow_to_verify_email, mMobile))
                : new SpannableBuilder(getString(R.string.enter_it_blow_to_verify_number, "234", mMobile));
        sb.append("  ");
        sb.appendClickable(getString(mIsEmail ? R.string.change_email : R.string.change_number), Color.parseColor("#1b1e25"),
                new SpannableBuilder.SpanClickListener() {
                    @Override
                    public void onClick() {
                        if(mIsEmail){
                            getActivity().onBackPressed();
                        }else {
                            goEnterMobile();
                        }
                    }
                });
        // LinkMovementMethod is what lets the clickable span inside the text view receive taps;
        // without it the change link would render but do nothing.
        title2.setMovementMethod(LinkMovementMethod.getInstance());
        title2.setText(sb);

        mSmsView = root.findViewById(R.id.sms);
        mSmsView.setInputListener(this);

        // Reg_3 is logged only for plain registration, never for the reset or third-method flows.
        if (!mIsResetPassword && !mIsThirdMethod) {
            FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_3", null);
        }

        mCallButton = root.findViewById(R.id.call);
        // The call button starts hidden.
        mCallButton.setVisibility(View.GONE);

        return root;
    }

    /**
     * Sets the initial countdown and remaining-count text once the host activity exists, since the
     * limit dialog needs it.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Opens in the over-limit state only when both hold: with a null token and a count of 0
        // the limit dialog shows, while a null token with a count of 3 still takes the normal
        // branch and starts a 60-second countdown.
        if (mToken == null && mRemainingSmsCount <= 0) {
            String overLimit = getArguments() == null ? null : getArguments().getString(KEY_OVER_LIMIT);
            overLimit = TextUtils.isEmpty(overLimit) ? getString(R.string.default_over_limit_desc) : overLimit;
            alertSmsLimit(getActivity(), overLimit);
            // A countdown of 0 is used here and in resendSms whenever no new code was sent, while
            // 60 follows every successful send.
            mButton.startCountdown(0);

            String text = TextFormatter.getFormattedString(getContext(), R.string.you_have_d_left_to_request_another_one, 0);
            mLeftTv.setText(text);
        } else {
            showCodeSentToast();
            mButton.startCountdown(60);

            // The line shows the remaining count from the arguments; resendSms later rewrites it
            // from remainMsgNum.
            String text = TextFormatter.getFormattedString(getContext(), R.string.you_have_d_left_to_request_another_one, mRemainingSmsCount);
            mLeftTv.setText(text);
        }
    }

    private void showCodeSentToast() {
        ToastUtils.makeText(getActivity(), App.instance.getString(R.string.code_sent), 0).show();
    }

    /**
     * Handles clicks from this fragment's views and from the call dialog, whose dial and dialed
     * buttons are wired to this same listener in showCallDialog.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.close: {
                getActivity().finish();
                break;
            }
            case R.id.fragment_root: {
                KeyboardUtils.hideKeyboard(v);
                break;
            }
            case R.id.countdown: {
                // A resend is attempted only while connected; the loading state set here is turned
                // off by resendSms on a 10000 reply.
                if (NetworkMonitor2.getInstance().connected) {
                    mButton.progressButton.setLoading(true);
                    resendSms(mMobile);
                } else {
                    alertError(null, null);
                }
                break;
            }
            case R.id.call: {
                // For the "ke" country code this goes straight to the SMS-sending screen with the
                // stored target number and content instead of asking the server for a call number.
                if ("ke".equals(CountryManager.getCountryCode())) {
                    goSendSms(mMobile, mToken, mTargetNumber, mContent);
                } else {
                    call();
                }
                break;
            }
            case R.id.dial: {
                // The number is the view tag set in showCallDialog; a null tag makes the tap do
                // nothing.
                String number = (String) v.getTag();
                if (number != null) {
                    mCallIntent = new Intent();
                    mCallIntent.setAction(Intent.ACTION_DIAL);
                    mCallIntent.setData(Uri.parse("tel:" + number));
                    startActivity(mCallIntent);
                }

                break;
            }
            case R.id.dialed: {
                // Two-stage button: the first tap, while the tag still holds the number, dials and
                // marks itself as dialed; the next tap, with the tag cleared, polls the server for
                // the call result.
                final String number = (String) v.getTag();
                if (number != null) {
                    // Clearing the tag is what moves the next tap on this same button to the else
                    // branch below.
                    v.setTag(null);
                    v.setBackgroundResource(R.drawable.green_btn_bg);
                    ((Button) v).setTextColor(Color.WHITE);
                    ((Button) v).setText(R.string.dialed);

                    mCallIntent = new Intent();
                    mCallIntent.setAction(Intent.ACTION_DIAL);
                    mCallIntent.setData(Uri.parse("tel:" + number));
                    startActivity(mCallIntent);

                    // Reveals the separate dial button so the number can be dialed again without
                    // resetting this button.
                    mCallDialog.findViewById(R.id.dial).setVisibility(View.VISIBLE);
                } else {
                    checkCallResult();
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Polls the server once for the outcome of the voice call, using the number and mToken2; a
     * second poll is ignored while one is in flight.
     */
    private void checkCallResult() {
        if (mPendingCall2 != null) {
            return;
        }
        mPendingCall2 = ApiFactory.createService(ApiService.class).checkCallResult(mMobile, mToken2, "1");
        mPendingCall2.enqueue(new Callback<BaseResponse<JsonObject>>() {
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                mPendingCall2 = null;

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }

                if (response.isSuccessful()) {
                    final BaseResponse<JsonObject> body = response.body();
                    if (body != null) {
                        // A 10000 reply with complete session data logs in and finishes; 11801 in
                        // the phone flow shows the no-call dialog; every other outcome, including
                        // HTTP errors, reaches onFailure below.
                        switch (body.bizCode) {
                            default: {
                                break;
                            }
                            case 10000: {
                                if (body.data != null) {
                                    String accessToken = JsonUtils.getString(body.data, "accessToken");
                                    String refreshToken = JsonUtils.getString(body.data, "refreshToken");
                                    String userId = JsonUtils.getString(body.data, "userId");
                                    // All three of access token, refresh token and user id must be
                                    // non-empty; a 10000 reply missing any of them is handled like
                                    // a failure.
                                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(userId)) {
                                        AppsFlyerTracker.trackRegistration(false);

                                        AccountHelper.getInstance().loginPending = true;
                                        // loginPending is set before the session is saved and the
                                        // activity finished; the cast requires the host activity
                                        // to be an AuthActivity.
                                        AccountHelper.getInstance().saveAccountSession((AuthActivity) getActivity(), mMobile, accessToken, refreshToken, userId);
                                        getActivity().finish();

                                        Answers.getInstance().logSignUp(new SignUpEvent().putCustomAttribute("step", "register_success").putCustomAttribute("device_id", DeviceIds.getInstallationId()));

                                        FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_5", null);
                                        return;
                                    }
                                }
                                break;
                            }
                            case 11801: {
                                if (!mIsEmail) {
                                    showNoCallDialog(activity);
                                    return;
                                }
                                break;
                            }
                        }
                    }
                }

                // Calling onFailure directly with a null Throwable reuses its input reset and
                // toast; the throwable is never read there.
                onFailure(call, null);
            }

            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                mPendingCall2 = null;

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }

                // Clearing the input lets the user type again after a failed poll.
                mSmsView.clearInput();
                ToastUtils.showToastRes(R.string.no_connectivity);
            }
        });
    }

    /**
     * Not cancelable and not closed by outside touches, so one of its two buttons must be chosen.
     */
    private void showNoCallDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.opps)
                .setMessage(R.string.no_call)
                .setCancelable(false)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Try again restarts mCallIntent, the dial intent from the last tap on the
                        // dial or dialed button.
                        activity.startActivity(mCallIntent);
                    }
                })
                .setNegativeButton(com.netease.caipiao.dcsdk.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the call dialog as well and drops the reference, so a
                        // later call() builds a new one.
                        if (mCallDialog != null) {
                            mCallDialog.dismiss();
                            mCallDialog = null;
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Asks the server for a number to call; a 10000 reply with both values stores mToken2 and
     * shows the call dialog, 11706 shows its own toast, anything else a generic error toast.
     */
    private void call() {
        if (mPendingCall != null) {
            return;
        }


        // Loading is turned on before the request and turned off first in both callbacks, even
        // when the fragment has since been detached.
        mCallButton.setLoading(true);
        mPendingCall = ApiFactory.createService(ApiService.class).getCallNumber(mMobile);
        mPendingCall.enqueue(new Callback<BaseResponse<JsonObject>>() {
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                mCallButton.setLoading(false);
                mPendingCall = null;

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }

                if (response.isSuccessful()) {
                    final BaseResponse<JsonObject> body = response.body();
                    if (body != null) {
                        switch (body.bizCode) {
                            default: {
                                break;
                            }
                            case 10000: {
                                if (body.data != null) {
                                    String token2 = JsonUtils.getString(body.data, "token");
                                    String smsNumber = JsonUtils.getString(body.data, "smsNumber");
                                    if (!TextUtils.isEmpty(token2) && !TextUtils.isEmpty(smsNumber)) {
                                        // Stored before the dialog opens because the dialed
                                        // button's second tap sends it through checkCallResult.
                                        mToken2 = token2;
                                        showCallDialog(activity, smsNumber);
                                        return;
                                    }
                                }
                                break;
                            }
                            case 11706: { // line busy
                                ToastUtils.showToastRes(R.string.line_busy);
                                return;
                            }
                        }
                    }
                }

                // Reached by HTTP errors, a null body, unknown codes and a 10000 reply missing the
                // token or number.
                ToastUtils.showToastRes(R.string.wrong);
            }

            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                mCallButton.setLoading(false);
                mPendingCall = null;

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }

                // Only transport failures reach this timeout toast; server-side errors go through
                // onResponse.
                ToastUtils.showToastRes(R.string.timeout);
            }
        });
    }

    /**
     * Builds the call dialog with the number shown and the number placed as a tag on both buttons,
     * which onClick reads to dial.
     */
    private void showCallDialog(Activity activity, String number) {
        View callView = activity.getLayoutInflater().inflate(R.layout.call, null);
        ((TextView) callView.findViewById(R.id.number)).setText(number);
        View dialedView = callView.findViewById(R.id.dialed);
        dialedView.setTag(number);
        dialedView.setOnClickListener(this);
        View dialView = callView.findViewById(R.id.dial);
        dialView.setTag(number);
        dialView.setOnClickListener(this);
        // Not cancelable and not closed by outside touches; it is dismissed from the close view or
        // from the no-call dialog's cancel button.
        mCallDialog = new AlertDialog.Builder(activity)
                .setView(callView)
                .setCancelable(false)
                .create();
        callView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCallDialog.dismiss();
            }
        });
        mCallDialog.setCanceledOnTouchOutside(false);
        mCallDialog.show();
    }

    @SuppressWarnings("ConstantConditions")
    private void resendSms(final String mobile) {
        if (mIsEmail) {
            mPending = ApiFactory.createService(ApiService.class).requestEmailCode(mobile, mIsResetPassword ? "PASSWORD_RESET" : "REGISTER", null);
        } else {
            mPending = ApiFactory.createService(ApiService.class).requestSmsCode(mobile, mIsResetPassword ? "PASSWORD_RESET" : "REGISTER", null);
        }
        mPending.enqueue(new Callback<BaseResponse<JsonObject>>() {
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }

                final BaseResponse<JsonObject> body = response.body();
                if (response.isSuccessful() && body != null) {
                    switch (body.bizCode) {
                        case 10000: {
                            // Only this success branch turns the resend button's loading state off
                            // before restarting the 60-second countdown.
                            mButton.progressButton.setLoading(false);
                            mButton.startCountdown(60);
                            showCodeSentToast();

                            // A negative remainMsgNum leaves the old count text in place; a value
                            // of 2, for example, rewrites the line to show two left.
                            int left = JsonUtils.getInt(body.data, "remainMsgNum");
                            if (left >= 0) {
                                String text = TextFormatter.getFormattedString(getContext(), R.string.you_have_d_left_to_request_another_one, left);
                                mLeftTv.setText(text);
                            }
                            // Replacing mToken ties the next code check to the code just sent, so
                            // an older code is checked against the new token.
                            mToken = JsonUtils.getString(body.data, "token");
                            return;
                        }
                        case 11705: {
                            // 11705 shows the limit dialog, whose OK button leaves the screen.
                            alertSmsLimit(activity, body.message);
                            return;
                        }
                        case 11703: {
                            // 11703 carries a target number and message text, and sendSms asks
                            // whether to send that message from the phone before moving to the SMS
                            // screen.
                            final String token = JsonUtils.getString(body.data, "token");
                            final String targetNumber = JsonUtils.getString(body.data, "smsNumber");
                            final String content = JsonUtils.getString(body.data, "msgContent");
                            sendSms(mobile, token, targetNumber, content, body.message);
                            return;
                        }
                        default: {
                            ToastUtils.showToast(body.message);
                            break;
                        }
                    }
                }

                // Every path that does not return, including HTTP errors, a null body and unknown
                // codes after their toast, restarts the countdown at 0 instead of 60.
                mButton.startCountdown(0);
            }

            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }

                alertError(null, null);
                // A transport failure shows the error dialog and also restarts the countdown at 0.
                mButton.startCountdown(0);
            }
        });
    }

    /** Shows the SMS limit dialog. */
    private void alertSmsLimit(final Activity activity, String message) {
        // Not cancelable and not closed by outside touches, so OK is the only way out, and it
        // backs out of this screen through the activity.
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(TextUtils.isEmpty(message) ? getString(R.string.default_over_limit_desc) : message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.onBackPressed();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @SuppressWarnings("ConstantConditions")
    private void sendSms(final String mobile, final String token, final String targetNumber, final String content, String msg) {
        // The dialog keeps the default cancelable setting, so the Back key closes it without
        // either button running and no navigation happens.
        Dialog dialog =
                new AlertDialog.Builder(getActivity())
                        .setMessage(msg)
                        .setPositiveButton(R.string.send_sms, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Both buttons move to the SMS screen; the positive one then also
                                // opens a messaging app with the target number and text filled in.
                                goSendSms(mobile, token, targetNumber, content);

                                final Uri smsUri = Uri.parse("smsto:" + targetNumber);

                                Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                                intent.putExtra("sms_body", content);

                                // When no installed app handles the smsto URI nothing is launched,
                                // and the user is left on the SMS screen that was just pushed.
                                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton(com.netease.caipiao.dcsdk.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                goSendSms(mobile, token, targetNumber, content);
                            }
                        })
                        .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @SuppressWarnings("ConstantConditions")
    private void goSendSms(String mobile, String token, String targetNumber, String content) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Fragment fragment = new SendSmsFragment();
        Bundle arguments = new Bundle();
        // These literal keys, plus the reset flag, make up the whole argument bundle that
        // SendSmsFragment receives.
        arguments.putString("mobile", mobile);
        arguments.putString("token", token);
        arguments.putString("targetNumber", targetNumber);
        arguments.putString("message", content);
        arguments.putBoolean(KEY_IS_RESET_PASSWORD, mIsResetPassword);

        fragment.setArguments(arguments);
        sDisableAnimation = true;
        // Pops only the top back-stack entry before adding SendSmsFragment with its own entry, so
        // the stack depth stays the same.
        activity.getSupportFragmentManager().popBackStackImmediate();  // remove previous fragment
        sDisableAnimation = false;
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.hold, R.anim.gone, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard so it does not stay on screen after this fragment is gone.
        KeyboardUtils.hideKeyboard(mSmsView);
    }

    /**
     * Called by SmsInputView when the input is complete; the code goes straight to the network
     * check in tryCheckCode.
     */
    public void onInputComplete(@NonNull CharSequence input) {
        tryCheckCode(input.toString());
    }

    public void onActionDone() {
        // From the keyboard action, only a full six characters are submitted; shorter input is
        // ignored.
        if (mSmsView.getCurrentNumber().length() == 6) {
            tryCheckCode(mSmsView.getCurrentNumber().toString());
        }
    }

    private void tryCheckCode(final String code) {
        // With no connection the error dialog is shown and no request or loading dialog starts.
        if (!NetworkMonitor2.getInstance().connected) {
            alertError(null, null);
            return;
        }
        // Checking isAdded first keeps getActivity and getString from running after the fragment
        // has been removed.
        if (isAdded()) {
            // This ProgressDialog overload is not cancelable, so it stays until one of the
            // checkCode callbacks dismisses it.
            mLoadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.sending_code), true);
            checkCode(code);
        }
    }

    /**
     * Picks the endpoint from the flags: reset checks the code with mToken only, the third-method
     * flow completes with mToken, and plain registration sends mMobile, mToken and the code.
     */
    private void checkCode(final String code) {
        if (mIsResetPassword) {
            ApiFactory.createService(ApiService.class).checkCodeForReset(mToken, code).enqueue(new Callback<BaseResponse<JsonObject>>() {
                public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                    final Activity activity = getActivity();
                    if (activity == null || activity.isFinishing() || isDetached()) {
                        return;
                    }

                    // Each branch dismisses the loading dialog only after the lifecycle check
                    // passes.
                    mLoadingDialog.dismiss();

                    final BaseResponse<JsonObject> body = response.body();
                    if (response.isSuccessful() && body != null) {
                        switch (body.bizCode) {
                            case 10000: {
                                if (body.data != null) {
                                    // The reset check returns a new token, which goResetPassword
                                    // hands to the reset-password screen in place of mToken.
                                    String token = JsonUtils.getString(body.data, "token");
                                    goResetPassword(mMobile, token);
                                    return;
                                }
                                break;
                            }
                            // Codes 11700 and 11702 mean a wrong code and 11701 an expired one;
                            // each alert clears the input when OK is pressed so the user can type
                            // again.
                            case 11702:
                            case 11700: {
                                alertError(getString(R.string.code_wrong), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mSmsView.clearInput();
                                    }
                                });
                                return;
                            }
                            case 11701: {
                                alertError(getString(R.string.code_expired), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mSmsView.clearInput();
                                    }
                                });
                                return;
                            }
                            case 11810: {
                                // 11810 shows a token-expired dialog that backs out of the screen
                                // however it is dismissed.
                                Dialog dialog = new AlertDialog.Builder(getContext())
                                        .setMessage(R.string.token_expired)
                                        .setPositiveButton(R.string.ok, null)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            public void onDismiss(DialogInterface dialog) {
                                                getActivity().onBackPressed();
                                            }
                                        }).create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                return;
                            }
                            default: {
                                ToastUtils.showToast(body.message);
                                return;
                            }
                        }
                    }

                    // Reached by HTTP errors, a null body, or a 10000 reply with no data.
                    alertError(null, null);
                }

                public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                    final Activity activity = getActivity();
                    if (activity == null || activity.isFinishing() || isDetached()) {
                        return;
                    }

                    mLoadingDialog.dismiss();
                    alertError(null, null);
                }
            });
        } else {
            if (mIsThirdMethod) {
                ApiFactory.createService(ApiService.class).completeByThird(mToken, code).enqueue(new Callback<BaseResponse<JsonObject>>() {
                    public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || isDetached()) {
                            return;
                        }

                        mLoadingDialog.dismiss();

                        final BaseResponse<JsonObject> body = response.body();
                        if (response.isSuccessful() && body != null) {
                            switch (body.bizCode) {
                                case 10000: {
                                    if (body.data != null) {
                                        String accessToken = JsonUtils.getString(body.data, "accessToken");
                                        String refreshToken = JsonUtils.getString(body.data, "refreshToken");
                                        String userId = JsonUtils.getString(body.data, "userId");
                                        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(userId)) {
                                            // The third-method branch passes true to the
                                            // registration tracker, while the other two success
                                            // paths pass false.
                                            AppsFlyerTracker.trackRegistration(true);

                                            AccountHelper.getInstance().loginPending = true;
                                            AccountHelper.getInstance().saveAccountSession((AuthActivity) getActivity(), mMobile, accessToken, refreshToken, userId);
                                            getActivity().finish();

                                            Answers.getInstance().logSignUp(new SignUpEvent().putCustomAttribute("step", "register_success").putCustomAttribute("device_id", DeviceIds.getInstallationId()));

                                            // Reg_5_1 marks completion through the third method,
                                            // as opposed to Reg_5 in the other success paths.
                                            FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_5_1", null);
                                            return;
                                        }
                                    }
                                    // A 10000 reply with incomplete session values returns here
                                    // with no message, so the user stays on the screen with the
                                    // loading dialog gone.
                                    return;
                                }
                                case 11702:
                                case 11700: {
                                    alertError(getString(R.string.code_wrong), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mSmsView.clearInput();
                                        }
                                    });
                                    return;
                                }
                                case 11701: {
                                    alertError(getString(R.string.code_expired), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mSmsView.clearInput();
                                        }
                                    });
                                    return;
                                }
                                case 11810: {
                                    Dialog dialog = new AlertDialog.Builder(getContext())
                                            .setMessage(R.string.token_expired)
                                            .setPositiveButton(R.string.ok, null)
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                public void onDismiss(DialogInterface dialog) {
                                                    getActivity().onBackPressed();
                                                }
                                            }).create();
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    return;
                                }
                                default: {
                                    ToastUtils.showToast(body.message);
                                    return;
                                }
                            }
                        }


                        alertError(null, null);
                    }

                    public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || isDetached()) {
                            return;
                        }

                        mLoadingDialog.dismiss();
                        alertError(null, null);
                    }
                });
            } else {
                ApiFactory.createService(ApiService.class).checkCode(mMobile, mToken, code).enqueue(new Callback<BaseResponse<JsonObject>>() {
                    public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || isDetached()) {
                            return;
                        }

                        mLoadingDialog.dismiss();

                        final BaseResponse<JsonObject> body = response.body();
                        if (response.isSuccessful() && body != null) {
                            switch (body.bizCode) {
                                case 10000: {
                                    if (body.data != null) {
                                        String accessToken = JsonUtils.getString(body.data, "accessToken");
                                        String refreshToken = JsonUtils.getString(body.data, "refreshToken");
                                        String userId = JsonUtils.getString(body.data, "userId");
                                        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(userId)) {
                                            AppsFlyerTracker.trackRegistration(false);

                                            AccountHelper.getInstance().loginPending = true;
                                            AccountHelper.getInstance().saveAccountSession((AuthActivity) getActivity(), mMobile, accessToken, refreshToken, userId);
                                            // In this branch a new account hides the keyboard and
                                            // opens the nickname dialog instead of finishing the
                                            // activity.
                                            if (!mIsResetPassword) {
                                                KeyboardUtils.hideKeyboard(mSmsView);
                                                if (getActivity() != null) {
                                                    showNickNameDialog(getActivity());
                                                }
                                            } else {
                                                getActivity().finish();
                                            }

                                            Answers.getInstance().logSignUp(new SignUpEvent().putCustomAttribute("step", "register_success").putCustomAttribute("device_id", DeviceIds.getInstallationId()));

                                            FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_5", null);
                                            return;
                                        }
                                    }
                                    break;
                                }
                                // In this branch 11702 is not listed and reaches the default
                                // toast, and 11810 shows the expired-code alert instead of a
                                // dialog that leaves the screen.
                                case 11700: {
                                    alertError(getString(R.string.code_wrong), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mSmsView.clearInput();
                                        }
                                    });
                                    return;
                                }
                                case 11701:
                                case 11810: {
                                    alertError(getString(R.string.code_expired), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mSmsView.clearInput();
                                        }
                                    });
                                    return;
                                }
                                default: {
                                    ToastUtils.showToast(body.message);
                                    return;
                                }
                            }
                        }

                        // Reached by HTTP errors, a null body, or a 10000 reply missing the
                        // session values.
                        alertError(null, null);
                    }

                    public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || isDetached()) {
                            return;
                        }

                        mLoadingDialog.dismiss();
                        alertError(null, null);
                    }
                });
            }
        }
    }

    /**
     * Clears the auth back stack and then shows the nickname dialog over what remains.
     */
    private void showNickNameDialog(@NonNull FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (null != fragmentManager) {
            int count = fragmentManager.getBackStackEntryCount();
            // popBackStack is asynchronous, so each inclusive pop is only queued here and runs
            // after this method returns; popping the first entry inclusive already removes every
            // entry above it.
            for (int i = 0; i < count; i++) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        NickNameDialog nickNameDialog = new NickNameDialog(getActivity());
        nickNameDialog.show2();
    }

    @SuppressWarnings("ConstantConditions")
    private void goResetPassword(String mobile, String token) {
        Fragment fragment = new ResetPasswordFragment();
        Bundle arguments = new Bundle();
        arguments.putString("mobile", mobile);
        arguments.putString("token", token);
        fragment.setArguments(arguments);
        sDisableAnimation = true;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Pops the top entry before adding the new fragment with its own back-stack entry, as
        // goSendSms does.
        fragmentManager.popBackStackImmediate();  // remove previous fragment
        sDisableAnimation = false;
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * An empty or null message becomes a generic error when the device reports a connection, or a
     * no-connectivity message when it does not; a null listener makes OK simply close the dialog.
     */
    private void alertError(String message, DialogInterface.OnClickListener listener) {
        if (TextUtils.isEmpty(message)) {
            message = getString(NetworkUtils.isNetworkConnected(App.instance) ? R.string.wrong : R.string.no_connectivity);
        }

        // Outside touches do not close it, but it keeps the default cancelable setting, so Back
        // closes it without the listener running.
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
