/*
 * Adds a small text badge over one bottom-navigation tab of MainActivity, placed on the top-right
 * edge of that tab's icon. It runs as a Runnable, so the icon bounds read through getTop and
 * getRight mean something only after the tab has been laid out. The tag it sets is what
 * MainActivity.removeBadgeView matches to take the badge off again.
 */
package com.fentedex.news.activity;

import android.support.design.internal.BottomNavigationMenuView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentedex.news.util2.DimenUtils;
import com.transsnet.news.more.common.R;

final class AddBadgeRunnable implements Runnable {
	final MainActivity activity;
	final int tabId;
	final String badgeText;

	AddBadgeRunnable(MainActivity activity, int tabId, String badgeText) {
		this.activity = activity;
		this.tabId = tabId;
		this.badgeText = badgeText;
	}

	@Override
	public void run() {
		BottomNavigationMenuView menuView = (BottomNavigationMenuView) activity.bottomNav.getChildAt(0);
		View view = menuView.findViewById(tabId);
		if (view instanceof FrameLayout) {
			FrameLayout frameLayout = (FrameLayout) view;
			View icon = frameLayout.getChildAt(0);
			TextView badgeView = new TextView(frameLayout.getContext());
			// This tag value is the marker removeBadgeView looks for, so both places must use the
			// same number.
			badgeView.setTag(-1234);

			int padding = DimenUtils.dp2px(frameLayout.getContext(), 3);
			badgeView.setGravity(Gravity.CENTER);
			badgeView.setPadding(padding, 0, padding, 0);
			badgeView.setTextSize(9);
			badgeView.setTextColor(0xFFFFFFFF);
			badgeView.setBackgroundResource(R.drawable.shape_bg_badge);
			badgeView.setText(badgeText);

			// Measuring with a zero spec (unspecified mode) gives the text's natural width, which
			// is needed to centre the badge before layout.
			badgeView.measure(0, 0);
			int width = badgeView.getMeasuredWidth();
			FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			badgeLp.topMargin = icon.getTop();
			// Centres the badge horizontally on the icon's right edge: an icon ending at 60 px
			// with a 20 px badge gives a start margin of 50, so the badge spans 50 to 70.
			badgeLp.setMarginStart(icon.getRight() - width / 2);
			badgeView.setLayoutParams(badgeLp);

			frameLayout.addView(badgeView);
		}
	}
}
