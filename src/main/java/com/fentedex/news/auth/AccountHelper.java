/*
 * Keeps the signed-in user's session as a lazily created singleton on top of AccountManager. The
 * account stores the refresh token as its password and the access token as its auth token, while
 * the user id, profile name, avatar and third-party identity are mirrored in a private
 * SharedPreferences file. The constructor reconciles those preferences with the account that is
 * present. After that, saveAccountSession creates the session, refreshAccessToken2 renews tokens
 * and logout2 tears everything down, and onAccountsUpdated runs logout2 when the account vanishes.
 * Profile data arrives asynchronously through fetchAccountInfo, and bindDevice2 ties the push
 * token to the device and user.
 */
package com.fentedex.news.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.channel.FollowLabelHelper;
import com.fentedex.news.channel.SavedManager;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.AccountInfo;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.util.DeviceIds;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.service.AccountHolder;
import com.fentedex.news.service.LoginResultListener;
import com.fentedex.news.service.MarkerInterface;
import com.fentedex.news.util2.JsonUtils;
import com.fentedex.news.util2.UriUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.daemon.sdk.core.service.SyncAccountHelper;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.transsion.push.IClientIdListener;
import com.transsion.push.ITopicListener;
import com.transsion.push.PushManager;
import com.transsnet.news.more.common.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered in the constructor as an account-change listener, so account removals made anywhere
 * on the device reach onAccountsUpdated.
 */
public class AccountHelper implements OnAccountsUpdateListener {

    /**
     * Cached token set by fetchAuthToken and cleared by logout2; volatile so a value stored on one
     * thread is seen by getAccessToken on another.
     */
    private volatile String accessToken;

    /**
     * Filled only when fetchAccountInfo succeeds; null before that and again after logout2.
     */
    public AccountInfo accountInfo;
    public boolean loginPending;

    /**
     * Restored from preferences at construction, so a name and avatar can be shown before the
     * profile request returns.
     */
    public String nickName;
    public String avatarUrl;

    private final List<Object> observers = new ArrayList<>();
    final List<MarkerInterface> accountListeners = new ArrayList<>();

    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a partly constructed
     * helper.
     */
    private static volatile AccountHelper instance;

    private final AccountManager accountManager;
    /**
     * Assets detail tagged with the account it was fetched for, so onAccountsUpdated can drop it
     * when a different account appears.
     */
    AccountHolder userDetail;

    private final Context context;

    /**
     * Written by saveAccountSession and never cleared by logout2.
     */
    public String lastAccount;

    /**
     * Unlike userId, lastUserId survives logout2, and getUserId falls back to it.
     */
    private String lastUserId;
    public String userId;

    public ThirdPartInfo thirdPartInfo;

    /**
     * Set by login, then reported to by addAccount's callback, or by saveAccountSession when
     * notifyLogin is true.
     */
    private LoginResultListener loginListener;
    public final SharedPreferences preferences;

    /**
     * Guards that keep bindDevice2 to at most one bind request of each kind in flight;
     * BindCallback clears them.
     */
    private boolean bindingUser;
    private boolean bindingDevice;

    private AccountHelper() {
        context = App.instance;
        accountManager = AccountManager.get(context);

        // updateImmediately is false, so no callback fires for the accounts already present at
        // registration.
        accountManager.addOnAccountsUpdatedListener(this, null, false);

        preferences = context.getSharedPreferences("accountHelper", Context.MODE_PRIVATE);
        lastAccount = preferences.getString("lastAccount", null);
        userId = preferences.getString("userId", null);
        lastUserId = preferences.getString("lastUserId", null);
        nickName = preferences.getString(KEY_LAST_ACCOUNT_NICK_NAME, null);
        avatarUrl = preferences.getString(KEY_LAST_ACCOUNT_AVATAR_URL, "");

        thirdPartInfo = new ThirdPartInfo(preferences);
        Account account = getAccount();
        // No system account: a stored userId is stale, so it is dropped, and getUserId then falls
        // back to lastUserId.
        if (account == null) {
            if (userId != null) {
                userId = null;
                preferences.edit().remove("userId").apply();
            }
        } else {
            // An account with no stored userId is removed; when both exist, the profile is
            // reloaded in the background.
            if (userId == null) {
                AccountManager.get(App.instance).removeAccount(account, null, null);
            } else {
                fetchAccountInfo(null);
            }
        }
        if ("none".endsWith(CountryManager.getCountryCode())) {
        }
    }

