/*
 * Checks the event reporter's failure path. Events are cached until ten make a batch, and a batch
 * the collector can't receive is written as one file in the app's private "dc" directory. A
 * foreground state event then sends the stored file to the collector and deletes it. Each wait
 * polls every 100 ms for up to about 10 s, because sending happens off the test thread.
 */
package com.netease.caipiao.dcsdk.report;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.widget.Button;

import com.netease.caipiao.dcsdk.Configuration;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.appstate.AppState;
import com.netease.caipiao.dcsdk.appstate.StrategyDispatcher;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {
    /**
     * Started only in the test's second half; tearDown stops it in every case.
     */
    private final StubServer server = new StubServer();

    @After
    public void tearDown() throws Exception {
        Sprite.getInstance().stop();
        server.stop();
    }

    /** The tenth cached event sends a batch; one the collector can't take is kept on disk and sent when the app comes back. */
    @Test
    public void aBatchThatFailsIsKeptOnDiskAndSentOnForeground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A stub that is started and then stopped leaves an address that nothing listens on, so
        // the first batch's send fails.
        StubServer down = new StubServer().start();
        System.setProperty("dcsdk.collector.url", down.url() + "1/");
        down.stop();
        Sprite.getInstance().startWithConfiguration(new Configuration(app, "key", "device", "channel"));
        Button button = new Button(app);
        for (int i = 0; i < 10; i++) {
            EventCache.getInstance().add(Event.fromClick(button));
        }
        File dir = app.getDir("dc", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && dir.listFiles().length == 0; i++) {
            Thread.sleep(100);
        }
        // Ten events make exactly one batch, so exactly one file is kept.
        assertEquals(1, dir.listFiles().length);

        server.start();
        // The new address is set before the foreground event so the resend goes to the live stub.
        System.setProperty("dcsdk.collector.url", server.url() + "1/");
        StrategyDispatcher.dispatchEvent(AppState.FORE_GROUND);
        for (int i = 0; i < 100 && dir.listFiles().length > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, dir.listFiles().length);
        assertEquals(1, server.received("/1/").size());
        // The body's size equals ten serialized click events, for example 10 × n bytes when one
        // event takes n bytes, so the batch was sent whole and only once.
        assertEquals(10 * Event.fromClick(button).toByteArray().length, server.received("/1/").get(0).getBodySize());
    }
}
