/*
 * Builds the authenticator once when the service is created and returns its binder on every bind,
 * so all bound AccountManager calls reach that one instance.
 */
package com.fentedex.news.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands AccountManager the app's {@link AuthAccountAuthenticator}.
 */
public class AuthenticatorService extends Service {

    private AuthAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new AuthAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
