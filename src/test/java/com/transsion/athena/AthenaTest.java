/*
 * Drives the analytics SDK end to end against a local HTTP server. setUp points the collector URL
 * property at that server, and the test waits for init to load its config. It then serves an
 * upload config and a per-tid config, flushes, and waits until push ids appear. Next it tracks one
 * event and polls the event path until a posted body contains it. It also checks that the stored
 * encrypted value matches the key bytes, and that tracking under an unregistered tid throws.
 */
package com.transsion.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.transsion.event.EventConfig;
import com.transsion.event.ParamsBuilder;
import com.transsion.net.config.GlobalConfig;
import com.transsion.prefs.crypto.EncryptedPrefs;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AthenaTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        // server.url() ends in a slash; it is dropped so the property holds the bare base URL.
        System.setProperty("athena.collector.url", server.url().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("athena.collector.url");
        server.stop();
    }

    /** J101: once the config server gave the keys, a tracked event is kept encrypted and posted to the collector. */
    @Test
    public void trackedEventReachesCollectorAfterConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Athena.init(app, "news");
        // Waits at most 100 × 50 ms = 5 s for init to set configLoaded; the served configs below
        // are only put after this wait.
        for (int i = 0; i < 100 && !EventConfig.configLoaded; i++) {
            Thread.sleep(50);
        }
        server.put(EventConfig.uploadPath, "{\"cv\":12,\"threshold\":100,\"once\":1,\"p\":[\"0123456789abcdef\"]}");
        server.put(EventConfig.configPath, "{\"1041\":{\"cv\":0,\"ur\":100,\"iw\":0,\"ct\":1}}");

        Athena.flushEvents();
        // Each round advances the main looper's clock by 500 ms and sleeps 50 ms, for up to 100
        // rounds, until pushIds is no longer empty.
        for (int i = 0; i < 100 && GlobalConfig.getInstance().pushIds.isEmpty(); i++) {
            shadowOf(app.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
        Athena.getInstance(1041).track("open_article", new ParamsBuilder().addParam("Id", "42"), 1041);

        String body = "";
        // Every pass re-reads the received posts and appends them, so body may hold the same post
        // more than once; only containment is asserted, so repeats do no harm.
        for (int i = 0; i < 600 && !body.contains("open_article"); i++) {
            shadowOf(app.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
            for (RecordedRequest post : server.received(EventConfig.eventPath)) {
                body += post.getBody().readUtf8();
            }
        }
        assertTrue(body, body.contains("\"event\":\"open_article\"") && body.contains("\"_id\":\"42\"") && body.contains("\"tid\":1041"));
        StringBuilder hex = new StringBuilder();
        // Builds upper-case hex with two digits per byte, e.g. bytes 0x0A, 0xFF give "0AFF", to
        // compare with the decrypted stored value.
        for (byte b : EventConfig.keyBytes) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), EncryptedPrefs.getInstance(app).decrypt("athena_ea"));
        try {
            // Tid 3088 never got a config, unlike 1041, so track must throw; reaching the next
            // line fails the test.
            Athena.getInstance(1041).track("open_article", new ParamsBuilder(), 3088);
            throw new AssertionError("an id that was not registered tracked");
        } catch (IllegalArgumentException expected) {
        }
    }
}
