/*
 * Answers AccountManager requests for this app's account type. Adding an account replies with a
 * bundle holding an Intent for AuthActivity, and so does fetching a token when none is cached.
 * That Intent carries the caller's response object, so the sign-in screen can deliver the result
 * itself. A cached token is returned directly with no UI. Confirming credentials, editing
 * properties, feature checks, credential updates and the token label all return null.
 */
package com.fentedex.news.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Account authenticator that hands sign-in over to {@link AuthActivity}
 * whenever no cached auth token is available.
 */
public final class AuthAccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public AuthAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                              String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        // Returning KEY_INTENT instead of a result makes AccountManager launch this Intent.
        // options must be non-null, and a missing sign-up or email flag is read as false.
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                response);
        intent.putExtra("KEY_IS_SIGN_UP", options.getBoolean("KEY_IS_SIGN_UP"));
        intent.putExtra("KEY_IS_EMAIL", options.getBoolean("KEY_IS_EMAIL"));
        Bundle b = new Bundle();
        b.putParcelable(AccountManager.KEY_INTENT, intent);
        return b;
    }

    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                      Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse response,
                                  String accountType) {
        return null;
    }

    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse response,
                                Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        AccountManager am = AccountManager.get(context);
        // Reads only the token already stored for this account and token type; nothing is
        // requested from a server here.
        String authToken = am.peekAuthToken(account, authTokenType);
        // Null and empty both count as no token, which sends the caller to the sign-in screen.
        if (!TextUtils.isEmpty(authToken)) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        // No cached token: let the caller launch the sign-in screen
        Intent intent = new Intent(context, AuthActivity.class);
        // Unlike addAccount, no sign-up or email flags are added to this Intent.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                response);
        Bundle b = new Bundle();
        b.putParcelable(AccountManager.KEY_INTENT, intent);
        return b;
    }

    @Override
    public final String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response,
                               Account account, String[] features) throws NetworkErrorException {
        return null;
    }

    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse response,
                                     Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        return null;
    }
}
