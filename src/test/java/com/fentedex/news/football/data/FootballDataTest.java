/*
 * Checks two football data classes without any server or screen. One test covers Timeline's
 * natural order, where sorting puts the greatest minute first. The other sends a Match through a
 * Parcel and back and checks that it survives unchanged.
 */
package com.fentedex.news.football.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FootballDataTest {

	/** The timeline tab sorts a match's minutes with Timeline's order: the latest comes first. */
	@Test
	public void timelineSortsLaterMinutesFirst() {
		// The input is out of order and holds "10" twice, so the test also checks that both equal
		// minutes survive the sort and end up last: 10, 90, 45, 10 becomes 90, 45, 10, 10.
		List<Timeline> list = new ArrayList<>();
		for (String minute : Arrays.asList("10", "90", "45", "10")) {
			Timeline t = new Timeline();
			t.setMinute(minute);
			list.add(t);
		}
		Collections.sort(list);
		List<String> minutes = new ArrayList<>();
		for (Timeline t : list) {
			minutes.add(t.getMinute());
		}
		assertEquals(Arrays.asList("90", "45", "10", "10"), minutes);
	}

	/** MatchDetailsActivity.startWithMatch hands the match on in its intent as a Parcelable. */
	@Test
	public void matchKeepsItsFieldsThroughAParcel() {
		Match match = new Match();
		match.setMatchId("m1");
		match.setHomeFollowId("h");
		match.setAwayFollowId("a");
		match.setPostId("p1");
		match.setMatchStatus(Match.FIXTURE);
		match.setSubscribe(true);
		match.setCompetitionFollowId("c");
		match.setLanguage("en");
		Parcel parcel = Parcel.obtain();
		match.writeToParcel(parcel, 0);
		// The read must start from the beginning. Without the rewind, createFromParcel would read
		// from the end of the written data.
		parcel.setDataPosition(0);
		Match copy = Match.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		// Both equals and hashCode are compared. If equals covers a field that writeToParcel and
		// the CREATOR do not carry in the same order, these assertions fail.
		assertEquals(match, copy);
		assertEquals(match.hashCode(), copy.hashCode());
		// The boolean and the two strings are also checked one by one, so they are covered even if
		// equals does not compare them.
		assertTrue(copy.isSubscribe());
		assertEquals("en", copy.getLanguage());
		assertEquals("p1", copy.getPostId());
	}
}
