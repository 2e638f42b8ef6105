/*
 * Runs the agent against a StubServer that is set as its collector through a system property. The
 * tests cover the agent's start, OkHttp and HttpURLConnection calls traced through its
 * instrumentation, the gzipped transaction upload and the fetched config. They also cover an
 * on-demand traceroute, the app-level background event, and a network change dropping a queued
 * diagnosis. The server starts before each test, and the agent is stopped before the server after
 * it.
 */
package com.netease.mam.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.mam.agent.android.background.ApplicationStateEvent;
import com.netease.mam.agent.android.background.ApplicationStateListener;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;
import com.netease.mam.agent.netdiagno.NetDiagnoResult;
import com.netease.mam.agent.upload.DataUploader;
import com.netease.ntespm.datacollection.MainActivity;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MamAgentTest {
    private final StubServer server = new StubServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("mam.collector.url", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        MamAgent.get().stop();
        server.stop();
    }

    /**
     * Upload bodies arrive gzipped, so they are decompressed and read as UTF-8 text.
     */
    private static String gunzip(RecordedRequest request) throws Exception {
        byte[] body = request.getBody().readByteArray();
        return Okio.buffer(Okio.source(new GZIPInputStream(new ByteArrayInputStream(body)))).readUtf8();
    }

    /** J103: the start as App makes it, a redirected OkHttp call traced as one group, a HttpURLConnection read, their upload, and the config fetch. */
    @Test
    public void startTracesOkHttpCallsAndUploadsThem() throws Exception {
        // This is the config the agent fetches; its values are checked at the end through the
        // "napm" shared preferences.
        server.put("/config", "{\"code\":200,\"data\":{\"isconnect\":false,\"errorStackSamplingRate\":7}}");
        server.put("/moved", "moved");
        MamAgent.setProductKey("product").withUserId("user").start(app);
        assertTrue(AgentConfig.isStarted());

        // A separate origin answers with 302 to the stub's /moved, so one call crosses two
        // servers.
        okhttp3.mockwebserver.MockWebServer origin = new okhttp3.mockwebserver.MockWebServer();
        origin.enqueue(new okhttp3.mockwebserver.MockResponse().setResponseCode(302).setHeader("Location", server.url() + "moved"));
        origin.start();
        // The client is built through the instrumentation so that its calls are traced.
        OkHttpClient client = OkHttp3Instrumentation.build(new OkHttpClient.Builder());
        String from = origin.url("/a").toString();
        // OkHttp follows the redirect, so the body read is the one from the final server.
        assertEquals("moved", OkHttp3Instrumentation.newCall(client, new Request.Builder().url(from).build()).execute().body().string());
        origin.shutdown();

        HttpURLConnection connection = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(server.url() + "moved"));
        assertEquals("moved", Okio.buffer(Okio.source(connection.getInputStream())).readUtf8());

        DataUploader.getInstance().flush();
        // The upload holds the OkHttp call at index 0 and the HttpURLConnection read at index 1.
        JSONArray states = new JSONArray(gunzip(server.received("/transaction").get(0)));
        assertEquals(server.url() + "moved", states.getJSONObject(1).getString("a"));
        assertEquals(200, states.getJSONObject(1).getInt("c"));
        JSONObject state = states.getJSONObject(0);
        assertEquals(from, state.getString("a"));
        assertEquals(302, state.getInt("c"));
        // The redirected hop is nested under "z" of the first state, not stored as a separate
        // entry, so the whole call forms one group.
        assertEquals(server.url() + "moved", state.getJSONObject("z").getString("a"));
        assertEquals(200, state.getJSONObject("z").getInt("c"));

        // The config is fetched in the background, so the test polls for up to 5 s until the
        // stored rate becomes 7.
        for (int i = 0; i < 50 && app.getSharedPreferences("napm", Context.MODE_PRIVATE).getInt("errorStackSamplingRate", 0) != 7; i++) {
            Thread.sleep(100);
        }
        // The default is true, so false can only have come from the stored config.
        assertFalse(app.getSharedPreferences("napm", Context.MODE_PRIVATE).getBoolean("isconnect", true));
        assertEquals(7, MamAgent.get().getConfig().getErrorStackSampleRate());
    }

    /** J103: the on-demand traceroute against loopback reaches it at the first hop and reports it. */
    @Test
    public void traceRouteToLoopbackSucceeds() throws Exception {
        // Capacity 1 is enough, because the callback adds only the one result.
        final BlockingQueue<NetDiagnoResult> results = new ArrayBlockingQueue<NetDiagnoResult>(1);
        MamAgent.traceRoute("check", "127.0.0.1", results::add, app);
        // poll returns null on timeout, and the next line then fails the test.
        NetDiagnoResult result = results.poll(20, TimeUnit.SECONDS);
        assertEquals("check", result.getDiagnoseReason());
        assertTrue(result.getTraceRouteResult(), result.getTraceRouteResult().startsWith("traceroute to 127.0.0.1 (127.0.0.1)"));
        assertTrue(result.getTraceRouteResult().endsWith("traceroute_end_success"));
    }

    /** J103: when the last activity stops, the app is reported in background once the 5 s snooze has passed, not before. */
    @Test
    public void theLastActivityStoppedReportsTheAppInBackgroundAfterTheSnooze() throws Exception {
        final BlockingQueue<ApplicationStateEvent> background = new LinkedBlockingQueue<ApplicationStateEvent>();
        ApplicationStateMonitor.getInstance().addApplicationStateListener(new ApplicationStateListener() {
            @Override
            public void applicationForegrounded(ApplicationStateEvent event) {
            }

            @Override
            public void applicationBackgrounded(ApplicationStateEvent event) {
                if (event.getClassName() == null) { // the app-level event, not an activity's stop
                    background.add(event);
                }
            }
        });
        // setup resumes the only activity and stop then stops it, which starts the snooze.
        Robolectric.buildActivity(MainActivity.class).setup().stop();
        // the snooze runs on the real clock, checked once a second
        assertNull(background.poll(3, TimeUnit.SECONDS));
        assertNotNull(background.poll(5, TimeUnit.SECONDS));
    }

    /** J103: a network change drops the diagnosis still queued behind a running one, and tells its listener with null. */
    @Test
    public void aNetworkChangeTellsTheQueuedDiagnosisListenerWithNull() throws Exception {
        // The agent is started here because this test needs its network-change handling.
        MamAgent.setProductKey("product").start(app);
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch changed = new CountDownLatch(1);
        final BlockingQueue<String> told = new LinkedBlockingQueue<String>();
        // The first diagnosis blocks inside its callback until changed is counted down, so it
        // keeps running and the second stays queued.
        MamAgent.nsInfo("127.0.0.1", result -> {
            running.countDown();
            try {
                changed.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }, app);
        // String.valueOf turns a null result into "null", which is what the test expects.
        MamAgent.nsInfo("127.0.0.1", result -> told.add(String.valueOf(result)), app);
        try {
            assertTrue(running.await(10, TimeUnit.SECONDS));
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            // Idling the main looper delivers the broadcast to the agent's receiver.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("null", told.poll(10, TimeUnit.SECONDS));
        } finally {
            // The blocked callback is released even on failure, so its thread does not wait out
            // the full 20 s.
            changed.countDown();
        }
    }
}
