/*
 * Checks two behaviours of MainActivity after a full start. The first is the double-back exit,
 * stepping the main looper's clock past and then inside the two-second window. The second is the
 * verification dialog: it needs a participation record with status 1 from the API and the oldpac
 * channel set before a second MainActivity is built. The dialog must show once and then clear its
 * preference flag.
 */
package com.fentedex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.fentedex.news.AppStart;
import com.fentedex.news.config.AppConfig;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity's back rule (J05) and its phone-verification dialog (J07). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void aSecondBackWithinTwoSecondsExitsOneAfterThemDoesNot() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        MainActivity main = AppStart.main();
        // The first back only shows the toast and opens the two-second window.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // After 2.1 s the window has closed, so this back counts as a new first press and does not
        // finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // This press comes 1.9 s after the second one, inside the window that press reopened, so
        // the third back finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theVerifyDialogShowsOnceForTheOldpacChannelOnly() throws Exception {
        // Adds a participation with status 1 to the API's collection before the app starts, so the
        // start can read it.
        JsonObject participation = new JsonObject();
        participation.addProperty("status", 1);
        AppStart.api.collection("participations").add(participation);
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        AppStart.main();
        // The first start has no channel set, so no dialog shows and the flag keeps its default of
        // true.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(SharedPrefsProvider.getMainPrefs().getBoolean("show_verify_dialog", true));

        // No APK under Robolectric carries a channel: the one the APK would give is set before MainActivity starts.
        ReflectionHelpers.setStaticField(AppConfig.class, "originalChannel", "oldpac");
        // A second MainActivity is built once the channel is set, and the dialog is awaited on the
        // looper.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppStart.idleUntil(10, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Verified\nCheck your phone\nOK\n", AppStart.texts(dialog.getWindow().getDecorView()));
        // The flag turns false once the dialog has shown.
        assertFalse(SharedPrefsProvider.getMainPrefs().getBoolean("show_verify_dialog", true));
    }
}
