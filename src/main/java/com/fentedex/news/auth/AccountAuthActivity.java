/*
 * Runs the sign-in screen for an AccountManager request. On creation it picks up the
 * AccountAuthenticatorResponse that the authenticator put in the Intent and tells it the request
 * is continuing. On finish it reports either the result bundle or a cancellation through that
 * response. Before any resources load, the base context is rebuilt with the app's chosen language.
 * Lifecycle callbacks are also passed to a tracing and app-state monitoring agent.
 */
package com.fentedex.news.auth;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v7.app.AppCompatActivity;

import com.fentedex.news.country.CountryManager;
import com.fentedex.news.country.LocaleUtils;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

import java.util.Locale;

@Instrumented
public class AccountAuthActivity extends AppCompatActivity {

    private AccountAuthenticatorResponse authenticatorResponse = null;
    /**
     * Set elsewhere before finish is called; if it is still null at finish time, the caller
     * receives ERROR_CODE_CANCELED instead of a result.
     */
    Bundle result = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);

        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
            // Tells the AccountManager that the request is still being worked on, because the
            // answer only comes when the user leaves this screen.
            authenticatorResponse.onRequestContinued();
        }

        LocaleUtils.getInstance().setActivityLocale(this, CountryManager.getLanguageCode());
        TraceMachine.exitMethod();
    }

    @Override
    public void finish() {
        if (authenticatorResponse != null) {
            if (result != null) {
                authenticatorResponse.onResult(result);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Nulled so that a second call to finish does not answer the same response twice.
            authenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // On API 24 and above, the language is applied by attaching a configuration context, so
        // resources resolve in the country's language from the first lookup. Older versions attach
        // the incoming context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleUtils.getInstance();
            String languageCode = CountryManager.getLanguageCode();
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(LocaleUtils.getInstance().toLocale(languageCode));
            configuration.setLocales(new LocaleList(Locale.forLanguageTag(languageCode)));
            Context updatedContext = context.createConfigurationContext(configuration);
            super.attachBaseContext(updatedContext);
        } else {
            super.attachBaseContext(context);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}
