/*
 * Tests the account authenticator and the stored account session against a local mock HTTP server.
 * The server starts once for the class, and its URL goes into the portal.api.url system property
 * before any test runs, so code that reads that property reaches the mock. One test checks the
 * intent that addAccount returns and which fragment AuthActivity opens for sign-up and for login.
 * The other saves a session, checks what AccountManager and ContentResolver then hold, and logs
 * out.
 */
package com.fentedex.news.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;

import com.fentedex.news.AppStart;
import com.fentedex.news.auth.account.EnterEmailFragment;
import com.fentedex.news.auth.account.EnterPasswordFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static MockWebServer server;

    @BeforeClass
    public static void pointTheApiHere() throws Exception {
        server = new MockWebServer();
        QueueDispatcher dispatcher = new QueueDispatcher();
        // With fail-fast on, a request that finds no queued response is answered at once with an
        // error status instead of blocking. No response is ever enqueued here, so every API call
        // fails quickly.
        dispatcher.setFailFast(true);
        server.setDispatcher(dispatcher);
        server.start();
        // This is set once, before the first test, so every test sees the mock server's base URL,
        // which ends in /api/.
        System.setProperty("portal.api.url", server.url("/api/").toString());
    }

    @Before
    public void providers() throws Exception {
        // Runs before each test, since Robolectric builds a new application for each test.
        AppStart.providers(); // the Facebook SDK starts from its provider
    }

    @AfterClass
    public static void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void addingAnAccountOpensTheAuthScreenInTheAskedMode() throws Exception {
        // These two flags travel in the intent that addAccount returns, and the activity built
        // from that intent must show EnterEmailFragment.
        Bundle options = new Bundle();
        options.putBoolean("KEY_IS_SIGN_UP", true);
        options.putBoolean("KEY_IS_EMAIL", true);
        // Only account type "t" and the options are passed; the response, features and other
        // arguments are null, and only the KEY_INTENT result is read.
        Intent intent = new AuthAccountAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, "t", null, null, options).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());

        AuthActivity signUp = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        assertTrue(signUp.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof EnterEmailFragment);
        // A bare intent with KEY_IS_EMAIL false and no sign-up flag must open on the password
        // step.
        AuthActivity login = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("KEY_IS_EMAIL", false)).setup().get();
        assertTrue(login.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof EnterPasswordFragment);
    }

    @Test
    public void aSessionIsAnAccountWithAPeriodicSyncUntilLogout() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        AccountHelper helper = AccountHelper.getInstance();
        // The arguments are the account name, the access token, the refresh token and the user id,
        // as the checks below read them back.
        helper.saveAccountSession(activity, "0712345678", "access", "refresh", "u1");

        Account account = helper.getAccount();
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication()); // Robolectric keeps accounts per context
        assertEquals("0712345678", account.name);
        // The refresh token is stored as the account's password, and the access token as its
        // cached auth token of type access_token.
        assertEquals("refresh", manager.getPassword(account));
        assertEquals("access", manager.peekAuthToken(account, "access_token"));
        // The account is made syncable for StubProvider's authority and gets exactly one periodic
        // sync.
        assertEquals(1, ContentResolver.getIsSyncable(account, StubProvider.authority));
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, StubProvider.authority).size());
        // activity.result holds the bundle that the activity returns to AccountManager, and it
        // carries the account name.
        assertEquals("0712345678", activity.result.getString(AccountManager.KEY_ACCOUNT_NAME));

        // After logout2, both the AccountManager account and the cached userId are gone.
        helper.logout2();
        assertNull(helper.getAccount());
        assertNull(helper.userId);
    }
}
