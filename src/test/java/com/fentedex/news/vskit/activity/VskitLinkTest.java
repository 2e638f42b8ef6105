/*
 * Checks that a custom-scheme deep link for short video s2 passes through the app's start path
 * into the swipe player, which shows that video and starts playing it. A WiFi network is
 * registered first because the player's network check reads it. The Intent produced by the start
 * is then used to build the details activity by hand, and the adapter's current holder is
 * inspected.
 */
package com.fentedex.news.vskit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.fentedex.news.AppStart;
import com.fentedex.news.vskit.adapter.VskitVideoHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** J34: a morebuzz://news_vskit_detail link opens the swipe player on that short video, and plays it. */
@RunWith(RobolectricTestRunner.class)
public class VskitLinkTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void aVskitLinkPlaysThatVideo() throws Exception {
        // on WiFi (Robolectric's networks have no type name, which the player's network check reads)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).addNetwork(ShadowNetwork.newInstance(9), wifi);
        // AppStart.start handles the VIEW Intent like a launch, and started(...) then takes the
        // Intent it produced for VskitDetailsActivity.
        AppStart.start(new Intent(Intent.ACTION_VIEW, Uri.parse("morebuzz://news_vskit_detail?id=s2")));
        VskitDetailsActivity page = Robolectric.buildActivity(VskitDetailsActivity.class, AppStart.started("VskitDetailsActivity")).setup().get();
        // The condition never holds, so this idles for the whole limit of 8 and gives the player
        // time to load.
        AppStart.idleUntil(8, () -> false);
        String texts = AppStart.texts(page.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Juggling three oranges"));
        VskitVideoHolder playing = page.adapter.getCurrentPlayer();
        // The holder's item view is tagged with its video id, which ties the playing holder to s2
        // and not to the first video in the list.
        assertEquals("s2", playing.itemView.getTag());
        // A true playWhenReady shows the player was told to play, not just prepared.
        assertTrue(playing.player.player.getPlayWhenReady());
    }
}
