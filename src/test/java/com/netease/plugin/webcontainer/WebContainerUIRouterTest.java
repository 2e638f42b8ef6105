/*
 * Routes an https link through WebContainerUIRouter into WebViewActivity and checks each step of
 * the hand-off. The router refuses a non-web scheme and, for a web URL, starts the activity with
 * the extras' title. The activity loads the URL and passes its title view to the listener
 * registered on BundleContextFactory. A local broadcast then finishes the activity. The context
 * holder and the plugin service are set up first.
 */
package com.netease.plugin.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.netease.plugin.ContextHolder;
import com.netease.plugin.webcontainer.activities.WebViewActivity;
import com.netease.plugin.webcontainer.service.WebViewEventListener;

import org.elteria.apkplug.framework.FrameworkFactoryTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebContainerUIRouterTest {

    // J90: a web link opens the in-app browser, which loads it under its title and tells the
    // page listener; the verify_end broadcast closes it.
    @Test
    public void webLinkOpensInAppBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shared context holder gets the application before any routing happens.
        ContextHolder.getInstance().context = app;
        FrameworkFactoryTest.jsPlugins();
        // A one-element array lets the anonymous listener keep the title view it receives, because
        // a captured local must be effectively final.
        final TextView[] created = new TextView[1];
        BundleContextFactory.getInstance().setWebViewEventListener(new WebViewEventListener() {
            public void onActivityCreate(TextView navTitle, Button navBtn, WebView rootView) { created[0] = navTitle; }
            public void onActivityDestroy() { }
            public void onPageStarted(TextView navTitle, Button navBtn, WebView rootView, String url) { }
            public void onPageFinished(TextView navTitle, Button navBtn, WebView rootView, String url) { }
        });
        WebContainerUIRouter router = new WebContainerUIRouter();
        // The custom-scheme link is not a web link, so openUri returns false and starts nothing.
        assertFalse(router.openUri(Uri.parse("morebuzz://news"), null));
        Bundle extras = new Bundle();
        extras.putString("title", "Policy");
        // The title extra travels in the Intent and becomes the text of the navigation title.
        assertTrue(router.openUri("https://example.com/policy", extras));

        // The activity is started from the application context, so the Intent is read from the
        // application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebViewActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://example.com/policy", shadowOf(webView).getLastLoadedUrl());
        // onActivityCreate has run by the end of setup and handed over the title view, which
        // already shows "Policy".
        assertEquals("Policy", created[0].getText().toString());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("verify_end_broadcast"));
        // Delivery of the broadcast is posted to the main looper, so the looper is idled before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}
