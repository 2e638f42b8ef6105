/*
 * Starts the app from a MAIN Intent, then builds the web container's launcher screen directly and
 * clicks its button. It follows the Intent that the button produces into WebViewActivity. It
 * checks the URL passed in the Intent's extras and the text that the opened page puts on its
 * navigation button.
 */
package com.netease.plugin.webcontainer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;

import com.fentedex.news.AppStart;
import com.netease.plugin.webcontainer.activities.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J92: after the start, the web container's launcher screen opens its test page, whose events reach it through WebViewService. */
@RunWith(RobolectricTestRunner.class)
public class WebMainActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void itsButtonOpensTheTestPageThatReportsToIt() throws Exception {
        AppStart.start(new Intent(Intent.ACTION_MAIN));
        AppStart.started("");
        WebMainActivity main = Robolectric.buildActivity(WebMainActivity.class).setup().get();
        main.findViewById(R.id.button1).performClick();
        Intent intent = AppStart.started("WebViewActivity");
        // The url extra is the test page's address, which the launcher's button passes on.
        assertEquals("http://test-server.example/ke/m/virtual", intent.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("测试2", ((Button) page.findViewById(R.id.nav_button)).getText().toString());
    }
}
