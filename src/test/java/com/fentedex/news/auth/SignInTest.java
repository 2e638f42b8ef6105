/*
 * Drives sign-in and account flows end to end from MainActivity's drawer against stub servers,
 * which are seeded from a JSON sample plus one email account. The helpers start the app and open
 * the drawer, tap the signed-out header and a login-prompt button, and then act for AccountManager
 * by calling the app's authenticator with the options that the button passed. Each test checks the
 * drawer header text before and after: a wrong password shows its error, a phone sign-up confirms
 * and then edits a nickname, and Settings unbinds the device record and logs out.
 */
package com.fentedex.news.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentedex.news.AppStart;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.auth.account.LoginDialogFragment;
import com.fentedex.news.newsdetail.ArticleTap;
import com.fentedex.news.user.SettingActivity;
import com.fentedex.news.user.UserInfoActivity;
import com.fentedex.news.util2.PasswordEncoder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.transsion.push.config.PushRepository;
import com.transsion.push.service.PushIntentService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and account from the drawer's header: login (J64), sign-up (J65), nickname (J70), Settings' unbind and logout (J71, J78). */
@RunWith(AppStart.FreshProcess.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest {

    /**
     * Runs once for the class. After the sample is loaded, one account is added so that logIn with
     * "secret1" can succeed. The stored password is the encoded form from PasswordEncoder, not the
     * plain text.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
        JsonObject account = new JsonObject();
        account.addProperty("userId", "u1");
        account.addProperty("email", "ada@example.com");
        account.addProperty("password", PasswordEncoder.encode("secret1"));
        account.addProperty("token", "t1");
        account.addProperty("nickname", "Ada");
        AppStart.api.collection("accounts").add(account);
    }

    /** The start, with the push SDK's registering service run as Android runs it; the drawer opened. */
    static MainActivity start() throws Exception {
        // Starts the app as the launcher would, through the splash screen.
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        // The push SDK's service is not run on its own here. Each poll takes the next
        // started-service intent and, if it targets PushIntentService, creates it and runs it with
        // start id 1. Intents for other services are taken off the queue and dropped. Polling
        // stops once the push repository has a non-empty client id.
        AppStart.idleUntil(10, () -> {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && new ComponentName(RuntimeEnvironment.getApplication(), PushIntentService.class).equals(service.getComponent())) {
                Robolectric.buildService(PushIntentService.class, service).create().startCommand(0, 1);
            }
            return !PushRepository.getInstance().getClientId().isEmpty();
        });
        MainActivity main = AppStart.main();
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(GravityCompat.START, false);
        // The condition is never met, so this only lets pending work run until the limit of 1, so
        // the opened drawer can settle.
        AppStart.idleUntil(1, () -> false);
        return main;
    }

    /** The drawer's header tapped while signed out, the login prompt's button, then the screen that the account authenticator opens. */
    static AuthActivity authScreen(MainActivity main, int button) throws Exception {
        // Tapping the header while signed out starts LoginActivity, whose prompt is the
        // LoginDialogFragment found below by its tag.
        ArticleTap.press(main.findViewById(R.id.ll_container));
        LoginActivity login = ArticleTap.started(LoginActivity.class);
        ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG)).getDialog().findViewById(button).performClick();
        // the system's part: AccountManager asks the app's authenticator with the options given
        Intent intent = new AuthAccountAuthenticator(login).addAccount(null, null, null, null,
                shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).getNextAddAccountOptions()).getParcelable(AccountManager.KEY_INTENT);
        // The intent carries the options that the tapped button handed to AccountManager, so the
        // button decides which screen is built here.
        return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    /** Ada's email and the password typed into the login screen, and sent. */
    static void logIn(View screen, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText("ada@example.com");
        ((EditText) screen.findViewById(R.id.password_edit_text)).setText(password);
        // Only the click is made here; the result arrives later, so callers wait for it with
        // idleUntil.
        screen.findViewById(R.id.log_in).performClick();
    }

    /**
     * Throws if the id is missing from the screen or is not a TextView.
     */
    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The drawer's header and message row, MainActivity in front again as the screens above it close. */
    static String header(MainActivity main) {
        // Resuming MainActivity by hand stands in for it coming to the front again, so the header
        // can show the current sign-in state before its texts are read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The two containers' texts are joined; each text ends in a newline, as the expected
        // strings show.
        return AppStart.texts(main.findViewById(R.id.ll_container)) + AppStart.texts(main.findViewById(R.id.message_container));
    }

    @Test
    public void aWrongPasswordShowsItsMessage() throws Exception {
        MainActivity main = start();
        // The signed-out header, checked before any account exists on the device.
        assertEquals("Log in / Sign up\nSign up to keep your follows and saved news\n", header(main));
        View screen = authScreen(main, R.id.login_in_btn).getWindow().getDecorView();
        assertEquals("", text(screen, R.id.error2) + text(screen, R.id.error)); // no error yet
        logIn(screen, "secret2");
        // The error appears only after the API answers, so the test waits up to 10 for it.
        assertTrue(AppStart.idleUntil(10, () -> !text(screen, R.id.error).isEmpty()));
        assertEquals("Wrong password", text(screen, R.id.error));
    }

    @Test
    public void aNewNumberSignsUpAndItsNicknameIsConfirmedThenEdited() throws Exception {
        MainActivity main = start();
        // join_number_btn opens the phone-number sign-up, and the number is typed without a
        // country prefix.
        View screen = authScreen(main, R.id.join_number_btn).getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.mobile)).setText("8031234567");
        screen.findViewById(R.id.next).performClick();
        assertTrue(AppStart.idleUntil(10, () -> screen.findViewById(R.id.reset) != null)); // the password, then the SMS code
        ((EditText) screen.findViewById(R.id.password_edit_text)).setText("secret1");
        screen.findViewById(R.id.reset).performClick();
        assertTrue(AppStart.idleUntil(10, () -> screen.findViewById(R.id.sms) != null));
        // Keys 1 to 6 are sent one at a time as key-up events to the SMS field, which enters the
        // code 123456.
        for (int key = KeyEvent.KEYCODE_1; key <= KeyEvent.KEYCODE_6; key++) {
            screen.findViewById(R.id.sms).onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The new account has no nickname yet, so a dialog asks for one, and the header shows the
        // saved name.
        assertTrue(nickname("Grace"));
        assertEquals("Grace\nEdit profile\nMessages\n", header(main));

        ArticleTap.press(main.findViewById(R.id.ll_container));
        UserInfoActivity profile = ArticleTap.started(UserInfoActivity.class);
        // Editing the nickname from the profile opens the same dialog; saving it shows a toast and
        // finishes the profile screen.
        profile.findViewById(R.id.nick_name).performClick();
        assertTrue(nickname("Hopper"));
        assertEquals("Nickname saved", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        assertEquals("Hopper\nEdit profile\nMessages\n", header(main));
    }

    /** The nickname dialog once it shows, the name typed and saved; true once it has closed. */
    private static boolean nickname(String name) throws InterruptedException {
        // Waits up to 10 for the latest dialog to be showing and to hold the nickname field, so
        // that a different dialog showing at this moment does not count.
        assertTrue(AppStart.idleUntil(10, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.set_nick_edit) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.set_nick_edit)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        // The dialog is held in a variable, so the wait follows this dialog even if another one
        // shows later.
        return AppStart.idleUntil(10, () -> !dialog.isShowing());
    }

    @Test
    public void unbindRemovesThisDevicesRecordAndLogoutSignsTheDrawerOut() throws Exception {
        MainActivity main = start();
        // The client id comes from start(); before login, the device is registered with the API
        // without a user.
        String clientId = PushRepository.getInstance().getClientId();
        assertTrue(AppStart.idleUntil(10, () -> AppStart.api.collection("devices").size() == 1));
        logIn(authScreen(main, R.id.login_in_btn).getWindow().getDecorView(), "secret1");
        assertTrue(AppStart.idleUntil(10, () -> header(main).equals("Ada\nEdit profile\nMessages\n")));
        JsonArray devices = AppStart.api.collection("devices");
        assertEquals(1, devices.size()); // bound by device, then by user: one record under the client id
        // pushDevice holds the client id, so the record after login is still the one made for this
        // device.
        assertEquals(clientId, devices.get(0).getAsJsonObject().get("pushDevice").getAsString());

        ArticleTap.press(main.findViewById(R.id.setting_container));
        SettingActivity settings = ArticleTap.started(SettingActivity.class);
        settings.findViewById(R.id.unbind_device).performClick();
        // devices is the same array that the stub API edits, so its size falls to 0 once the
        // unbind request is served.
        assertTrue(AppStart.idleUntil(10, () -> devices.size() == 0));
        settings.findViewById(R.id.logout).performClick();
        // The header is read right after the click with no wait, so logout must take effect at
        // once.
        assertEquals("Log in / Sign up\nSign up to keep your follows and saved news\n", header(main));
    }
}
