/*
 * Starts the Sprite data-collection SDK with its collector pointed at a local StubServer, drives a
 * plain Activity with one clicked Button through its lifecycle, and decodes the batches the server
 * receives to check which events were sent. parse reads the binary batch format, in which each
 * event is a two-byte type followed by a length-delimited protobuf message whose class depends on
 * that type. The test also sets a WebViewClient through Monitor and checks that the
 * WrappedWebViewClient the view ends up with passes four callbacks on to it. Sprite is stopped
 * before the server after each test.
 */
package com.netease.caipiao.dcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.netease.caipiao.dcsdk.crash.WrappedWebViewClient;
import com.netease.caipiao.dcsdk.event.ProtoEvent;
import com.netease.lede.bytecode.monitor.Monitor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own server.
     */
    private final StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The property is set before Sprite starts; its "1/" suffix matches the "/1/" path that
        // the test reads received requests from.
        System.setProperty("dcsdk.collector.url", server.url() + "1/");
    }

    @After
    public void tearDown() throws Exception {
        // Sprite is a singleton, so it is stopped after each test before its server goes away.
        Sprite.getInstance().stop();
        server.stop();
    }

    /** Reads a batch: each event is its type in two bytes, then its message with a length prefix. */
    private static List<Object> parse(byte[] batch) throws Exception {
        List<Object> events = new ArrayList<Object>();
        ByteArrayInputStream in = new ByteArrayInputStream(batch);
        // For a ByteArrayInputStream, available() is the exact count of unread bytes, so the loop
        // stops at the end of the batch.
        while (in.available() > 0) {
            // The left read happens first and is shifted as the high byte, because << binds
            // tighter than |; for example, bytes 0x00 0x02 give type 2.
            int type = in.read() << 8 | in.read();
            // Type 1 is a view event and type 2 a foreground/background change; any other type is
            // read as a page message.
            if (type == 1) {
                events.add(ProtoEvent.ViewEventMsg.parseDelimitedFrom(in));
            } else if (type == 2) {
                events.add(ProtoEvent.AppEnterForeBackgroundMsg.parseDelimitedFrom(in));
            } else {
                events.add(ProtoEvent.PageMsg.parseDelimitedFrom(in));
            }
        }
        return events;
    }

    /** J98: started as DataCollectionStarter starts it, a click and the page's lifecycle are sent when the app goes to the background; a WebView's calls reach the app's client. */
    @Test
    public void clickAndPageLifecycleAreReportedOnBackground() throws Exception {
        Sprite.getInstance().startWithConfiguration(new Configuration(RuntimeEnvironment.getApplication(), "key", "device", "channel")
                .setSnapshotMode(1).setFragmentPages(new ArrayList<String>()).setEnableReportLocation(true)
                .setCustomEventReportUrl("https://adc.example/1/").checkNavigationBar());
        // Only create is run here, so the content view is set before start and resume, and the
        // click happens while the activity is resumed.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Button button = new Button(controller.get());
        button.setOnClickListener(v -> { });
        controller.get().setContentView(button);
        controller.start().resume();
        button.performClick();
        // Pausing and stopping the only activity produces the page_paused and app_background
        // events that end the wait below.
        controller.pause().stop();

        List<Object> events = new ArrayList<Object>();
        List<String> names = new ArrayList<String>();
        // The loop polls up to 100 times at 100 ms, 10 s in all; each pass rebuilds both lists
        // from every request so far, so events and names stay index-aligned.
        for (int i = 0; i < 100 && !names.contains("app_background"); i++) {
            Thread.sleep(100);
            events.clear();
            for (RecordedRequest request : server.received("/1/")) {
                // clone() reads a copy, so the recorded body is not used up and can be decoded
                // again on the next pass.
                events.addAll(parse(request.getBody().clone().readByteArray()));
            }
            names.clear();
            for (Object event : events) {
                // With (?s), .* crosses the newlines of the protobuf text form, so for example a
                // text holding event_name: "view_click" becomes view_click; a message without a
                // match is kept whole.
                names.add(event.toString().replaceAll("(?s).*event_name: \"([a-z_]+)\".*", "$1"));
            }
        }
        // containsAll ignores both order and extra events.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList(
                "app_cold_start", "app_foreground", "page_resumed", "view_click", "page_paused", "app_background")));
        // names was built in step with events, so the same index picks out the click message.
        ProtoEvent.ViewEventMsg click = (ProtoEvent.ViewEventMsg) events.get(names.indexOf("view_click"));
        assertEquals("Activity", click.getPage());
        assertEquals("key", click.getAppKey());
        assertEquals("Button", click.getView().getViewClass());

        // a WebView client set through the monitor, as the instrumented app sets it, still gets the URL override and error calls
        final List<String> calls = new ArrayList<String>();
        WebView webView = new WebView(controller.get());
        Monitor.setWebViewClient(webView, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                calls.add("override");
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                calls.add("error");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                calls.add("http error");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                calls.add("certificate error");
            }
        });
        // Robolectric's shadow returns the client actually set on the view, which is the wrapper
        // rather than the anonymous client above.
        WebViewClient installed = shadowOf(webView).getWebViewClient();
        assertTrue(installed instanceof WrappedWebViewClient);
        // WebViewClient's own shouldOverrideUrlLoading returns false, so true here can only come
        // from the app's client.
        assertTrue(installed.shouldOverrideUrlLoading(webView, (WebResourceRequest) null));
        // Each call passes nulls, so these only check that the calls reach the app's client.
        installed.onReceivedError(webView, null, null);
        installed.onReceivedHttpError(webView, null, null);
        installed.onReceivedSslError(webView, null, null);
        // List equality checks that each callback ran exactly once, in the order it was called.
        assertEquals(Arrays.asList("override", "error", "http error", "certificate error"), calls);
    }
}
