/*
 * Tests three data classes: the ordering of Version, equality between the channel tab list and a
 * clone of it, and a ListArticle round trip through a Parcel.
 */
package com.fentedex.news.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBeansTest {

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Parts compare as numbers, so 10 beats 9, whereas string comparison would put 2.10.0
        // first. Missing parts count as 0, so 1.0 equals 1.0.0. The second constructor argument
        // does not affect the result.
        assertTrue(new Version("2.10.0", 0).compareTo(new Version("2.9.9", 1)) > 0);
        assertEquals(0, new Version("1.0", 0).compareTo(new Version("1.0.0", 1)));
        // a fresh install has no stored version: it counts as 0.0.0
        assertTrue(new Version("0.0.1", 0).compareTo(new Version(null, 1)) > 0);
    }

    @Test
    public void anEditedTabListDiffersFromItsCopy() {
        ChannelData channel = new ChannelData("sports", "Sports", false, "", 1);
        ChannelItem.setChannelItems(Arrays.asList(channel));
        List<ChannelData> original = new ArrayList<>();
        // A clone is stored so that editing the shared list's entry below leaves the copy
        // unchanged; the inequality check shows that show takes part in equals.
        original.add((ChannelData) ChannelItem.getChannelItems().get(0).clone());
        assertEquals(original, ChannelItem.getChannelItems());
        ChannelItem.getChannelItems().get(0).show = true;
        assertNotEquals(original, ChannelItem.getChannelItems());
        // A key with no stored time gives 0.
        assertEquals(0, ChannelItem.getTime("never"));
    }

    @Test
    public void anArticleCrossesAParcelWhole() {
        ListArticle article = new ListArticle();
        article.id = "a1";
        article.showStyle = 6000;
        article.publisher = new ArticleSource();
        article.publisher.name = "Daily";
        Parcel parcel = Parcel.obtain();
        article.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is reset to 0 before reading.
        parcel.setDataPosition(0);
        ListArticle copy = ListArticle.CREATOR.createFromParcel(parcel);
        assertEquals("a1", copy.getId());
        // getType returns showStyle, so this checks that the style survived the round trip.
        assertEquals(6000, copy.getType());
        assertEquals("Daily", copy.publisher.name);
    }
}
