package com.fentedex.news.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.VoteData;
import com.fentedex.news.football.data.Match;
import com.transsnet.news.more.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The feed's list parts that stand outside the screens: the follow tabs, a vote's options and the
 * feed's item filter.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListPartsTest {

    /**
     * Measuring and laying out at a fixed 480 by 800 creates the rows as children. Without this
     * layout pass, getChildAt would find nothing to click.
     */
    private static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The follow page's tabs: the first is shown at the start, a tap on another shows it, a tap on the shown one nothing. */
    @Test
    public void followTabsShowTheFirstThenTheTappedOne() {
        List<ChannelData> shown = new ArrayList<>();
        RecyclerView list = show(new FollowTabAdapter(new ArrayList<>(Arrays.asList(
                new ChannelData("recommended", "Recommended", false, null, 0),
                new ChannelData("popular_on_more", "Popular", false, null, 0))), shown::add));
        // The first tab is handed on at the start, without any tap.
        assertEquals("recommended", shown.get(0).channelId);
        list.getChildAt(0).performClick();
        // A tap on the tab already shown adds nothing.
        assertEquals(1, shown.size());
        list.getChildAt(1).performClick();
        assertEquals("popular_on_more", shown.get(1).channelId);
    }

    /** A vote's options: before the vote a tap hands the option on; after it each shows its share and a tap does nothing. */
    @Test
    public void voteOptionsVoteBeforeAndShowSharesAfter() {
        VoteData.OptionsBean option = new VoteData.OptionsBean();
        option.content = "Yes";
        option.percent = 0.4F;
        List<VoteData.OptionsBean> tapped = new ArrayList<>();
        // The same option is shown before and after the vote. Only the tap made before voting is
        // handed on, so exactly one tap is recorded.
        for (boolean voted : new boolean[]{false, true}) {
            VoteOptionAdapter adapter = new VoteOptionAdapter(voted, null, null, Collections.singletonList(option));
            adapter.listener = tapped::add;
            View row = show(adapter).getChildAt(0);
            row.performClick();
            // The share in tv_num is visible only after voting.
            assertEquals(voted ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_num).getVisibility());
        }
        assertEquals(1, tapped.size());
        assertSame(option, tapped.get(0));
    }

    /** J08: a feed item without a title or an id is dropped, but the list ad (-9) and type 20 always stay. */
    @Test
    public void feedItemsWithoutTitleOrIdAreDropped() throws Exception {
        ListArticle article = new ListArticle();
        article.showStyle = 1;
        article.id = "a1";
        // An id alone is not enough: the item passes only once it also has a title.
        assertFalse(ArticleValidityFilter.filter.test(article));
        article.title = "Title";
        assertTrue(ArticleValidityFilter.filter.test(article));
        ListArticle ad = new ListArticle();
        ad.showStyle = -9;
        // A list ad passes with neither a title nor an id.
        assertTrue(ArticleValidityFilter.filter.test(ad));
    }

    /** A list ad (-9) that shows a match and one that does not are different items to the feed's diff. */
    @Test
    public void aMatchAdAndAPlainAdAreDifferentItems() {
        ListArticle match = new ListArticle();
        match.showStyle = -9;
        match.id = "ad1";
        match.footballMatch = new Match();
        match.footballMatch.setMatchId("x1");
        ListArticle plain = new ListArticle();
        plain.showStyle = -9;
        plain.id = "ad1";
        // Same style and same id, differing only in the match, must still count as different
        // items, or the diff would keep the old row.
        assertFalse(new ChannelDiffCallback(Arrays.<BaseData>asList(match), Arrays.<BaseData>asList(plain)).areItemsTheSame(0, 0));
    }
}
