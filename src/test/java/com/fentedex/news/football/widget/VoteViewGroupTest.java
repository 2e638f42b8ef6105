package com.fentedex.news.football.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoteViewGroupTest {

	/** MatchDetailsActivity.showStatus shows the vote counts as each side's share, and the side voted for. */
	@Test
	public void showsEachSidesShareAndTheVotedSide() {
		VoteViewGroup vote = new VoteViewGroup(RuntimeEnvironment.getApplication());

		// 3 home and 1 away give 3 / 4 = 75% and 1 / 4 = 25%.
		vote.setProgress(3, 1);
		// The two flags are home then away, and mark only the side voted for.
		vote.setSelected(true, false);
		assertEquals("75%", vote.homeTextView.getText().toString());
		assertEquals("25%", vote.awayTextView.getText().toString());
		assertTrue(vote.homeTextView.isSelected());
		assertFalse(vote.awayTextView.isSelected());

		// No votes yet: an even split rather than a division by zero.
		vote.setProgress(0, 0);
		assertEquals("50%", vote.homeTextView.getText().toString());
		assertEquals("50%", vote.awayTextView.getText().toString());
	}
}
