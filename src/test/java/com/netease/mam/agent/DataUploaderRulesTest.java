/*
 * Configures the DataUploader singleton with a data handler that records each body only while
 * collectorUp is true and returns that same flag as its result. The tests then check the upload
 * rules through flush: a host sampled at zero is dropped, and a batch that failed is kept and sent
 * ahead of newer data. Further tests check that a scheduled flush whose handler throws once still
 * sends on a later run, and that an activity start trace is linked to its onCreate. Every test
 * relies on setUp running DataUploader.init with this config before it.
 */
package com.netease.mam.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.tracing.ActivityStateListener;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.mam.agent.db.DatabaseManager;
import com.netease.mam.agent.net.HttpRequest;
import com.netease.mam.agent.tracer.TransactionState;
import com.netease.mam.agent.upload.DataUploader;
import com.netease.mam.agent.util.NetworkInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataUploaderRulesTest {
    /**
     * Each entry is the upload type, a colon, then the body as text.
     */
    private final List<String> sent = new ArrayList<String>();
    private final AgentConfig config = new AgentConfig();
    /**
     * This is false by default, so every send fails until a test sets it.
     */
    private boolean collectorUp;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfoUtil.updateNetworkType(app);
        // The handler's return value tells the uploader whether the send succeeded; while
        // collectorUp is false nothing is recorded and false is returned.
        config.setDataHandler((type, body) -> {
            if (collectorUp) {
                sent.add(type + ":" + new String(body));
            }
            return collectorUp;
        });
        config.setDbManager(new DatabaseManager(app));
        DataUploader.init(config);
    }

    private static TransactionState request(String url) {
        // Only the URL is set, and the sampling rule is matched against its host.
        return new TransactionState.Builder().url(url).build();
    }

    @Test
    public void hostsSampledAtZeroAreDroppedAndAFailedBatchIsSentFirstNextTime() throws Exception {
        // blocked.test is sampled at 0, so its requests must never reach the handler.
        config.setSamplingRates(Collections.singletonMap("blocked.test", 0), 100);
        DataUploader.getInstance().upload(request("http://blocked.test/a"));
        DataUploader.getInstance().upload(request("http://open.test/first"));
        DataUploader.getInstance().flush();
        // The flush fails because collectorUp is still false, so the open.test state is kept in
        // the database.
        assertTrue(sent.isEmpty());

        collectorUp = true;
        DataUploader.getInstance().upload(request("http://open.test/second"));
        DataUploader.getInstance().flush();
        // The two sends are the stored batch holding "first", followed by the new one holding
        // "second".
        assertEquals(2, sent.size());
        // org.json escapes "/" as "\/", which is why the expected URL has backslashes; field "a"
        // holds the request URL.
        assertTrue(sent.get(0), sent.get(0).startsWith(HttpRequest.TYPE_TRANSACTION + ":[{\"a\":\"http:\\/\\/open.test\\/first\""));
        assertTrue(sent.get(1).contains("open.test\\/second"));
        // Both sends succeeded, so nothing is left waiting in the database.
        assertTrue(config.getDbManager().pending().isEmpty());
    }

    @Test
    public void aScheduledFlushWhoseReplayThrowsLeavesTheNextFlushesRunning() throws Exception {
        // collectorUp is false, so this flush fails and the state stays stored for a later replay.
        DataUploader.getInstance().upload(request("http://open.test/stored"));
        DataUploader.getInstance().flush();
        final int[] calls = {0};
        config.setDataHandler((type, body) -> {
            // The first call throws, and every later call records the body and succeeds.
            if (calls[0]++ == 0) {
                throw new IllegalStateException("collector client failed");
            }
            sent.add(new String(body));
            return true;
        });
        config.setUploadInterval(1);
        DataUploader.getInstance().start();
        try {
            // The test waits up to 5 s for a scheduled flush to get past the one that threw.
            for (int i = 0; i < 50 && sent.isEmpty(); i++) {
                Thread.sleep(100);
            }
        } finally {
            // The scheduler is stopped in finally, so it does not keep running after a failed
            // wait.
            DataUploader.getInstance().stop();
        }
        // Exactly one send means the stored batch was sent once after the failure, and no
        // duplicate was sent.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains("open.test\\/stored"));
    }

    @Test
    public void aStartTraceIsLinkedToItsOnCreateAndTimed() throws Exception {
        collectorUp = true;
        // Tracing is turned back off in finally, so later tests run with it disabled.
        TraceMachine.disabled.set(false);
        try {
            ApplicationStateMonitor.getInstance().addApplicationStateListener(new ActivityStateListener());
            TraceMachine.enterMethod("HomeActivity", "onCreate#(Landroid/os/Bundle;)V", null);
            TraceMachine.exitMethod();
            ApplicationStateMonitor.getInstance().activityStarted("HomeActivity", "onStart#()V", null, this);
        } finally {
            TraceMachine.disabled.set(true);
        }
        DataUploader.getInstance().flush();
        // substring(2) drops the one-character type and its colon from the front of the body.
        JSONObject trace = new JSONObject(sent.get(0).substring(2)).getJSONArray("content").getJSONObject(0);
        assertEquals("HomeActivity#onStart#()V", trace.getString("methodSig"));
        assertEquals("ViewLoading/foreground", trace.getString("typeName"));
        assertTrue(trace.has("viewUUID"));
        // EndTime is capitalised exactly as the payload has it, unlike beginTime.
        assertTrue(trace.getLong("EndTime") >= trace.getLong("beginTime"));
    }
}
