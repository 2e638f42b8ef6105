/*
 * Shows a login dialog with Facebook, Google and Twitter sign-in, plus buttons that hand off to
 * AccountHelper for phone or email sign-up and account login. Each social flow ends in
 * checkThirdAccount, which sends the provider name and token to the server through ApiService and,
 * on a complete reply, stores the session through AccountHelper. Along the way the provider's
 * display name and avatar are written to the shared AccountHelper thirdPartInfo. Results from the
 * Google, Twitter and Facebook screens come back through onActivityResult, which routes them to
 * the right SDK by request code. Cancelling or closing the dialog finishes the host activity.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.Group;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentedex.news.auth.AccountAuthActivity;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.AppsFlyerTracker;
import com.fentedex.news.util2.JsonUtils;
import com.fentedex.common.widget.ToastUtils;
import com.fentedex.news.widget.NickNameDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginDialogFragment extends AccountBaseDialogFragment implements View.OnClickListener {
    public static final String TAG = LoginDialogFragment.class.getSimpleName();
    public static final String FACE_BOOK_PROVIDER = "facebook";
    public static final String TWITTER_PROVIDER = "twitter";
    public static final String GOOGLE_PROVIDER = "google";
    public static final int REQUEST_CODE_GOOGLE = 9001;
    public static final int REQUEST_CODE_TWITTER = 0x8c;
    /**
     * Taken from the Facebook SDK's login offset, so onActivityResult can recognise results
     * started by logInWithReadPermissions below.
     */
    public static final int REQUEST_CODE_FACEBOOK = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    /**
     * Created by initFacebookLoginConfig during initView; onActivityResult forwards Facebook
     * results to it, so it has to exist before that request code can arrive.
     */
    CallbackManager callbackManager;

    @Override
    void initView(final Dialog dialog) {
        // The layout must be set first because every findViewById below looks up views inside it.
        dialog.setContentView(R.layout.fragment_login);

        dialog.findViewById(R.id.close).setOnClickListener(this);
        dialog.findViewById(R.id.img_login_facebook).setOnClickListener(this);
        // The callback is registered as soon as the Facebook button is wired, so it is in place
        // before any tap can start a login.
        initFacebookLoginConfig();

        dialog.findViewById(R.id.img_login_google).setOnClickListener(this);
        dialog.findViewById(R.id.img_login_twitter).setOnClickListener(this);
        dialog.findViewById(R.id.join_number_btn).setOnClickListener(this);
        dialog.findViewById(R.id.join_email_btn).setOnClickListener(this);
        dialog.findViewById(R.id.login_in_btn).setOnClickListener(this);
        dialog.findViewById(R.id.have_account).setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        Group group = dialog.findViewById(R.id.group);
        // The group is shown only when the country code is exactly "ng"; calling equals on the
        // literal means a null code simply hides it.
        if ("ng".equals(CountryManager.getCountryCode())) {
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Backing out of the dialog ends the whole host activity; the check skips the finish when
        // the fragment is detached or the activity is already finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawing visible,
            // instead of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // Keeps the soft keyboard hidden when the dialog appears and stops the window from
            // resizing or panning for it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    private void initFacebookLoginConfig() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The server check starts at once with the raw token, while the Graph "me"
                        // request below runs separately, so both write thirdPartInfo in whichever
                        // order they complete.
                        checkThirdAccount(FACE_BOOK_PROVIDER, loginResult.getAccessToken().getToken(), null);
                        AccessToken accessToken = loginResult.getAccessToken();
                        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    AccountHelper.getInstance().thirdPartInfo.displayName = object.optString("name");
                                    JSONObject jsonObject = object.optJSONObject("picture");
                                    if (jsonObject != null) {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        if (data != null) {
                                            AccountHelper.getInstance().thirdPartInfo.avatarUrl = data.optString("url");
                                        }
                                        // save runs only when a picture object is present; a reply
                                        // with only a name sets displayName in memory and leaves
                                        // saving to a later call.
                                        AccountHelper.getInstance().thirdPartInfo.save();
                                    }
                                }
                            }
                        });
                        graphRequest.executeAsync();
                    }

                    // A user cancel leaves the dialog open and shows nothing.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        ToastUtils.showToastRes(R.string.login_failed);
                    }
                });

    }

    /**
     * Created on the first Twitter tap and then kept, so onActivityResult can pass it the result;
     * while it is null, Twitter results fall through to the other branches.
     */
    TwitterAuthClient twitterAuthClient;

    private void loginByTwitter() {
        if (twitterAuthClient == null) {
            twitterAuthClient = new TwitterAuthClient();
        }
        FragmentActivity activity = getActivity();
        com.twitter.sdk.android.core.Callback<TwitterSession> callback = new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Twitter is the only provider that sends both a token and a secret; Facebook and
                // Google pass null as the secret.
                checkThirdAccount(TWITTER_PROVIDER, ((TwitterAuthToken) result.data.getAuthToken()).token, ((TwitterAuthToken) result.data.getAuthToken()).secret);
                AccountHelper.getInstance().thirdPartInfo.displayName = result.data.getUserName();
                AccountHelper.getInstance().thirdPartInfo.save();
            }

            @Override
            public void failure(TwitterException exception) {
                ToastUtils.showToastRes(R.string.login_failed);
            }
        };
        // The client checks the activity (an installed Twitter app first, then the web flow) and
        // reports a failure to start through the callback.
        twitterAuthClient.authorize(activity, callback);
    }

    private void loginByGoogle() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        String str = getString(R.string.default_web_client_id);
        // Requesting an ID token for the web client id makes the returned account carry the token
        // that onActivityResult later sends to the server.
        builder.requestIdToken(str);
        builder.requestEmail();
        GoogleSignInOptions gso = builder.build();
        FragmentActivity activity = getActivity();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, gso);
        Intent intent = signInClient.getSignInIntent();
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // tagged REQUEST_CODE_GOOGLE.
        startActivityForResult(intent, REQUEST_CODE_GOOGLE);
    }

    /**
     * Shared end point of all three social logins: it records a hash of the token, asks the server
     * whether the third-party account is known, and acts on the reply's bizCode.
     */
    final void checkThirdAccount(final String provider, final String idToken, final String tokenSecret) {
        if (!TextUtils.isEmpty(idToken)) {
            // Only the token's hashCode is kept in thirdPartInfo, for example "ab" gives 97*31+98
            // = 3105; a null or empty token leaves the previous hash in place.
            AccountHelper.getInstance().thirdPartInfo.tokenHash = idToken.hashCode();
        }

        ApiService service = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<JsonObject>> call = service.checkThirdAccount(provider, idToken, tokenSecret);
        call.enqueue(new Callback<BaseResponse<JsonObject>>() {

            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                Activity activity = getActivity();
                // The reply can arrive after the dialog or activity is gone, and every branch
                // below touches the activity, so it stops here.
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }

                BaseResponse<JsonObject> body = response.body();
                // An HTTP error or empty body gets the alertError dialog, while a network failure
                // in onFailure only shows a toast.
                if (!response.isSuccessful() || body == null) {
                    alertError();
                    return;
                }
                switch (body.bizCode) {
                    case 11607:
                        // This code gets a toast formatted with the provider name, with no error
                        // dialog.
                        ToastUtils.showToast(getActivity().getString(R.string.thirdpart_error, provider));
                        break;
                    case 11608:
                        // This code counts as handled only when data holds a non-empty "token";
                        // anything else falls to alertError.
                        if (body.data != null && !TextUtils.isEmpty(JsonUtils.getString(body.data, "token"))) {
                            // a token came back: nothing more to do here
                        } else {
                            alertError();
                        }
                        break;
                    case 10000:
                        if (body.data != null) {
                            String accessToken = JsonUtils.getString(body.data, "accessToken");
                            String refreshToken = JsonUtils.getString(body.data, "refreshToken");
                            String userId = JsonUtils.getString(body.data, "userId");
                            final String name = JsonUtils.getString(body.data, "name");
                            final String avatarUrl = JsonUtils.getString(body.data, "avatarUrl");
                            // All three of accessToken, refreshToken and userId must be non-empty;
                            // if any is missing, or data is null, control reaches the alertError
                            // after this block.
                            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)
                                    && !TextUtils.isEmpty(userId)) {
                                AppsFlyerTracker.initTrackingParams();
                                AccountHelper.getInstance().thirdPartInfo.provider = provider;
                                // The server's name and avatar replace values set earlier by the
                                // SDK callbacks only when present, so a null field keeps the
                                // provider's value.
                                if (name != null) {
                                    AccountHelper.getInstance().thirdPartInfo.displayName = name;
                                }
                                if (avatarUrl != null) {
                                    AccountHelper.getInstance().thirdPartInfo.avatarUrl = avatarUrl;
                                }
                                AccountHelper.getInstance().thirdPartInfo.save();
                                // The cast requires the host activity to be an
                                // AccountAuthActivity. On success, an account with no nickname
                                // gets an edit-only nickname dialog prefilled with the server
                                // name; otherwise the activity finishes, as it also does on
                                // failure.
                                AccountHelper.getInstance().saveAccountSession((AccountAuthActivity) getActivity(), provider, accessToken, refreshToken, userId, true, new AccountHelper.LoginCallback() {
                                    @Override
                                    public void onSuccess2() {
                                        if (AccountHelper.getInstance().accountInfo != null && TextUtils.isEmpty(AccountHelper.getInstance().accountInfo.nickname)) {
                                            NickNameDialog nickNameDialog = new NickNameDialog(getActivity());
                                            nickNameDialog.editOnly = true;
                                            nickNameDialog.nickEdit.setText(name);
                                            nickNameDialog.show2();
                                        } else {
                                            if (getActivity() != null) {
                                                getActivity().finish();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure2() {
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                                ToastUtils.showToastRes(R.string.third_login_successful);
                                // Returning here skips the alertError that handles an incomplete
                                // reply.
                                return;
                            }
                        }
                        alertError();
                        break;
                    // Any other bizCode is reported with the generic login-failed toast.
                    default:
                        ToastUtils.showToastRes(R.string.login_failed);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                ToastUtils.showToastRes(R.string.login_failed);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                getActivity().finish();
                break;
            case R.id.login_in_btn:
            // Both buttons open the same account login; the two boolean flags passed to addAccount
            // tell the three button kinds apart.
            case R.id.have_account:
                AccountHelper.getInstance().addAccount(getActivity(), false, true);
                break;
            case R.id.join_number_btn:
                AccountHelper.getInstance().addAccount(getActivity(), true, false);
                break;
            case R.id.join_email_btn:
                AccountHelper.getInstance().addAccount(getActivity(), true, true);
                break;

            case R.id.img_login_facebook:
                // Logging out first clears any current Facebook login, so each tap runs a fresh
                // login and onSuccess delivers a new token.
                LoginManager.getInstance().logOut();
                // Passing the fragment makes the SDK start its activity from here, so the result
                // returns to this fragment's onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                break;
            case R.id.img_login_google:
                loginByGoogle();
                break;
            case R.id.img_login_twitter:
                loginByTwitter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Twitter branch is checked first and only once the client exists; any other code goes
        // on to the Google and Facebook checks.
        if (requestCode == REQUEST_CODE_TWITTER && twitterAuthClient != null) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        } else {
            if (requestCode == REQUEST_CODE_GOOGLE) {
                // A null, failed or successful result all become one task, so the try block below
                // only has to handle one exception type.
                Task<GoogleSignInAccount> googleSignIn = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount signInAccount = googleSignIn.getResult(ApiException.class);
                    // Name and avatar are saved before the server check, so the success branch
                    // there can overwrite them with the server's values.
                    AccountHelper.getInstance().thirdPartInfo.displayName = signInAccount.getDisplayName();
                    AccountHelper.getInstance().thirdPartInfo.avatarUrl = signInAccount.getPhotoUrl().toString();
                    AccountHelper.getInstance().thirdPartInfo.save();
                    // The ID token exists because loginByGoogle asked for it with requestIdToken.
                    checkThirdAccount(GOOGLE_PROVIDER, signInAccount.getIdToken(), null);
                } catch (ApiException apiException) {
                    // Any ApiException, including a sign-in the user cancelled, shows the
                    // provider-specific error toast.
                    ToastUtils.showToast(getActivity().getString(R.string.thirdpart_error, GOOGLE_PROVIDER));
                }
            } else if (requestCode == REQUEST_CODE_FACEBOOK) {
                // Hands the result to callbackManager, which invokes the FacebookCallback
                // registered in initFacebookLoginConfig.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
