package com.fentedex.news.microblog;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.fentedex.news.data.MicroBlog;
import com.fentedex.news.microblog.download.MicroBlogUtils;
import com.fentedex.news.microblog.ui.view.PhotoGroupView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MicroBlogPhotosTest {

    /** J56: a post's photos show capped at maxPhotoNum, and a tap reports the tapped photo's index. */
    @Test
    public void photoGroupCapsPhotosAndReportsTheTappedIndex() {
        PhotoGroupView group = new PhotoGroupView(RuntimeEnvironment.getApplication());
        group.setMaxPhotoNum(3);
        List<Integer> taps = new ArrayList<>();
        group.setPhotoClickListener(taps::add);
        // Four urls against a cap of 3: only three photo views are added.
        group.setUrlList(Arrays.asList("a", "b", "c", "d"));
        assertEquals(3, group.getChildCount());
        group.getChildAt(2).performClick();
        // The reported index is the photo's position, 2 for the third.
        assertEquals(Arrays.asList(2), taps);

        // Three cells in a row of 300 px with two 4 px gaps (density 1): square cells of 97 px.
        group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        // (300 - 2 × 4) / 3 = 97.3, kept as 97 whole pixels; a height spec of 0 leaves the height
        // to the view.
        assertEquals(97, group.getMeasuredHeight());
        // One photo alone keeps its own ratio over the full width.
        group.setUrlList(Arrays.asList("a"));
        // 300 px at 200 to 100 gives 300 × 100 / 200 = 150.
        group.updateCardRatio(200, 100, true);
        group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        assertEquals(150, group.getMeasuredHeight());
    }

    /** The photo pager lines its pages up with the post's media: one url per item, webp first. */
    @Test
    public void imageUrlsKeepOneEntryPerMediaItem() {
        MicroBlog webp = new MicroBlog();
        webp.type = 1;
        webp.webpUrl = "w";
        webp.originUrl = "o";
        MicroBlog origin = new MicroBlog();
        origin.type = 1;
        origin.originUrl = "o";
        MicroBlog video = new MicroBlog();
        video.type = 2;
        // webp wins over origin; an item with neither url and a null item still keep their slot as
        // "".
        assertEquals(Arrays.asList("w", "o", "", ""),
                MicroBlogUtils.extractImageUrls(Arrays.asList(webp, origin, video, null)));
    }
}
