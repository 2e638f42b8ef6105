/*
 * Starts the app against stub servers and waits until the feed shows the sample story. It then
 * finds the KeepAliveService start among the started services and runs that service by hand.
 * Finally it waits for notification 102 and inflates its custom content view to read the title.
 * Robolectric records service starts without running them, which is why the service is built and
 * started explicitly.
 */
package com.fentedex.news.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentedex.news.AppStart;
import com.fentedex.news.R;
import com.fentedex.news.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ongoing latest-news notification (J81): the start launches KeepAliveService, which shows a For You story after the feed has had them. */
@RunWith(RobolectricTestRunner.class)
public class LatestNewsNotificationTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Stub servers start once for the class, serving the sample JSON.
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void afterTheFeedTheServiceShowsAForYouStoryInNotification102() throws Exception {
        MainActivity main = AppStart.start(new Intent(Intent.ACTION_MAIN));
        String texts = AppStart.texts(main.getWindow().getDecorView());
        // The feed has to show this story first; the notification is expected to carry the same
        // title.
        assertTrue(texts, texts.contains("Rain expected over the weekend"));

        Application app = RuntimeEnvironment.getApplication();
        Intent start;
        // The loop has no body: its condition pops each started-service intent until one targets
        // KeepAliveService. If none matches, start ends as null.
        while ((start = shadowOf(app).getNextStartedService()) != null && !new ComponentName(app, KeepAliveService.class).equals(start.getComponent())) {
        }
        // startCommand(0, 1): no flags, start id 1.
        Robolectric.buildService(KeepAliveService.class, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppStart.idleUntil(8, () -> shadowOf(manager).getNotification(102) != null));
        Notification notification = shadowOf(manager).getNotification(102);
        // RemoteViews.apply inflates the notification layout into a throwaway FrameLayout so the
        // title view can be read.
        TextView title = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.title);
        assertEquals("Rain expected over the weekend", title.getText().toString());
    }
}
