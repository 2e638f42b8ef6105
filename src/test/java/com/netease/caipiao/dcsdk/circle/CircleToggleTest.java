/*
 * Runs the circle SDK against a local stub server. setUp points the collector and circle endpoints
 * at the stub through system properties before Sprite starts, and tearDown stops Sprite before it
 * stops the server. The test walks through the toggle notifications, the floating frame's select
 * switch, the capture panel's upload and a page-list fetch. It polls the stub because the uploads
 * and fetches finish on other threads.
 */
package com.netease.caipiao.dcsdk.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.netease.caipiao.dcsdk.Configuration;
import com.netease.caipiao.dcsdk.R;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.circle.request.PageListRequest;
import com.netease.caipiao.dcsdk.circle.ui.FloatingFrame;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CircleToggleTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh stub.
     */
    private final StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The properties are set before Sprite starts so that it uses the stub's address; the
        // collector's address takes an extra 1/ path segment.
        System.setProperty("dcsdk.collector.url", server.url() + "1/");
        System.setProperty("dcsdk.circle.url", server.url());
        Sprite.getInstance().startWithConfiguration(new Configuration(RuntimeEnvironment.getApplication(), "key", "device", "channel"));
    }

    @After
    public void tearDown() throws Exception {
        Sprite.getInstance().stop();
        server.stop();
    }

    /**
     * Polls every 100 ms for up to 100 rounds, about 10 s, until the stub has a request on the
     * path. It returns whatever list is there at that point, which may still be empty, and then
     * get(0) throws.
     */
    private List<RecordedRequest> await(String path) throws InterruptedException {
        for (int i = 0; i < 100 && server.received(path).isEmpty(); i++) {
            Thread.sleep(100);
        }
        return server.received(path);
    }

    /** J99: the toggle notifications, the capture panel naming the page, and its screenshot's upload; then the page list. */
    @Test
    public void capturePanelUploadsTheNamedScreenshot() throws Exception {
        // External storage is reported as mounted for the capture steps that follow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleToggle.showToggleNotifications();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two toggle notifications are posted; the one with id 1 is the KVC switch that the next
        // step sends.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        // The KVC switch opens the floating frame in KVC mode; its select toggle turns circling off.
        shadowOf(manager).getNotification(1).contentIntent.send();
        // Sending the PendingIntent queues its effect on the main looper, and idling runs it so
        // the frame is added.
        shadowOf(Looper.getMainLooper()).idle();
        View frame = null;
        // Scans every window the shadow window manager holds. The last FloatingFrame found wins,
        // and frame stays null if none was added.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            frame = window instanceof FloatingFrame ? window : frame;
        }
        assertTrue(frame.findViewById(R.id.select).isShown() && Sprite.getInstance().isEnableCircle());
        frame.findViewById(R.id.select).performClick();
        assertTrue(!Sprite.getInstance().isEnableCircle());

        CircleToggle.showCapturePanel();
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // The panel fills in the current activity's class name, which is "Activity" for the plain
        // host built here.
        assertEquals("Activity", ((EditText) panel.findViewById(R.id.et_activity_name)).getText().toString());
        ((EditText) panel.findViewById(R.id.et_activity_alias)).setText("home");
        // Upload closes the panel and sends a form whose page name joins name and alias with '#',
        // giving "Activity#home".
        panel.findViewById(R.id.bt_upload).performClick();
        assertTrue(!panel.isShowing());

        String form = await("/img/upload").get(0).getBody().readUtf8();
        assertTrue(form.contains("Activity#home"));
        assertTrue(form.contains("image/png"));
        assertTrue(Sprite.getInstance().getPageNames().contains("Activity#home"));

        // The stub answers the page-list request with a single page name, with resultCode "0" in
        // that reply.
        server.put("/view/page/list", "{\"resultCode\":\"0\",\"dataList\":[\"MainActivity\"]}");
        PageListRequest.fetchPageList(false);
        await("/view/page/list");
        // When isEnablePageConfig turns true, the list has been applied; the wait is up to 50
        // rounds of 100 ms.
        for (int i = 0; i < 50 && !Sprite.getInstance().isEnablePageConfig(); i++) {
            Thread.sleep(100);
        }
        assertTrue(Sprite.getInstance().getPageNames().contains("MainActivity"));
    }
}
