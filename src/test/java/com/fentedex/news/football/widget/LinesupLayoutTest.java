/*
 * Checks that LinesupLayout turns a starter's x and y into ConstraintLayout bias values, and that
 * the away pitch places the same starter differently. The test inflates the real lineups tab
 * layout and gives each pitch an adapter with one fixed starter. It then reads the bias off the
 * view that the adapter added. For x = 20 and y = 30, the home pitch gives biases 0.2 and 0.3, and
 * the away pitch gives 0.8 and 0.8.
 */
package com.fentedex.news.football.widget;

import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.R;
import com.fentedex.news.football.adapter.BaseLinesupAdapter;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinesupLayoutTest {

	/** The lineups tab places a starter by its x and y; the away pitch (layoutMode 1) is mirrored. */
	@Test
	public void awayPitchMirrorsTheStartersPlaces() {
		// Both pitches take their settings from the tab's XML, not from the test, so changes to
		// that layout show up here.
		View tab = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_match_linesup, null);
		assertPlace(new float[] {0.2f, 0.3f}, place(tab.findViewById(R.id.linesup_layout_home)));
		assertPlace(new float[] {0.8f, 0.8f}, place(tab.findViewById(R.id.linesup_layout_away)));
	}

	private static float[] place(LinesupLayout pitch) {
		// The same starter at 20, 30 is used for both pitches, so any difference in bias comes
		// from the pitch alone.
		BaseLinesupAdapter.LinesupPosition starter = new BaseLinesupAdapter.LinesupPosition() {
			public float getX() {
				return 20;
			}

			public float getY() {
				return 30;
			}
		};
		// The child is read right after setAdapter with no idling, so the adapter's views must be
		// added synchronously.
		pitch.setAdapter(new BaseLinesupAdapter<BaseLinesupAdapter.LinesupPosition>(Collections.singletonList(starter)) {
			@Override
			public View createView(LinesupLayout parent, BaseLinesupAdapter.LinesupPosition item) {
				return new TextView(parent.getContext());
			}
		});
		// child 0 is the team name label, child 1 the starter
		ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) pitch.getChildAt(1).getLayoutParams();
		// The biases are fractions between 0 and 1.
		return new float[] {lp.horizontalBias, lp.verticalBias};
	}

	private static void assertPlace(float[] expected, float[] actual) {
		// The 0.001 tolerance absorbs float rounding in the conversion from x and y to bias.
		org.junit.Assert.assertEquals(expected[0], actual[0], 0.001f);
		org.junit.Assert.assertEquals(expected[1], actual[1], 0.001f);
	}
}