    private static final String KEY_LAST_ACCOUNT_NICK_NAME = "lastNickName";
    private static final String KEY_LAST_ACCOUNT_AVATAR_URL = "lastAvatarUrl";
    /**
     * Identity from an external sign-in provider, read from and written back to the helper's
     * preferences; missing values load as empty strings and 0.
     */
    public static final class ThirdPartInfo {

        SharedPreferences preferences;

        public String provider;
        public String displayName;
        public String avatarUrl;
        public int tokenHash;

        ThirdPartInfo(SharedPreferences preferences) {
            this.preferences = preferences;
            provider = preferences.getString("thirdpartProvider", "");
            displayName = preferences.getString("thirdpartDisplayName", "");
            avatarUrl = preferences.getString("thirdpartSrcAvatarUrl", "");
            tokenHash = preferences.getInt("thirdpartSrcTokenHash", 0);
        }

        public final boolean hasProvider() {
            return !TextUtils.isEmpty(provider);
        }

        /**
         * Empty fields are removed rather than stored, so the next load sees the empty default
         * again; tokenHash is always written, even when it is 0.
         */
        public final void save() {
            SharedPreferences.Editor editor = preferences.edit();
            if (!TextUtils.isEmpty(provider)) {
                editor.putString("thirdpartProvider", provider);
            } else {
                editor.remove("thirdpartProvider");
            }
            if (!TextUtils.isEmpty(displayName)) {
                editor.putString("thirdpartDisplayName", displayName);
            } else {
                editor.remove("thirdpartDisplayName");
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                editor.putString("thirdpartSrcAvatarUrl", avatarUrl);
            } else {
                editor.remove("thirdpartSrcAvatarUrl");
            }
            editor.putInt("thirdpartSrcTokenHash", tokenHash);
            editor.apply();
        }

    }

