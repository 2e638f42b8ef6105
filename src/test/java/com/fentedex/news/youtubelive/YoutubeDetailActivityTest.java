/*
 * Starts YoutubeDetailActivity through its static start helper from a plain host activity and
 * rebuilds it from the recorded Intent. It checks that the activity took the clip id out of the
 * watch URL and hosts the YouTube player fragment. Robolectric has no YouTube app, so the
 * library's dialog is expected and the activity must stay open.
 */
package com.fentedex.news.youtubelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.transsnet.news.more.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J62: a live post's YouTube clip opens in YoutubeDetailActivity, which starts the YouTube player
 * on the clip's id; without the YouTube app on the device the library's dialog says so.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeDetailActivityTest {

    @Test
    public void opensTheClipInTheYoutubePlayer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The id comes from the URL's v parameter, which is "abc123" here.
        YoutubeDetailActivity.start(host, "https://www.youtube.com/watch?v=abc123");
        Intent started = shadowOf(host).getNextStartedActivity();

        ActivityController<YoutubeDetailActivity> controller =
                Robolectric.buildActivity(YoutubeDetailActivity.class, started).setup();
        // Idling the main looper runs the work posted during setup, such as showing the dialog,
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        YoutubeDetailActivity activity = controller.get();

        assertEquals("abc123", activity.videoId);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.youtube_player));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The dialog tells the user about the missing app without closing the page.
        assertFalse(activity.isFinishing());
    }
}
