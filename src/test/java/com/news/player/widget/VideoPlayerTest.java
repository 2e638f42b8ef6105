/*
 * Registers a fake H.264 decoder that copies its input to its output, serves a bundled MP4 clip
 * from a loopback MockWebServer, and puts a BaseVideoView into a plain activity. Tests drive
 * playback through the view's buttons or the PlayerManager singleton, and read the ExoPlayer
 * through its presenter. runUntil advances the main looper in 10 ms steps while sleeping, so the
 * player's own threads can make progress. The cases cover playing to the end and replaying, a load
 * error and retry, pause, seek and resume with a saved position, and full-screen orientation from
 * the accelerometer. They also cover a mobile-data warning, a video id resolved through a stub
 * info service, and progress tracking in VideoPlayerController.
 */
package com.news.player.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.Player;
import com.news.player.R;
import com.news.player.core.PlayerManager;
import com.news.player.util.NetworkUtils;
import com.news.player.vskit.ProgressTracker;
import com.news.player.vskit.VideoPlayerController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.InputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import stubs.server.StubServer;

/**
 * J32: a video URL served from loopback plays through PlayerManager and VideoPresenter in a
 * BaseVideoView. Robolectric has no real decoder, so a pass-through H.264 codec is registered.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Each request is answered by the dispatcher set in setUp.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * While this is false, every request gets a 404.
     */
    private boolean served = true;
    private Activity activity;
    private BaseVideoView view;

    @Before
    public void setUp() throws Exception {
        // The format declares only the MIME type the codec is listed for.
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, "video/avc");
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileBaseline;
        // The codec advertises support for Baseline profile up to level 5.2.
        level.level = CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(false).setProfileLevels(new CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // Both buffers are 64 KiB, and the callback copies each input buffer to the output
        // unchanged.
        ShadowMediaCodec.addDecoder("test.avc",
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));

        Buffer clip = new Buffer();
        // The clip is read once into a Buffer and reused for every request.
        try (InputStream in = getClass().getResourceAsStream("/com/news/player/clip.mp4")) {
            clip.readFrom(in);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A MockResponse body is used up when it is sent, so each request gets its own
                // copy of the clip.
                return served ? new MockResponse().setBody(clip.clone()) : new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getLoopbackAddress(), 0);

        // setup takes the activity through create, start and resume before the view is added to
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new BaseVideoView(activity);
        view.setActivity(activity);
        activity.setContentView(view);
    }

    @After
    public void tearDown() throws Exception {
        // PlayerManager is shared per application, so it is destroyed before the server shuts
        // down.
        PlayerManager.getInstance(activity.getApplication()).destroy();
        server.shutdown();
    }

    private Player player() {
        return PlayerManager.getInstance(activity.getApplication()).presenter.getPlayer();
    }

    /** Moves the clock on 10 ms at a time, giving the player's own threads real time to work. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The cap is 60 s; if the condition still fails at the deadline, the assertTrue after the
        // loop fails the test.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The sleep gives the player's background threads real time between clock steps.
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void playsToTheEndThenReplays() throws Exception {
        view.setVideoInfo(server.url("/clip.mp4").toString(), "1");
        view.previewView.findViewById(R.id.exo_preview_play).performClick();
        // Idling runs the main-thread work posted by the click, so the player is already buffering
        // when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Player.STATE_BUFFERING, player().getPlaybackState());
        assertEquals(View.VISIBLE, view.hintView.loadingLayout.getVisibility());

        runUntil(() -> player().getPlaybackState() == Player.STATE_READY);
        assertEquals(View.GONE, view.previewView.getVisibility());
        assertEquals(View.GONE, view.hintView.getVisibility());
        // Once playback is ready, the preview and hint views are hidden and the window keeps the
        // screen on.
        assertTrue(keepsScreenOn());

        runUntil(() -> player().getPlaybackState() == Player.STATE_ENDED);
        assertEquals(View.VISIBLE, view.hintView.replayLayout.getVisibility());
        // At the end the replay layout shows and the keep-screen-on flag is cleared.
        assertTrue(!keepsScreenOn());

        view.hintView.findViewById(R.id.exo_replay_txt).performClick();
        assertEquals(View.GONE, view.hintView.replayLayout.getVisibility());
        runUntil(() -> player().getPlaybackState() == Player.STATE_READY);
        // One request over the whole test means the replay did not fetch the clip again.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void loadErrorShowsRetryThatPlaysAgain() throws Exception {
        // The 404 makes the load fail.
        served = false;
        view.setVideoInfo(server.url("/clip.mp4").toString(), "1");
        view.previewView.findViewById(R.id.exo_preview_play).performClick();
        runUntil(() -> view.hintView.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.exo_load_video_error), view.hintView.errorText.getText().toString());
        // After the error the player is back to IDLE.
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());

        served = true;
        // served is true again before the retry, so this load succeeds.
        view.hintView.retryText.performClick();
        runUntil(() -> player().getPlaybackState() == Player.STATE_READY);
        assertEquals(View.GONE, view.hintView.errorLayout.getVisibility());
    }

    @Test
    public void pauseSeekAndResumeKeepTheProgress() throws Exception {
        PlayerManager manager = PlayerManager.getInstance(activity.getApplication());
        String url = server.url("/clip.mp4").toString();
        manager.playVideo("1", url, view);
        runUntil(() -> player().getPlaybackState() == Player.STATE_READY);
        // This seeks to 600, and the next wait checks the player position reaches it.
        view.playControlView.onScrubStop(null, 600, false);
        runUntil(() -> player().getCurrentPosition() >= 600);

        manager.pause();
        // pause keeps the player but clears playWhenReady, and the play controls become visible.
        assertFalse(player().getPlayWhenReady());
        assertEquals(View.VISIBLE, view.playControlView.getVisibility());
        manager.resume();
        assertTrue(player().getPlayWhenReady());

        // stop saves the position, and the same URL played again starts from it
        manager.stop();
        manager.playVideo("1", url, view);
        runUntil(() -> player().getPlaybackState() == Player.STATE_READY);
        // Playing the same URL after stop resumes from the saved position, at 600 or beyond.
        assertTrue(player().getCurrentPosition() >= 600);
    }

    @Test
    public void fullScreenFollowsStrongTiltsAndBackLeavesIt() {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is registered before the full-screen tap, so the tilt events below have
        // somewhere to go.
        shadowOf(sensors).addSensor(accelerometer);
        view.playControlView.fullScreenButton.performClick();
        // In full screen the player view is moved into the activity's content frame.
        assertSame(activity.findViewById(android.R.id.content), view.getPlayerView().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // An x of -8.5 leaves the orientation unchanged, while -9.5 turns it to reverse landscape,
        // so the tilt threshold lies between the two.
        shadowOf(sensors).sendSensorEventToListeners(tilt(accelerometer, -8.5f));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(sensors).sendSensorEventToListeners(tilt(accelerometer, -9.5f));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        // a second turn within 1.5 s is not followed
        shadowOf(sensors).sendSensorEventToListeners(tilt(accelerometer, 9.5f));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());

        // The first back press leaves full screen and returns true, puts the player view back in
        // the view, and requests portrait; the second has nothing to handle and returns false.
        assertTrue(view.handleBackPressed());
        assertSame(view, view.getPlayerView().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(view.handleBackPressed());
    }

    private static android.hardware.SensorEvent tilt(Sensor sensor, float x) {
        // Every event has the same timestamp and only its x value changes.
        return SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(1).setValues(new float[]{x, 0, 0}).build();
    }

    @Test
    public void mobileDataWarnsOnceBeforePlaying() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // This reports an EDGE mobile connection as the active network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        // For this mobile connection getNetworkType gives 2, and with no network it gives 0, as
        // the last check shows.
        assertEquals(2, NetworkUtils.getNetworkType(activity));
        // With mobile data not allowed, the view shows a warning instead of loading.
        PlayerManager.getInstance(activity.getApplication()).setAllowMobile(false);
        view.setVideoInfo(server.url("/clip.mp4").toString(), "1");
        view.hideOverlays();
        assertEquals(activity.getString(R.string.exo_not_wifi_hint), view.hintView.errorText.getText().toString());
        assertEquals(activity.getString(R.string.exo_continue_playing), view.hintView.retryText.getText().toString());
        // No request is made before the user agrees to play.
        assertEquals(0, server.getRequestCount());

        // The continue button is the same retryText used for load errors.
        view.hintView.retryText.performClick();
        runUntil(() -> player().getPlaybackState() == Player.STATE_READY);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isWifiConnected(activity));
        // A null active network gives network type 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtils.getNetworkType(activity));
    }

    @Test
    public void videoIdResolvesToItsStreamsAndPlaysThe360pOne() throws Exception {
        // A second stub serves the info endpoint, and the property pointing at it is cleared in
        // finally.
        StubServer site = new StubServer().start();
        System.setProperty("video.info.url", site.url() + "get_video_info");
        try {
            // The view gets a video id instead of a URL; nothing has been put at the info endpoint
            // yet, so resolving fails and the error layout shows.
            view.setVideoInfo("abcdefghijk", "202");
            view.previewView.findViewById(R.id.exo_preview_play).performClick();
            runUntil(() -> view.hintView.errorLayout.getVisibility() == View.VISIBLE);
            // The id is sent as the video_id query parameter.
            assertEquals("abcdefghijk", site.received("/get_video_info").get(0).getRequestUrl().queryParameter("video_id"));

            // Two formats are offered, 144p and 360p, and the check after the retry expects the
            // 360p one to be fetched.
            site.put("/get_video_info", "{\"streamingData\":{\"formats\":["
                    + "{\"itag\":17,\"url\":\"" + server.url("/144.mp4") + "\",\"height\":144,\"bitrate\":80000},"
                    + "{\"itag\":18,\"url\":\"" + server.url("/360.mp4") + "\",\"height\":360,\"bitrate\":500000}]}}");
            view.hintView.retryText.performClick();
            runUntil(() -> player().getPlaybackState() == Player.STATE_READY);
            // No earlier request in this test went to server, so takeRequest returns the stream
            // chosen on retry.
            assertEquals("/360.mp4", server.takeRequest().getPath());

            // a URL played before the video id is loaded again when asked for after it
            PlayerManager manager = PlayerManager.getInstance(activity.getApplication());
            String clip = server.url("/clip.mp4").toString();
            manager.playVideo("1", clip, view);
            runUntil(() -> player().getPlaybackState() == Player.STATE_READY);
            manager.playVideo("202", "abcdefghijk", view);
            runUntil(() -> player().getPlaybackState() == Player.STATE_READY);
            manager.playVideo("1", clip, view);
            // Asking again for the URL played before the id goes back to BUFFERING, so the clip is
            // loaded again.
            assertEquals(Player.STATE_BUFFERING, player().getPlaybackState());
            runUntil(() -> player().getPlaybackState() == Player.STATE_READY);
        } finally {
            System.clearProperty("video.info.url");
            site.stop();
        }
    }

    @Test
    public void vskitControllerTracksProgressOnlyWhileAttached() throws Exception {
        // The array holds position and duration, and -1 means no report has come yet.
        long[] progress = {-1, -1};
        VideoPlayerController controller = new VideoPlayerController(activity, (position, duration) -> {
            progress[0] = position;
            progress[1] = duration;
        });
        controller.prepare(server.url("/clip.mp4").toString());
        // The tracker is attached by hand to the controller's player and listener.
        controller.progressTracker = new ProgressTracker();
        controller.progressTracker.attach(controller.player, controller.listener);
        controller.play();
        // The test waits for a positive position and a reported duration of 1000.
        runUntil(() -> progress[0] > 0 && progress[1] == 1000);
        assertTrue(controller.isPlaying());

        // Attaching null detaches the tracker, so no progress is reported during 2 s of clock.
        controller.progressTracker.attach(null, controller.listener);
        progress[1] = -1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-1, progress[1]);
        // moved on to another (idle) player, the tracker hears nothing more from the first one
        int[] heard = {0};
        VideoPlayerController other = new VideoPlayerController(activity, (position, duration) -> heard[0]++);
        // The tracker now follows the idle player, so pausing the first one must not reach the
        // other listener.
        controller.progressTracker.attach(other.player, other.listener);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, heard[0]);
        assertFalse(controller.isPlaying());
        // Both players are released, because they were created outside PlayerManager and its
        // destroy in tearDown.
        controller.player.release();
        other.player.release();
    }
}