    /**
     * Tries the server nickname first, then first and last name, then the third-party name, and
     * finally the account name.
     */
    public final String getDisplayName() {
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.nickname)) {
            return accountInfo.nickname;
        }
        AccountHelper accountHelper = AccountHelper.getInstance();
        AccountInfo accountInfo = accountHelper.accountInfo;
        if (accountInfo != null && (!TextUtils.isEmpty(accountInfo.firstName) || !TextUtils.isEmpty(accountInfo.lastName))) {
            // Either half may be missing, e.g. firstName Ann and lastName null give "Ann " with a
            // trailing space.
            return nullToEmpty(accountInfo.firstName) + " " + nullToEmpty(accountInfo.lastName);
        }
        if (thirdPartInfo.hasProvider()) {
            // With a provider but no display name, the temp_user string is shown with the token
            // hash appended, e.g. hash 42 adds 42.
            return !TextUtils.isEmpty(thirdPartInfo.displayName) ? thirdPartInfo.displayName : context.getString(R.string.temp_user) + thirdPartInfo.tokenHash;
        }
        String name = getAccount() == null ? null : getAccount().name;
        // Numeric account names are shown with their middle digits masked
        if (name != null && TextUtils.isDigitsOnly(name) && name.length() > 5) {
            // Keeps the first two and last three digits, e.g. 0123456789 becomes 01*****789 and
            // 123456 becomes 12*456.
            return name.replaceAll("(?<=\\d{2})\\d(?=\\d{3})", "*");
        }
        return name;
    }

    /**
     * The cached token is hidden as soon as the system account is gone, even before logout2 clears
     * the field.
     */
    public final String getAccessToken() {
        return getAccount() != null ? accessToken : null;
    }

    /**
     * Because logout2 keeps lastUserId, an id is still returned after logout if anyone has signed
     * in before.
     */
    public final String getUserId() {
        return !TextUtils.isEmpty(userId) ? userId : lastUserId;
    }

    public static AccountHelper getInstance() {
        if (instance == null) {
            synchronized (AccountHelper.class) {
                if (instance == null) {
                    instance = new AccountHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the calling thread on AccountManager, and notifyAuthFailure is false so no prompt is
     * raised. Any of the caught failures returns null and leaves the cached token as it was.
     */
    public final String fetchAuthToken() {
        String authToken = null;
        Account account = getAccount();
        if (account != null) {
            try {
                authToken = accountManager.blockingGetAuthToken(account, "access_token", false);
                accessToken = authToken;
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return authToken;
    }

    /**
     * Synchronized so that concurrent callers with the same expired token refresh one at a time.
     * The network call runs synchronously on the caller's thread. Returns the new access token, or
     * null.
     */
    public final synchronized String refreshAccessToken2(String expiredToken) throws IOException {
        Account account = getAccount();
        if (account == null) {
            return null;
        }

        // Invalidating first stops AccountManager from handing the expired token back from its
        // cache.
        accountManager.invalidateAuthToken(context.getString(R.string.account_type), expiredToken);
        // saveAccountSession stored the refresh token as the account password.
        String refreshToken = accountManager.getPassword(account);
        Response<BaseResponse<JsonObject>> response = ApiFactory.createService(ApiService.class).refreshAccessToken(refreshToken).execute();
        BaseResponse<JsonObject> body = response.body();
        // Only bizCode 10000 with a data object counts. Both new tokens must be non-empty;
        // otherwise nothing is stored and null is returned.
        if (response.isSuccessful() && body != null && body.bizCode == 10000 && body.data != null) {
            JsonObject jsonObject = body.data;
            String accessToken = JsonUtils.getString(jsonObject, "accessToken");
            String refreshToken2 = JsonUtils.getString(jsonObject, "refreshToken");
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken2)) {
                // An Account with the same name and type equals the stored one, so the new
                // password and token replace the old pair.
                Account newAccount = new Account(account.name, this.context.getString(R.string.account_type));
                accountManager.setPassword(newAccount, refreshToken2);
                accountManager.setAuthToken(newAccount, "access_token", accessToken);
                return accessToken;
            }
        } else if (response.code() == 403) {
            // A 403 ends the session. The account is removed only if its password still equals the
            // refresh token just sent, so a newer token stored meanwhile is kept; logout2 runs
            // either way.
            AccountHelper instance1 = getInstance();
            Account account1 = instance1.getAccount();
            if (account1 != null && TextUtils.equals(refreshToken, instance1.accountManager.getPassword(account1))) {
                instance1.accountManager.removeAccount(account1, null, null);
            }
            instance1.logout2();
        }
        return null;
    }

    /**
     * Returns the first account of the app's type whose name is not the reserved one tested below;
     * any exception from AccountManager yields null.
     */
    @Nullable
    public final Account getAccount() {
        try {
            Account[] accountsByType = accountManager.getAccountsByType(this.context.getString(R.string.account_type));
            for (Account account : accountsByType) {
                if (!"com.transsnet.news".equals(account.name)) {
                    return account;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Without an account, the listener is stored for the sign-in flow to report to later.
     */
    public final void login(final FragmentActivity activity, LoginResultListener listener) {
        loginListener = listener;
        final Account account = getAccount();
        if (account == null) {
            // Follow labels are backed up before sign-in; logout2 brings them back with
            // restoreFromDevice.
            FollowLabelHelper.backupToDevice();
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }

        if (listener != null) {
            // Already signed in: the listener is told at once, with true, whereas logins completed
            // later report false.
            listener.onLoginResult(account, true);
        }

    }

    /**
     * Starts the authenticator's add-account flow. The outcome goes to loginListener, so login
     * should have set it first.
     */
    public final void addAccount(final FragmentActivity activity, boolean isSignUp, boolean isEmail) {
        Bundle bundle = new Bundle();
        // The sign-up and email flags reach the authenticator through the options bundle.
        bundle.putBoolean("KEY_IS_SIGN_UP", isSignUp);
        bundle.putBoolean("KEY_IS_EMAIL", isEmail);
        accountManager.addAccount(context.getString(R.string.account_type), null, null, bundle, activity,
                new AccountManagerCallback<Bundle>() {

                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            Bundle result = future.getResult();
                            String authAccount = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                            String accountType = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
                            // A name and a type together count as success. The activity closes,
                            // the listener gets the new account, a local JsPluginAccount broadcast
                            // goes out and favorites sync.
                            if (!TextUtils.isEmpty(authAccount) && !TextUtils.isEmpty(accountType)) {
                                activity.finish();
                                if (AccountHelper.this.loginListener != null) {
                                    AccountHelper.this.loginListener.onLoginResult(new Account(authAccount, accountType), false);
                                }
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("JsPluginAccount"));
                                SavedManager.getInstance().syncFavorites();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cancellation, errors and an incomplete result all end here and report a
                        // null account.
                        if (AccountHelper.this.loginListener != null) {
                            AccountHelper.this.loginListener.onLoginResult(null, false);
                        }
                    }
                }, null);
    }

    public final void saveAccountSession(AccountAuthActivity accountAuthActivity, String userName, String authToken, String refreshToken, String accountId) {
        // Plain sign-in: notifyLogin is false, so third-party data is cleared, loginListener is
        // not called and no LoginCallback is used.
        saveAccountSession(accountAuthActivity, userName, authToken, refreshToken, accountId, false, null);
    }

    /**
     * Stores a new session, then sets up sync, removes other accounts and starts the profile,
     * assets and push-binding requests.
     */
    public final void saveAccountSession(final AccountAuthActivity accountAuthActivity, final String userName, final String authToken, final String refreshToken, String accountId, boolean notifyLogin, LoginCallback callback) {
        Bundle bundle = new Bundle();
        // Non-notifying sign-ins wipe the third-party identity; tokenHash keeps its old value.
        if (!notifyLogin) {
            thirdPartInfo.provider = null;
            thirdPartInfo.displayName = null;
            thirdPartInfo.avatarUrl = null;
            thirdPartInfo.save();
        }
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, userName);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, context.getString(R.string.account_type));

        userId = accountId;
        preferences.edit().putString("userId", accountId).apply();
        lastAccount = userName;
        lastUserId = accountId;
        // commit writes synchronously, unlike the apply above, so lastAccount and lastUserId are
        // on disk before the account is created.
        preferences.edit().putString("lastAccount", userName).putString("lastUserId", accountId).commit();

        Account account = new Account(userName, context.getString(R.string.account_type));
        AccountManager accoutManager = AccountManager.get(context);
        // The refresh token becomes the account password, which refreshAccessToken2 reads back.
        accoutManager.addAccountExplicitly(account, refreshToken, null);
        accoutManager.setAuthToken(account, "access_token", authToken);

        ContentResolver.setIsSyncable(account, StubProvider.authority, 1);
        ContentResolver.setSyncAutomatically(account, StubProvider.authority, true);
        // Periodic sync every 15 * 60 = 900 seconds with empty extras.
        ContentResolver.addPeriodicSync(account, StubProvider.authority, new Bundle(), 15 * 60);

        // Leaves only the account just added: every other account of the same type is removed.
        for (Account account1 : accoutManager.getAccountsByType(context.getString(R.string.account_type))) {
            if (!userName.equals(account1.name)) {
                accoutManager.removeAccount(account1, null, null);
            }
        }

        // Remove the daemon SDK's own sync account, if there is one
        App app = App.instance;
        AccountManager syncAccountManager = AccountManager.get(app);
        if (syncAccountManager != null) {
            Account syncAccount = SyncAccountHelper.getSyncAccount(app, syncAccountManager);
            if (syncAccount != null) {
                try {
                    syncAccountManager.removeAccount(syncAccount, null, null);
                } catch (Exception e) {
                }
            }
        }

        // The bundle returns the account name and type through the auth activity.
        accountAuthActivity.result = bundle;
        // Read back from AccountManager, so the assets request is only sent if the new account is
        // really present.
        final Account account1 = getAccount();
        if (account1 != null) {
            ApiService create = ApiFactory.createService(ApiService.class);
            Call<BaseResponse<AccountHolder>> assetsInfo = create.getAssetsInfo();
            Callback<BaseResponse<AccountHolder>> assetsCallback = new Callback<BaseResponse<AccountHolder>>() {
                @Override
                public final void onResponse(Call<BaseResponse<AccountHolder>> call, Response<BaseResponse<AccountHolder>> response) {
                    // A response for an account that has since been replaced or removed is
                    // dropped.
                    if (account1.equals(AccountHelper.this.getAccount())) {
                        if (response.isSuccessful()) {
                            BaseResponse<AccountHolder> body = response.body();
                            if (body != null && body.bizCode == 10000 && body.data != null) {
                                AccountHelper.this.userDetail = body.data;
                                AccountHelper.this.userDetail.account = account1;
                                Iterator<MarkerInterface> it = AccountHelper.this.accountListeners.iterator();
                                while (it.hasNext()) {
                                    MarkerInterface next = it.next();
                                }
                            }
                        }
                    }
                }

                @Override
                public final void onFailure(Call<BaseResponse<AccountHolder>> call, Throwable th) {
                }

            };
            assetsInfo.enqueue(assetsCallback);
        }
        // The profile request reports to callback. The push binding below waits for Firebase to
        // return the instance token.
        fetchAccountInfo(callback);
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public final void onSuccess(InstanceIdResult result) {
                ApiService create2 = ApiFactory.createService(ApiService.class);
                Call<ResponseBody> bindUser = create2.bindUser(DeviceIds.getPushClientId(), result.getToken(), 1);
                Callback<ResponseBody> responseBodyCallback = new Callback<ResponseBody>() {
                    @Override
                    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public final void onFailure(Call<ResponseBody> call, Throwable th) {
                    }
                };
                bindUser.enqueue(responseBodyCallback);
            }
        });
        // Logins with notifyLogin report here with false; the addAccount path reports from its own
        // callback.
        if (notifyLogin && loginListener != null) {
            loginListener.onLoginResult(account, false);
        }
    }

    private static String nullToEmpty(String string) {
        if (string == null) {
            return "";
        }
        return string;
    }

    /**
     * The server call is fire-and-forget. All local state is cleared even when no token or account
     * exists.
     */
    public final void logout2() {
        // Captured before the field is cleared below, so the server logout still carries the
        // token.
        String accessToken = this.accessToken;
        if (!TextUtils.isEmpty(accessToken)) {
            ApiService create = ApiFactory.createService(ApiService.class);
            Call<ResponseBody> logout = create.logout(accessToken);
            Callback<ResponseBody> responseBodyCallback = new Callback<ResponseBody>() {
                @Override
                public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public final void onFailure(Call<ResponseBody> call, Throwable th) {
                }
            };
            logout.enqueue(responseBodyCallback);
        }
        Account account = getAccount();
        // Removing the account can trigger onAccountsUpdated, which calls logout2 again; that pass
        // finds no token and no account, so it only repeats the local clearing.
        if (account != null) {
            AccountManager accountManager = AccountManager.get(App.instance);
            accountManager.removeAccount(account, null, null);
            SavedManager.getInstance().clearFavorites();
        }
        SyncAccountHelper.cancelSyncAccount(App.instance);
        accountInfo = null;
        userId = null;
        preferences.edit().remove("userId").apply();
        userDetail = null;
        this.accessToken = null;
        nickName = null;
        avatarUrl = null;
        thirdPartInfo.provider = null;
        // Profile and third-party keys go, but lastAccount and lastUserId stay.
        preferences.edit().remove(KEY_LAST_ACCOUNT_NICK_NAME).remove(KEY_LAST_ACCOUNT_AVATAR_URL).remove("thirdpartProvider").remove("thirdpartSrcAvatarUrl").remove("thirdpartDisplayName").apply();
        SavedManager.getInstance().syncFavorites();
        // Restores the follow labels that login backed up to the device.
        FollowLabelHelper.restoreFromDevice();
    }

    /**
     * Takes the first account of this app's type. If none is left, logout2 runs; a different
     * account drops the cached userDetail.
     */
    @Override
    public void onAccountsUpdated(Account[] accounts) {
        Account account = null;
        if (accounts != null && accounts.length > 0) {
            int length = accounts.length;
            for (int i = 0; i < length; i++) {
                Account account2 = accounts[i];
                if (TextUtils.equals(account2.type, context.getString(R.string.account_type))) {
                    account = account2;
                    break;
                }
            }
        }
        if (account == null) {
            logout2();
        } else if (userDetail != null && !account.equals(userDetail.account)) {
            userDetail = null;
        }
        Iterator<Object> it = observers.iterator();
        while (it.hasNext()) {
            Object next = it.next();
        }
    }

    /**
     * Loads the profile asynchronously; callback may be null, and at most one of its methods is
     * called per request.
     */
    public final void fetchAccountInfo(final LoginCallback callback) {
        ApiService create = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<AccountInfo>> accountInfoCall = create.getAccountInfo();
        Callback<BaseResponse<AccountInfo>> accountInfoCallback = new Callback<BaseResponse<AccountInfo>>() {
            @Override
            public final void onResponse(Call<BaseResponse<AccountInfo>> call, Response<BaseResponse<AccountInfo>> response) {
                if (response.isSuccessful()) {
                    BaseResponse<AccountInfo> body = response.body();
                    // Only bizCode 10000 with data updates state; anything else, including HTTP
                    // errors, calls onFailure2.
                    if (body != null && body.bizCode == 10000 && body.data != null) {
                        AccountHelper.this.accountInfo = body.data;
                        AccountHelper accountHelper = AccountHelper.this;
                        AccountInfo accountInfo = AccountHelper.this.accountInfo;
                        accountHelper.avatarUrl = accountInfo.avatar;
                        AccountHelper accountHelper2 = AccountHelper.this;
                        AccountInfo accountInfo2 = AccountHelper.this.accountInfo;
                        accountHelper2.nickName = accountInfo2.nickname;
                        // Persisted so the constructor can show them on the next start.
                        AccountHelper.this.preferences.edit().putString(AccountHelper.KEY_LAST_ACCOUNT_AVATAR_URL, AccountHelper.this.avatarUrl).putString(AccountHelper.KEY_LAST_ACCOUNT_NICK_NAME, AccountHelper.this.nickName).apply();
                        if (callback != null) {
                            callback.onSuccess2();
                        }
                        // Sent after the callback, so other screens hear about the new profile
                        // through a local broadcast.
                        Intent intent = new Intent();
                        intent.setAction("com.transsnet.news.ACCOUNTINFO_BROADCAST");
                        LocalBroadcastManager.getInstance(AccountHelper.this.context).sendBroadcast(intent);
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure2();
                }
            }

            @Override
            public final void onFailure(Call<BaseResponse<AccountInfo>> call, Throwable th) {
                if (callback != null) {
                    callback.onFailure2();
                }
            }
        };
        accountInfoCall.enqueue(accountInfoCallback);
    }

    /**
     * Outcome of fetchAccountInfo; LoginReceiver also calls onSuccess2 when its broadcast arrives.
     */
    public interface LoginCallback {
        void onSuccess2();

        void onFailure2();
    }

    /**
     * Subscribes the topic on two push services, each guarded by its own preference flag. The
     * flags are not per topic, so after a success later calls skip that service for every topic.
     */
    public final void subscribeToTopic2(final String topic) {
        if (!SharedPrefsProvider.getMainPrefs().getBoolean("subscribe_success", false)) {
            // SubscribeMarkListener records success by calling markSubscribeSuccess.
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnSuccessListener(SubscribeMarkListener.instance);
        }
        if (!SharedPrefsProvider.getMainPrefs().getBoolean("subscribe_success_transsion", false)) {
            // The second push service needs a client id first; only then is the topic subscribed
            // and its own flag set.
            PushManager.getInstance().getClientId(new IClientIdListener() {

                @Override
                public void onSuccess(String clientId) {
                    PushManager.getInstance().subscribeToTopic(topic, new ITopicListener() {

                        @Override
                        public void onFail(String message) {
                            new StringBuilder("subscribe fail,topic:").append(topic).append(",msg:").append(message);
                        }

                        @Override
                        public void onSuccess() {
                            new StringBuilder("subscribe success,topic:").append(topic);
                            SharedPrefsProvider.getMainPrefs().edit().putBoolean("subscribe_success_transsion", true).apply();
                        }
                    });
                }

                @Override
                public void onFail(String error) {

                }
            });
        }
    }

    static final void markSubscribeSuccess() {
        SharedPrefsProvider.getMainPrefs().edit().putBoolean("subscribe_success", true).apply();
    }

    /**
     * Does nothing until the app reports an installation; both requests wait for the Firebase
     * instance token.
     */
    public final void bindDevice2() {
        if (!App.instance.hasInstallation) {
            return;
        }
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public final void onSuccess(InstanceIdResult result) {
                String token = result.getToken();
                // bindingDevice stays true until BindCallback(true) clears it, so repeated calls
                // while a request is pending send nothing.
                if (!AccountHelper.this.bindingDevice) {
                    AccountHelper.this.bindingDevice = true;
                    ApiService create = ApiFactory.createService(ApiService.class);
                    Call<ResponseBody> bindDevice = create.bindDevice(DeviceIds.getPushClientId(), token, 1);
                    BindCallback bindCallback = new BindCallback(true);
                    bindDevice.enqueue(bindCallback);
                }
                // The user binding also needs a signed-in account.
                if (!AccountHelper.this.bindingUser && AccountHelper.this.getAccount() != null) {
                    AccountHelper.this.bindingUser = true;
                    ApiService create2 = ApiFactory.createService(ApiService.class);
                    Call<ResponseBody> bindUser = create2.bindUser(DeviceIds.getPushClientId(), token, 1);
                    BindCallback bindCallback2 = new BindCallback(false);
                    bindUser.enqueue(bindCallback2);
                }
            }
        });
    }

    /**
     * fromDevice selects which guard flag to clear once the request ends.
     */
    private final class BindCallback implements Callback<ResponseBody> {

        boolean fromDevice;

        public BindCallback(boolean fromDevice) {
            this.fromDevice = fromDevice;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Logged as 1 for a 2xx response and 0 otherwise. The flag is cleared either way, so
            // the next bindDevice2 can send again.
            Answers.getInstance().logCustom(new CustomEvent("Bind").putCustomAttribute("success", response.isSuccessful() ? 1 : 0));
            if (fromDevice) {
                bindingDevice = false;
            } else {
                bindingUser = false;
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Answers.getInstance().logCustom(new CustomEvent("Bind").putCustomAttribute("success", 0));
            if (fromDevice) {
                bindingDevice = false;
            } else {
                bindingUser = false;
            }
        }
    }

    /**
     * Tries the server avatar first, then the third-party avatar when a provider is set (which may
     * itself be empty), and otherwise a fixed default image address.
     */
    public final String getAvatarUrl() {
        if (TextUtils.isEmpty(avatarUrl)) {
            if (thirdPartInfo.hasProvider()) {
                return thirdPartInfo.avatarUrl;
            }
            return "https://static.example/default_avatar.png";
        }
        return avatarUrl;

    }

    /**
     * Updates the field, the loaded profile and preferences, then pushes the new name through
     * circleLogin.
     */
    public final void setNickName(String nickName) {
        this.nickName = nickName;
        if (accountInfo != null && !TextUtils.equals(this.nickName, accountInfo.nickname)) {
            accountInfo.nickname = this.nickName;
        }
        preferences.edit().putString(KEY_LAST_ACCOUNT_NICK_NAME, nickName).apply();
        circleLogin();
    }

    /**
     * Sends avatar and nickname with a signed parameter map; the response is ignored.
     */
    public final void circleLogin() {
        ApiService createService = ApiFactory.createService(ApiService.class);
        String avatarUrl = getAvatarUrl();
        String nickName = this.nickName;
        // TreeMap hands the keys to signParams in sorted order. Signed-out users send only
        // productId, avatarUrl and nickName.
        TreeMap<String, String> treeMap = new TreeMap<>();
        if (AccountHelper.getInstance().getAccount() != null) {
            treeMap.put("accountId", AccountHelper.getInstance().getUserId());
            treeMap.put("userToken", AccountHelper.getInstance().getAccessToken());
        }
        treeMap.put("productId", CountryManager.getCountryCode().toUpperCase());
        treeMap.put("avatarUrl", AccountHelper.getInstance().getAvatarUrl());
        treeMap.put("nickName", AccountHelper.getInstance().nickName);
        Call<CircleBaseResponse> call = createService.circleLogin(avatarUrl, nickName, UriUtils.signParams(treeMap));
        Callback<CircleBaseResponse> callback = new Callback<CircleBaseResponse>() {
            @Override
            public final void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
            }

            @Override
            public final void onFailure(Call<CircleBaseResponse> call, Throwable th) {
            }
        };
        call.enqueue(callback);
    }
}
