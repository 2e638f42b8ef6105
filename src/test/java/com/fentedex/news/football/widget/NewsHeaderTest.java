/*
 * Drives a SmartRefreshLayout inflated from the H2H tab's layout through one full refresh. It
 * checks that the NewsHeader inside shows the loading text set on it and then the finish string.
 * It also checks that the layout returns to the None state. A real activity hosts the layout, so
 * it is attached to a window before the refresh starts.
 */
package com.fentedex.news.football.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import com.fentedex.news.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsHeaderTest {

	/** The match tabs' pull-to-refresh: the header in their layouts follows a refresh to its end. */
	@Test
	public void headerInTheTabLayoutFollowsARefresh() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		SmartRefreshLayout refresh = (SmartRefreshLayout) LayoutInflater.from(context).inflate(R.layout.fragment_match_h2h, null);
		// The layout is attached to the activity's window before autoRefresh is called.
		context.setContentView(refresh);
		NewsHeader header = refresh.findViewById(R.id.newsHeader);
		header.setLoadingText("Loading H2H");
		// A one-element array lets the lambda bump a counter, because a local captured by a lambda
		// must be effectively final.
		int[] refreshes = {0};
		refresh.setOnRefreshListener(layout -> refreshes[0]++);

		// The listener count is checked without idling the looper, so autoRefresh must call
		// onRefresh synchronously.
		assertTrue(refresh.autoRefresh());
		assertEquals(1, refreshes[0]);
		assertEquals("Loading H2H", header.titleView.getText().toString());

		refresh.finishRefresh();
		assertEquals(context.getString(R.string.loading_finish), header.titleView.getText().toString());
		// The finish text shows at once, but the state only goes back to None after the posted
		// callbacks run on the main looper.
		ShadowLooper.idleMainLooper();
		assertEquals(RefreshState.None, refresh.getState());
	}
}
