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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.c.k;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.q;
import com.google.gson.JsonObject;
import com.transsnet.news.more.common.R;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.d_2;
import com.twitter.sdk.android.core.identity.g;
import com.twitter.sdk.android.core.internal.scribe.e_2;
import com.twitter.sdk.android.core.internal.scribe.y;
import com.twitter.sdk.android.core.m;
import com.twitter.sdk.android.core.p;
import com.twitter.sdk.android.core.t;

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
    /**
     * Must differ from the Google and Facebook codes, since onActivityResult dispatches only on
     * this value.
     */
    public static final int REQUEST_CODE_TWITTER = 0x8c;
    /**
     * Taken from the Facebook SDK rather than fixed, so it always matches the code the SDK uses
     * for its login activity.
     */
    public static final int REQUEST_CODE_FACEBOOK = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    CallbackManager callbackManager;

    @Override
    void initView(final Dialog dialog) {
        dialog.setContentView(R.layout.fragment_login);

        dialog.findViewById(R.id.close).setOnClickListener(this);
        dialog.findViewById(R.id.img_login_facebook).setOnClickListener(this);
        // Registers the Facebook callback once per dialog view; callbackManager must exist before
        // any Facebook result arrives.
        initFacebookLoginConfig();

        dialog.findViewById(R.id.img_login_google).setOnClickListener(this);
        dialog.findViewById(R.id.img_login_twitter).setOnClickListener(this);
        dialog.findViewById(R.id.join_number_btn).setOnClickListener(this);
        dialog.findViewById(R.id.join_email_btn).setOnClickListener(this);
        dialog.findViewById(R.id.login_in_btn).setOnClickListener(this);
        dialog.findViewById(R.id.have_account).setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        Group group = dialog.findViewById(R.id.group);
        // The extra group is visible only for the "ng" country code and hidden for every other
        // code.
        if ("ng".equals(CountryManager.getCountryCode())) {
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling the dialog closes the hosting activity too, since the dialog is the
        // activity's whole content; a finishing activity is not finished twice.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background lets the layout draw its own shape instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // The keyboard stays hidden and does not resize the dialog, since the login screen has
            // no text input of its own.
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
                        // The server check starts with the token at once; the profile request runs
                        // in parallel, so its name and avatar may be saved before or after the
                        // check finishes.
                        checkThirdAccount(FACE_BOOK_PROVIDER, loginResult.getAccessToken().getToken(), null);
                        AccessToken accessToken = loginResult.getAccessToken();
                        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    AccountHelper.getInstance().thirdPartInfo.name = object.optString("name");
                                    JSONObject jsonObject = object.optJSONObject("picture");
                                    if (jsonObject != null) {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        if (data != null) {
                                            AccountHelper.getInstance().thirdPartInfo.avatarUrl = data.optString("url");
                                        }
                                        // Saved only when a picture object exists, so a response
                                        // with a name but no picture leaves the name unsaved here.
                                        AccountHelper.getInstance().thirdPartInfo.save();
                                    }
                                }
                            }
                        });
                        graphRequest.executeAsync();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        ToastUtils.showToastRes(R.string.login_failed);
                    }
                });

    }

    TwitterAuthClient twitterAuthClient;

    private void loginByTwitter() {
        // One client is reused across taps and kept in the field so onActivityResult can hand it
        // the Twitter result.
        if (twitterAuthClient == null) {
            twitterAuthClient = new TwitterAuthClient();
        }
        FragmentActivity activity = getActivity();
        com.twitter.sdk.android.core.Callback<TwitterSession> callback = new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void a(Result<TwitterSession> result) {
                // Twitter passes both the token and the secret, the only provider that sends a
                // non-null secret.
                checkThirdAccount(TWITTER_PROVIDER, ((TwitterAuthToken) result.a.a).b, ((TwitterAuthToken) result.a.a).c);
                AccountHelper.getInstance().thirdPartInfo.name = result.a.c;
                AccountHelper.getInstance().thirdPartInfo.save();
            }

            @Override
            public void a(t exception) {
                ToastUtils.showToastRes(R.string.login_failed);
            }
        };
        // This throws here instead of returning, because the Twitter flow below needs an activity
        // for its package manager and for launching the authorization.
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        // A finishing activity cannot host the authorization screen, so the login is abandoned
        // without calling back.
        if (activity.isFinishing()) {
            m.b();
            return;
        }
        // record the login impression when a scribe client is available
        com.twitter.sdk.android.core.internal.scribe.a_2 scribeClient = y.a;
        if (scribeClient != null) {
            e_2.a_2 namespaceBuilder = new e_2.a_2();
            namespaceBuilder.a = "android";
            namespaceBuilder.b = "login";
            namespaceBuilder.c = "";
            namespaceBuilder.d = "";
            namespaceBuilder.e = "";
            namespaceBuilder.f = "impression";
            scribeClient.a(namespaceBuilder.a());
        }
        TwitterAuthClient.b_2 callbackWrapper = new TwitterAuthClient.b_2(twitterAuthClient.c, callback);
        PackageManager packageManager = activity.getPackageManager();
        // Stays false when neither app check passes or the first attempt does not start, which
        // triggers the fallback below.
        boolean authorizeStarted = false;
        // try an installed Twitter app (release or beta) first, then fall back to the other handler
        if (g.a(packageManager, "com.twitter.android",
                "3082025d308201c6a00302010202044bd76cce300d06092a864886f70d01010505003073310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f31163014060355040a130d547769747465722c20496e632e310f300d060355040b13064d6f62696c65311630140603550403130d4c656c616e6420526563686973301e170d3130303432373233303133345a170d3438303832353233303133345a3073310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f31163014060355040a130d547769747465722c20496e632e310f300d060355040b13064d6f62696c65311630140603550403130d4c656c616e642052656368697330819f300d06092a864886f70d010101050003818d003081890281810086233c2e51c62232d49cc932e470713d63a6a1106b38f9e442e01bc79ca4f95c72b2cb3f1369ef7dea6036bff7c4b2828cb3787e7657ad83986751ced5b131fcc6f413efb7334e32ed9787f9e9a249ae108fa66009ac7a7932c25d37e1e07d4f9f66aa494c270dbac87d261c9668d321c2fba4ef2800e46671a597ff2eac5d7f0203010001300d06092a864886f70d0101050500038181003e1f01cb6ea8be8d2cecef5cd2a64c97ba8728aa5f08f8275d00508d64d139b6a72c5716b40a040df0eeeda04de9361107e123ee8d3dc05e70c8a355f46dbadf1235443b0b214c57211afd4edd147451c443d49498d2a7ff27e45a99c39b9e47429a1dae843ba233bf8ca81296dbe1dc5c5434514d995b0279246809392a219b")
                || g.a(packageManager, "com.twitter.android.beta",
                "308203523082023aa00302010202044fd0006b300d06092a864886f70d0101050500306b310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130754776974746572310f300d060355040b13064d6f62696c65311430120603550403130b4a6f6e617468616e204c65301e170d3132303630373031313431395a170d3339313032343031313431395a306b310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130754776974746572310f300d060355040b13064d6f62696c65311430120603550403130b4a6f6e617468616e204c6530820122300d06092a864886f70d01010105000382010f003082010a028201010089e6cbdfed4288a9c0a215d33d4fa978a5bdd20be426ef4b497d358a9fd1c6efec9684f059f6955e60e5fda1b5910bb2d097e7421a78f9c81e95cd8ef3bf50add7f8d9f073c0478736a6c7fd38c5871559783a76420d37f3f874f2114ec02532e85587791d24037485b1b95ec8cbc75b52042867988b51c7c3589d5b5972fd20a2e8a7c9ced986873f5008a418b2921daa7cfb78afc174eecdb8a79dc0961bea9740d09c4656ac9b8c86263a788e35af1d4a3f86ce053a1aefb5369def91614a390219f896f378712376baa05934a341798950e229f4f735b86004952b259f23cc9fc3b8c1bc8171984884dc92940e91f2e9a78a84a78f0c2946b7e37bbf3b9b0203010001300d06092a864886f70d010105050003820101001cf15250365e66cc87bb5054de1661266cf87907841016b20dfa1f9f59842020cbc33f9b4d41717db0428d11696a0bade6a4950a48cc4fa8ae56c850647379a5c2d977436b644162c453dd36b7745ccb9ff0b5fc070125024de73dab6dcda5c69372e978a49865f569927199ed0f61d7cbee1839079a7da2e83f8c90f7421a8c81b3f17f1cc05d52aedac9acd6e092ffd9ad572960e779a5b91a78e1aeb2b3c7b24464bd223c745e40abd74fc586310809520d183443fcca3c6ade3be458afedbd3325df9c0e552636e35bb55b240eb8c0ba3973c4fb81213f22363be2d70e85014650c2f4fc679747a7ec31ea7b08da7dd9b9ba279a7fbbc1bd440fbe831bf4")) {
            m.b();
            authorizeStarted = twitterAuthClient.b.a(activity, new g(twitterAuthClient.d, callbackWrapper, TwitterAuthConfig.a()));
        }
        // When the fallback also fails to start, the callback still receives an error, so the user
        // sees the failure toast instead of nothing.
        if (!authorizeStarted) {
            m.b();
            if (!twitterAuthClient.b.a(activity, new d_2(twitterAuthClient.d, callbackWrapper, TwitterAuthConfig.a()))) {
                callbackWrapper.a(new p("Authorize failed."));
            }
        }
    }

    private void loginByGoogle() {
        GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(GoogleSignInOptions.f);
        String str = getString(R.string.default_web_client_id);
        builder.b = true;
        q.a(str);
        // Setting a different server client id on the same builder is rejected, so the id from
        // resources must be the only one used.
        q.b(builder.c == null || builder.c.equals(str), "two different server client ids provided");
        builder.c = str;
        builder.a.add(GoogleSignInOptions.b);
        GoogleSignInOptions gso = builder.b();
        FragmentActivity activity = getActivity();
        com.google.android.gms.auth.api.signin.b_2 signInClient = new com.google.android.gms.auth.api.signin.b_2(activity,
                q.a(gso));
        Context context = signInClient.a;
        Intent intent;
        // The intent differs by the value the client reports; the table lookup is offset by one
        // because that value starts at 1.
        switch (com.google.android.gms.auth.api.signin.h.a[signInClient.a() - 1]) {
            case 1:
                intent = com.google.android.gms.auth.api.signin.internal.h.b(context, signInClient.c);
                break;
            case 2:
                intent = com.google.android.gms.auth.api.signin.internal.h.a(context, signInClient.c);
                break;
            default:
                intent = com.google.android.gms.auth.api.signin.internal.h.c(context, signInClient.c);
                break;
        }
        // The request code must match REQUEST_CODE_GOOGLE so onActivityResult routes the result to
        // the Google branch.
        startActivityForResult(intent, REQUEST_CODE_GOOGLE);
    }

    /**
     * Sends the provider token to the backend and, on a full set of tokens, logs the user in. Only
     * Twitter passes a token secret; Facebook and Google pass null.
     */
    final void checkThirdAccount(final String provider, final String idToken, final String tokenSecret) {
        // Only the hash of the token is kept locally. An empty or null token leaves the previous
        // hash untouched but is still sent to the server.
        if (!TextUtils.isEmpty(idToken)) {
            AccountHelper.getInstance().thirdPartInfo.tokenHash = idToken.hashCode();
        }

        ApiService service = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<JsonObject>> call = service.checkThirdAccount(provider, idToken, tokenSecret);
        call.enqueue(new Callback<BaseResponse<JsonObject>>() {

            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                Activity activity = getActivity();
                // The response can arrive after the dialog or activity has gone; touching views or
                // the activity then would fail, so the result is dropped.
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }

                BaseResponse<JsonObject> body = response.body();
                if (!response.isSuccessful() || body == null) {
                    alertError();
                    return;
                }
                // Only 10000 can lead to a login. 11607 names the provider in the message, 11608
                // is an error only when no token comes back, and any other code is a generic
                // failure.
                switch (body.bizCode) {
                    case 11607:
                        ToastUtils.showToast(getActivity().getString(R.string.thirdpart_error, provider));
                        break;
                    case 11608:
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
                            // All three of access token, refresh token and user id must be
                            // present, otherwise this falls through to the error below instead of
                            // logging in.
                            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)
                                    && !TextUtils.isEmpty(userId)) {
                                AppsFlyerTracker.initTrackingParams();
                                AccountHelper.getInstance().thirdPartInfo.provider = provider;
                                // Null server values keep whatever the provider already saved, so
                                // the server only overrides name and avatar when it sends them.
                                if (name != null) {
                                    AccountHelper.getInstance().thirdPartInfo.name = name;
                                }
                                if (avatarUrl != null) {
                                    AccountHelper.getInstance().thirdPartInfo.avatarUrl = avatarUrl;
                                }
                                AccountHelper.getInstance().thirdPartInfo.save();
                                AccountHelper.getInstance().loginWithThirdParty((AccountAuthActivity) getActivity(), provider, accessToken, refreshToken, userId, true, new AccountHelper.LoginCallback() {
                                    @Override
                                    public void onSuccess2() {
                                        // A logged-in account with no nickname gets the nickname
                                        // dialog prefilled with the server name; otherwise the
                                        // host activity closes.
                                        if (AccountHelper.getInstance().accountInfo != null && TextUtils.isEmpty(AccountHelper.getInstance().accountInfo.nickname)) {
                                            NickNameDialog nickNameDialog = new NickNameDialog(getActivity());
                                            nickNameDialog.namePreset = true;
                                            nickNameDialog.nameInput.setText(name);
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
                                // The success toast is shown as soon as the login call is started,
                                // before its callback reports success or failure.
                                ToastUtils.showToastRes(R.string.third_login_successful);
                                // Returning here skips the alertError that catches every
                                // incomplete 10000 response.
                                return;
                            }
                        }
                        alertError();
                        break;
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
                // Closing via the button finishes the activity directly, the same end result as
                // cancelling the dialog.
                getActivity().finish();
                break;
            case R.id.login_in_btn:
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
                // Logging out first makes every tap start a fresh Facebook login instead of
                // reusing an old session.
                LoginManager.getInstance().logOut();
                // Passing the fragment means the result returns to this fragment's
                // onActivityResult, where it is forwarded to callbackManager.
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
        // Twitter results are checked first and only while a client exists, because before any
        // Twitter login there is nothing to forward. Every other request code falls through to the
        // Google and Facebook branches.
        if (requestCode == REQUEST_CODE_TWITTER && twitterAuthClient != null) {
            m.b();
            new StringBuilder("onActivityResult called with ").append(requestCode).append(" ").append(resultCode);
            if (!twitterAuthClient.b.a()) {
                m.b();
                return;
            }
            com.twitter.sdk.android.core.identity.a_2 authHandler = twitterAuthClient.b.a.get();
            // The handler is cleared only when it reports that it consumed the result, so a result
            // it rejects leaves the pending authorization in place.
            if (authHandler != null && authHandler.a(requestCode, resultCode, data)) {
                twitterAuthClient.b.a.set(null);
            }
        } else {
            if (requestCode == REQUEST_CODE_GOOGLE) {
                GoogleSignInResult googleSignInResult = com.google.android.gms.auth.api.signin.internal.h.a(data);
                // All three outcomes become a task of the same type: a null result becomes a
                // failure built from a fixed status, a successful status with an account becomes
                // that account, and anything else carries the returned status as the failure. The
                // try block below therefore only has to handle one exception type.
                com.google.android.gms.c.h<GoogleSignInAccount> googleSignIn = googleSignInResult == null
                        ? k.a(com.google.android.gms.common.internal.b_2.a(Status.c))
                        : googleSignInResult.a.b() && googleSignInResult.b != null
                        ? k.a(googleSignInResult.b)
                        : k.a(com.google.android.gms.common.internal.b_2.a(googleSignInResult.a));
                try {
                    // A failed sign-in surfaces here as the caught exception rather than as a null
                    // account, so the fields read below are reached only on success.
                    GoogleSignInAccount signInAccount = googleSignIn.a(com.google.android.gms.common.api.b_2.class);
                    AccountHelper.getInstance().thirdPartInfo.name = signInAccount.c;
                    // Profile name and avatar are saved before the server check, so they are
                    // stored even if the backend later rejects the token.
                    AccountHelper.getInstance().thirdPartInfo.avatarUrl = signInAccount.d.toString();
                    AccountHelper.getInstance().thirdPartInfo.save();
                    checkThirdAccount(GOOGLE_PROVIDER, signInAccount.a, null);
                } catch (com.google.android.gms.common.api.b_2 apiException) {
                    ToastUtils.showToast(getActivity().getString(R.string.thirdpart_error, GOOGLE_PROVIDER));
                }
            } else if (requestCode == REQUEST_CODE_FACEBOOK) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
