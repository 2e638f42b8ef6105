/*
 * Opens a special coverage through its deep link and waits until the topic's comment appears. It
 * checks the group title, a story followed by "Read more", and the comment text with its author
 * name. Tapping "Read more" opens the group's sub-list. That list must begin with the group title,
 * end with its last story, and show that story only once, which shows that paging stopped instead
 * of repeating a page.
 */
package com.fentedex.news.specialtopic;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.fentedex.news.AppStart;
import com.fentedex.news.MainTabs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A special coverage from its link (J58): its group and its topic's comment as a comment row; "read more" opens the group's sub-list, which ends (J59). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class SpecialTopicTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    @Test
    public void aCoverageWithACommentOpensAndItsReadMoreListEnds() throws Exception {
        AppStart.start(new Intent(Intent.ACTION_VIEW, Uri.parse("morebuzz://news_coverage_detail?id=sc1")));
        // AppStart.started returns the intent the deep link started; Robolectric does not launch
        // it, so it is built here.
        SpecialTopicActivity coverage = Robolectric.buildActivity(SpecialTopicActivity.class, AppStart.started("SpecialTopicActivity")).setup().get();
        // The result is not asserted; the check below reports the full screen text if it fails.
        AppStart.idleUntil(8, () -> AppStart.texts(coverage.getWindow().getDecorView()).contains("Best festival in years."));
        String texts = AppStart.texts(coverage.getWindow().getDecorView());
        // The texts are joined with newlines, so each pair checks adjacent views: a row title then
        // its "Read more", the comment then its author.
        assertTrue(texts, texts.contains("The story so far\n") && texts.contains("Town library opens a new reading garden\nRead more\n") && texts.contains("Best festival in years.\nLee\n"));

        MainTabs.tapRow(coverage.getWindow().getDecorView(), "Read more");
        SpecialTopicSubListActivity more = Robolectric.buildActivity(SpecialTopicSubListActivity.class, MainTabs.started()).setup().get();
        AppStart.idleUntil(8, () -> AppStart.texts(more.getWindow().getDecorView()).contains("Harbourtown market reopens"));
        // A never-true condition just idles three more units, giving a repeated page the time to
        // load if one were requested.
        AppStart.idleUntil(3, () -> false);
        texts = AppStart.texts(more.getWindow().getDecorView());
        // Checking that the last story's word appears only once confirms no page was appended
        // twice.
        assertTrue(texts, texts.startsWith("The story so far\n") && texts.contains("Town library opens a new reading garden\n") && texts.endsWith("Harbourtown market reopens\n")
                && texts.indexOf("Harbourtown") == texts.lastIndexOf("Harbourtown"));
    }
}
