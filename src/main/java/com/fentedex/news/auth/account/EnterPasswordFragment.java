/*
 * Runs the sign-in screen, where a user types a phone number or email and a password, or signs in
 * through Facebook, and then routes to the next auth step based on the server's bizCode.
 * onCreateView picks the phone or email layout from the is_email argument, prefills the account
 * field from the mobile argument, and wires the buttons to onClick. Text watchers on both fields
 * call refresh, so the log-in button is enabled only while both fields have text and no request is
 * loading. tryLogin and checkThirdAccount send Retrofit requests. Their callbacks either save the
 * session through AccountHelper and finish the activity, or show field errors, toasts or dialogs.
 * Each navigation replaces android.R.id.content with another fragment.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.AuthActivity;
import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.AppsFlyerTracker;
import com.fentedex.news.util2.JsonUtils;
import com.fentedex.news.util2.KeyboardUtils;
import com.fentedex.news.util2.NetworkMonitor2;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.PasswordEncoder;
import com.fentedex.news.util2.SpannableBuilder;
import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.util2.UriUtils;
import com.fentedex.news.widget.ClearEditText;
import com.fentedex.news.widget.FBProgressButton;
import com.facebook.login.widget.LoginButton;
import com.fentedex.news.widget.PasswordEditText;
import com.fentedex.news.widget.ProgressButtonNew;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.netease.tech.plugin.utils.PluginUtils;
import com.netease.tech.uibus.UIBusService;
import com.transsnet.news.more.common.R;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterPasswordFragment extends NewsBaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Account input: the email view or the mobile view, chosen by mIsEmail. Every later read of
     * the account goes through this field.
     */
    private ClearEditText mMobileView;
    /**
     * Prefilled account from the arguments after validation. tryLogin overwrites it with the field
     * text before sending, and it is the account saved on success.
     */
    private String mMobile;
    /**
     * Set from the is_email argument. It chooses the layout, the account validation, the error
     * strings and which entry fragment goEnterMobile opens.
     */
    private boolean mIsEmail;
    /**
     * Argument keys read in onCreateView. KEY_MOBILE is also used to pass the account on to the
     * other fragments this screen opens.
     */
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_IS_EMAIL = "is_email";
    /**
     * Log-in button. Its isLoading flag keeps refresh from re-enabling it while a request is
     * pending.
     */
    private ProgressButtonNew mButton;
    private PasswordEditText mPasswordEditText;
    /**
     * SDK login button that actually starts the Facebook flow. mFacebook is the button the user
     * taps; it triggers this one with performClick and shows progress.
     */
    private LoginButton mFacebook_button;
    private FBProgressButton mFacebook;
    /**
     * Created in faceBookBtnInit. It receives the activity result forwarded by onActivityResult
     * and dispatches it to the registered Facebook callback.
     */
    private CallbackManager callbackManager;
    /**
     * Always gets the click listener, but onActivityCreated makes it visible only when the back
     * stack has entries.
     */
    private View mBackButton;
    private Call<BaseResponse<JsonObject>> mPending;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds and wires the views. The setText on mMobileView near the end fires the account
        // watcher, which calls refresh and clears the password error, so mButton and
        // mPasswordEditText must already be assigned by then.
        View v = inflater.inflate(R.layout.fragment_enter_password, container, false);

        mBackButton = v.findViewById(R.id.back);
        mBackButton.setOnClickListener(this);

        // Missing arguments count as phone mode.
        mIsEmail = getArguments() != null && getArguments().getBoolean(KEY_IS_EMAIL, false);

        TextView switch_phone = (TextView) v.findViewById(R.id.switch_phone);

        // Hidden by default. It is shown only in email mode when the saved country code is "ng".
        switch_phone.setVisibility(View.GONE);
        if (mIsEmail) {
            mMobileView = (ClearEditText) v.findViewById(R.id.email);
            mMobileView.setVisibility(View.VISIBLE);
            (v.findViewById(R.id.prefix)).setVisibility(View.GONE);
            (v.findViewById(R.id.mobile)).setVisibility(View.GONE);


            // Builds the terms line: a hint, then two clickable coloured spans that open pages
            // through the UIBusService plugin, joined by the "and" string with double-space
            // separators.
            SpannableBuilder spannable = new SpannableBuilder();
            spannable.append(getString(R.string.sign_up_hint_1));
            spannable.append("  ");
            spannable.appendClickable(getString(R.string.sign_up_hint_2), Color.parseColor("#3656a3"), new SpannableBuilder.SpanClickListener() {
                @Override
                public void onClick() {
                    ((UIBusService) (PluginUtils.getService(UIBusService.class.getName())))
                            .openUri("https://www.newsportal.example/maker/policy/term.html", null);
                }
            });
            spannable.append("  ");
            spannable.append(getString(R.string.and));
            spannable.append("  ");
            spannable.appendClickable(getString(R.string.sign_up_hint_3), Color.parseColor("#3656a3"), new SpannableBuilder.SpanClickListener() {
                @Override
                public void onClick() {
                    ((UIBusService) (PluginUtils.getService(UIBusService.class.getName())))
                            .openUri("https://www.newsportal.example/maker/policy/privacy-policy.html", null);
                }
            });


            TextView terms = (TextView) v.findViewById(R.id.terms);
            terms.setVisibility(View.VISIBLE);
            terms.setText(spannable);

            // LinkMovementMethod is what delivers taps to the clickable spans; without it the
            // spans would not respond.
            terms.setMovementMethod(LinkMovementMethod.getInstance());

            if ("ng".equals(CountryManager.getSavedCountryCode())) {
                switch_phone.setVisibility(View.VISIBLE);
                switch_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing null puts no is_email flag in the new instance's arguments, so
                        // it opens in phone mode with an empty account field.
                        goEnterPassword(null);
                    }
                });
            }
        } else {
            // Phone mode shows the prefix and the create-new link instead of the terms text.
            mMobileView = (ClearEditText) v.findViewById(R.id.mobile);
            mMobileView.setVisibility(View.VISIBLE);
            (v.findViewById(R.id.prefix)).setVisibility(View.VISIBLE);
            (v.findViewById(R.id.email)).setVisibility(View.GONE);
            (v.findViewById(R.id.create_new)).setVisibility(View.VISIBLE);
        }

        // Any edit to the account re-evaluates the button and clears the errors on both fields,
        // since a changed account makes either error stale.
        mMobileView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refresh();
                mMobileView.setError(null);
                mPasswordEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Account errors are shown in the separate error2 view, apart from the password error
        // view.
        mMobileView.setErrorView((TextView) v.findViewById(R.id.error2));
        ((TextView) v.findViewById(R.id.prefix)).setText(CountryManager.getPhonePrefix());

        v.findViewById(R.id.flag);

        TextView change_region = (TextView) v.findViewById(R.id.change_region);

        // Tints the chevron and places it at the relative end of the region link, so it sits on
        // the left in right-to-left layouts.
        Drawable dra = AppCompatResources.getDrawable(v.getContext(), R.drawable.ic_keyboard_arrow_right_black_18dp);
        DrawableCompat.setTint(dra, Color.parseColor("#f70032"));
        change_region.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dra, null);
        change_region.setOnClickListener(this);

        v.findViewById(R.id.close).setOnClickListener(this);
        v.findViewById(R.id.create_new).setOnClickListener(this);
        v.findViewById(R.id.forgot_password).setOnClickListener(this);
        v.setOnClickListener(this);


        mButton = (ProgressButtonNew) v.findViewById(R.id.log_in);
        // Starts disabled; refresh enables it once both fields have text.
        mButton.setEnabled(false);
        mButton.setText(R.string.log_in);
        mButton.setLoadingText("");
        mButton.setOnClickListener(this);


        mPasswordEditText = (PasswordEditText) v.findViewById(R.id.password_edit_text);
        mPasswordEditText.setErrorView((TextView) v.findViewById(R.id.error));
        // The IME done action reaches onEditorAction and tries to log in. Password edits reach
        // this fragment's own onTextChanged.
        mPasswordEditText.setOnEditorActionListener(this);
        mPasswordEditText.addTextWatcher(this);

        // An invalid prefill becomes an empty string instead of being shown. For example, "abc"
        // fails isValidEmail in email mode, and "+123" fails isDigitsOnly in phone mode because of
        // the plus sign. A null value stays null.
        if (getArguments() != null) {
            mMobile = getArguments().getString(KEY_MOBILE);
            if (mIsEmail) {
                if (mMobile != null && !UriUtils.isValidEmail(mMobile)) {
                    mMobile = "";
                }
            } else {
                if (mMobile != null && !TextUtils.isDigitsOnly(mMobile)) {
                    mMobile = "";
                }
            }
        }
        // Fires the account watcher, so refresh runs here with the prefilled value.
        mMobileView.setText(mMobile);

        mFacebook_button = v.findViewById(R.id.login_button);
        mFacebook = v.findViewById(R.id.facebook);
        mFacebook.setProgressBarColor(Color.parseColor("#4a70be"));
        mFacebook.setOnClickListener(this);
        // Must run after mFacebook_button and mFacebook are found, because the callbacks use both.
        faceBookBtnInit();

        mMobileView.requestFocus();
        FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_2_3", null);
        return v;
    }

    /**
     * Configures the SDK button's read permissions and binds it to this fragment, so the login
     * result comes back through onActivityResult. Success sends the token to checkThirdAccount,
     * which stops the spinner once a response arrives. Cancel stops the spinner, and error stops
     * it and shows a dialog.
     */
    private void faceBookBtnInit() {
        mFacebook_button.setReadPermissions(Arrays.asList("public_profile",
                "user_friends", "email"));
        mFacebook_button.setFragment(this);
        callbackManager = CallbackManager.Factory.create();
        mFacebook_button.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        checkThirdAccount(loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        mFacebook.setLoading(false);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        mFacebook.setLoading(false);
                        alertError();
                    }
                }
        );

    }

    /**
     * The message depends on the network state at the time it is shown: a generic error when
     * connected, a no-connectivity message otherwise. Tapping outside does not dismiss it.
     */
    private void alertError() {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(NetworkUtils.isNetworkConnected(App.instance) ? R.string.wrong : R.string.no_connectivity)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Exchanges the Facebook access token with the server. The result can log the user in, ask for
     * a mobile number, or show a message.
     */
    private void checkThirdAccount(String token) {
        ApiService apiService = ApiFactory.createService(ApiService.class);
        apiService.checkThirdAccount("facebook", token, null).enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {

                // Skips everything if the host is gone or finishing, because the steps below touch
                // views and call getActivity().
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }
                // The spinner is stopped only after the attachment check, so a detached fragment
                // leaves it unchanged.
                mFacebook.setLoading(false);

                BaseResponse<JsonObject> body = response.body();

                // A non-2xx status or a missing body is shown as the generic or offline dialog.
                if (!response.isSuccessful() || body == null) {
                    alertError();
                    return;
                }

                switch (body.bizCode) {
                    // All four fields are required here, including phone, which becomes the saved
                    // account. Any empty field shows the error dialog and saves nothing.
                    case 10000: {
                        if (body.data == null) {
                            alertError();
                            return;
                        }

                        String sessionToken = JsonUtils.getString(body.data, "accessToken");
                        String refreshToken = JsonUtils.getString(body.data, "refreshToken");
                        String mobile = JsonUtils.getString(body.data, "phone");
                        String userId = JsonUtils.getString(body.data, "userId");
                        if (TextUtils.isEmpty(sessionToken)
                                || TextUtils.isEmpty(refreshToken)
                                || TextUtils.isEmpty(mobile)
                                || TextUtils.isEmpty(userId)) {
                            alertError();
                            return;
                        }

                        AppsFlyerTracker.initTrackingParams();
                        // The cast requires the host activity to be an AuthActivity. Finishing
                        // afterwards closes the whole sign-in flow.
                        AccountHelper.getInstance().saveAccountSession((AuthActivity) getActivity(), mobile, sessionToken, refreshToken, userId);
                        getActivity().finish();


                        return;
                    }
                    // Needs a non-empty token in data, which is handed to the add-mobile-number
                    // screen; otherwise the error dialog is shown.
                    case 11608: {
                        if (body.data == null) {
                            alertError();
                            return;
                        }

                        String token = JsonUtils.getString(body.data, "token");

                        if (TextUtils.isEmpty(token)) {
                            alertError();
                            return;
                        }

                        goAddMobileNumber(token);
                        return;
                    }
                    case 11607: {
                        // Shows a fixed string rather than the server message.
                        ToastUtils.showToast(getActivity().getString(R.string.facebook_error));
                        return;
                    }
                    default: {
                        // Any other code shows the server's own message.
                        ToastUtils.showToast(body.message);
                        return;
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
            }
        });
    }

    /**
     * Pushes a fresh instance of this screen with only the mobile key. Because is_email is absent,
     * it always opens in phone mode. commitAllowingStateLoss lets the commit proceed even after
     * the state is saved, where a plain commit would throw.
     */
    private void goEnterPassword(String mobile) {
        Fragment f = new EnterPasswordFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MOBILE, mobile);
        f.setArguments(args);

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, f)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Pushes the add-mobile-number screen with the server token, using the same slide animations
     * and back-stack entry as the other forward steps.
     */
    private void goAddMobileNumber(String token) {
        Fragment f = AddMobileNumberFragment.newInstance(token);

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, f)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows back only when there is an entry to pop, for example when this screen was pushed
        // by goEnterPassword.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mBackButton.setOnClickListener(this);
            mBackButton.setVisibility(View.VISIBLE);
        }

        // Sets the initial button state once the activity exists.
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook SDK result never reaches the callback and the
        // spinner keeps running.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the screen leaves the foreground, such as on navigation or when
        // the region activity starts.
        KeyboardUtils.hideKeyboard(mPasswordEditText);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the callback along with the view; onCreateView registers a new one when the
        // view is rebuilt.
        mFacebook_button.unregisterCallback(callbackManager);

    }

    /**
     * Clicking the SDK button starts its login flow. The visible button's spinner runs until the
     * callback or checkThirdAccount's response stops it.
     */
    private void goFacebook() {
        mFacebook_button.performClick();
        mFacebook.setLoading(true);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every wired view by id. Ids without a case do nothing.
        switch (v.getId()) {
            case R.id.back: {
                getActivity().onBackPressed();
                break;
            }
            // Reached from the root view's listener; hides the keyboard.
            case R.id.fragment_root: {
                KeyboardUtils.hideKeyboard(v);
                break;
            }
            case R.id.create_new: {
                goEnterMobile();
                break;
            }
            case R.id.change_region: {
                startActivity(new Intent(getActivity(), ChangeRegionActivity.class));
                break;
            }
            case R.id.close: {
                getActivity().finish();
                break;
            }
            // Uses the current password text, the same entry point as the IME done action.
            case R.id.log_in: {
                tryLogin(mPasswordEditText.getText());
                break;
            }
            case R.id.forgot_password: {
                tryResetPassword();
                break;
            }
            case R.id.facebook: {
                goFacebook();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Opens account recovery with the current field text, even if it is empty or invalid. The mode
     * flag is passed under the key "email", not KEY_IS_EMAIL.
     */
    private void tryResetPassword() {
        Fragment f = new FindAccountFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MOBILE, mMobileView.getText().toString());
        args.putBoolean("email", mIsEmail);
        f.setArguments(args);

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, f)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        KeyboardUtils.hideKeyboard(mMobileView);
    }

    /**
     * Pushes the SMS-sending screen with the account, token, target number and message, flagged as
     * a password reset.
     */
    private void goSendSms(String mobile, String token, String targetNumber, String message) {

        Fragment f = new SendSmsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MOBILE, mobile);
        args.putString("token", token);
        args.putString("targetNumber", targetNumber);
        args.putString("message", message);
        args.putBoolean("isResetPassword", true);
        f.setArguments(args);

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, f)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Shows a fixed frozen-account title with the server-supplied message as the body. The dialog
     * is not dismissed by outside taps.
     */
    private void accountFrozen(String title, String message) {

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.account_frozen)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Restarts the flow at the entry screen. It clears the whole back stack, then replaces the
     * content without a back-stack entry, so the email or phone entry fragment becomes the root.
     */
    private void goEnterMobile() {
        KeyboardUtils.hideKeyboard(mPasswordEditText);
        // The static flag is raised only around the synchronous pop, and lowered before the new
        // fragment is added.
        NewsBaseFragment.sDisableAnimation = true;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        NewsBaseFragment.sDisableAnimation = false;
        Fragment f = null;
        if (mIsEmail) {
            f = new EnterEmailFragment();
        } else {
            f = new EnterMobileFragment();
        }
        fragmentManager.beginTransaction()
                .replace(android.R.id.content, f)
                .commitAllowingStateLoss();
    }

    /**
     * Only IME_ACTION_DONE is consumed and returns true. Other actions return false, so the
     * default editor handling still applies.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE: {
                tryLogin(mPasswordEditText.getText());
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Checks run in order. An empty account, or an invalid email in email mode, puts an error on
     * the account field; phone mode only checks that the account is non-empty. An empty password
     * returns silently. Being offline shows a dialog without sending anything.
     */
    private void tryLogin(CharSequence password) {
        mMobile = mMobileView.getText().toString();

        if (TextUtils.isEmpty(mMobile) || (mIsEmail && !UriUtils.isValidEmail(mMobile))) {
            mMobileView.setError(getString(mIsEmail ? R.string.email_error : R.string.mobile_error));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            return;
        }

        if (!NetworkMonitor2.getInstance().connected) {
            alertError(null);
            return;
        }
        // Loading starts before the request, so refresh leaves the button alone while the request
        // is in flight.
        mButton.setLoading(true);
        ApiService apiService = ApiFactory.createService(ApiService.class);
        // The password goes through PasswordEncoder before sending; the account is sent as typed.
        apiService.login(mMobile, PasswordEncoder.encode(password.toString())).enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {

                // Same attachment guard as the Facebook path: nothing touches views once the
                // fragment has left its activity.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }

                mButton.setLoading(false);
                // After a response, enablement depends only on the password, because the account
                // was already checked before sending.
                mButton.setEnabled(!TextUtils.isEmpty(mPasswordEditText.getText()));

                BaseResponse<JsonObject> body = response.body();

                if (!response.isSuccessful() || body == null) {
                    alertError(null);
                    return;
                }

                switch (body.bizCode) {
                    // Unlike the Facebook path, only three fields are required. The typed account
                    // in mMobile becomes the saved account.
                    case 10000: {
                        if (body.data == null) {
                            alertError(null);
                            return;
                        }

                        String sessionToken = JsonUtils.getString(body.data, "accessToken");
                        String refreshToken = JsonUtils.getString(body.data, "refreshToken");
                        String userId = JsonUtils.getString(body.data, "userId");
                        if (TextUtils.isEmpty(sessionToken) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(userId)) {
                            alertError(null);
                            return;
                        }
                        AppsFlyerTracker.initTrackingParams();
                        AccountHelper.getInstance().saveAccountSession((AuthActivity) getActivity(), mMobile, sessionToken, refreshToken, userId);
                        getActivity().finish();

                        return;
                    }
                    // account not registered
                    case 11601: {
                        // Picks the email or phone variant of the not-registered message, shown
                        // under the account field.
                        mMobileView.setError(getString(mIsEmail ? R.string.email_not_registered : R.string.not_registered));
                        return;
                    }
                    // account frozen
                    case 11602: {
                        // The dialog shows the server's message as its body.
                        accountFrozen(mMobile, body.message);
                        return;
                    }
                    // wrong password
                    case 11603: {
                        mPasswordEditText.setError(getString(R.string.wrong_password));
                        return;
                    }
                    case 11000: {
                        // Shows the same error as the local validation in this method.
                        mMobileView.setError(getString(mIsEmail ? R.string.email_error : R.string.mobile_error));
                        return;
                    }
                    default: {
                        // Unlisted codes show the server's message as a toast.
                        ToastUtils.showToast(body.message);
                        return;
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {

                // On a transport failure, the button is restored the same way as in onResponse and
                // the generic or offline dialog is shown.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }
                mButton.setLoading(false);
                mButton.setEnabled(!TextUtils.isEmpty(mPasswordEditText.getText()));
                alertError(null);
            }
        });
    }

    /**
     * Pushes the SMS verification screen. The message travels under the key "over_limit", with the
     * remaining count and a password-reset flag.
     */
    private void goVerifySms(String mobile, String token, int remainingSmsCount, String message) {
        Fragment f = new VerifySmsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MOBILE, mobile);
        args.putString("token", token);
        args.putInt("remainingSmsCount", remainingSmsCount);
        args.putString("over_limit", message);
        args.putBoolean("isResetPassword", true);
        f.setArguments(args);

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, f)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * A null or empty message falls back to the network-dependent text. For example,
     * alertError(null) while offline shows no_connectivity.
     */
    private void alertError(String message) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage((TextUtils.isEmpty(message)) ? getString(NetworkUtils.isNetworkConnected(App.instance) ? R.string.wrong : R.string.no_connectivity) : message)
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
        // Password edits clear only the password error, whereas the account watcher clears both.
        refresh();
        mPasswordEditText.setError(null);
    }

    private void refresh() {

        if (!mButton.isLoading) {
            mButton.setEnabled(!TextUtils.isEmpty(mMobileView.getText()) && !TextUtils.isEmpty(mPasswordEditText.getText()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
