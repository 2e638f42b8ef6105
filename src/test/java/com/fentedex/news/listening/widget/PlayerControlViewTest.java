/*
 * Drives the play control against a real ExoPlayer that has no media. After setPlayer the control
 * shows play and hides pause. A click on play sets play-when-ready and calls the idle listener,
 * which is where the caller supplies media.
 */
package com.fentedex.news.listening.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.transsnet.news.more.common.R;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlViewTest {

    @Test
    public void playButtonStartsAnIdlePlayerAndAsksForItsMedia() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerControlView controls = new PlayerControlView(activity);
        activity.setContentView(controls);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
        AtomicBoolean askedForMedia = new AtomicBoolean();
        // The listener is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        controls.setOnPlayWhenIDLEListener(() -> {
            askedForMedia.set(true);
            return Unit.INSTANCE;
        });

        controls.setPlayer(player);
        View play = controls.findViewById(R.id.ivPlay);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, controls.findViewById(R.id.ivPause).getVisibility());

        // The player was never prepared, so it is idle, which is the case that triggers the
        // listener.
        play.performClick();
        assertTrue(player.getPlayWhenReady());
        assertTrue(askedForMedia.get());
        // Each test builds its own player, so it is released here.
        player.release();
    }
}
