package com.fentedex.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.activity.CountryManagerActivity;
import com.fentedex.news.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

/** For the bottom tabs' tests: the app's start with a tab tapped, the rows it shows, the screens it opens. */
public final class MainTabs {

    /** The start (launcher, then MainActivity), the tab tapped, its data loaded; what the start itself opened is dropped. */
    public static MainActivity open(int tabId) throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        MainActivity main = AppStart.main();
        // The empty loop drains every start queued so far, so that started() later sees only what
        // the tab opens.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(tabId);
        // The condition never holds, so this idles the full 8 s to let the tab's data load. The
        // false result is ignored.
        AppStart.idleUntil(8, () -> false);
        return main;
    }

    /** The shown view whose text is text, or null. */
    public static View shownText(View view, String text) {
        // A hidden view hides its whole subtree. The match is on the exact text, depth-first, and
        // the first match wins.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the list row (the child of a RecyclerView) that shows text. */
    public static void tapRow(View root, String text) {
        View view = shownText(root, text);
        // Climbs to the RecyclerView's direct child, the row that takes the click. A text that is
        // not shown gives a NullPointerException here. A view outside any RecyclerView fails once
        // the parent chain leaves the views.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The next activity that the app started, the main looper run until there is one; MainActivity's country tip (on each resume) left out. */
    public static Intent started() throws InterruptedException {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        AppStart.idleUntil(5, () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each poll removes one start from the queue. Country tip starts are dropped, and only
            // the first other start is kept.
            if (next[0] == null && intent != null && !CountryManagerActivity.class.getName().equals(intent.getComponent().getClassName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        // Null if nothing else started within 5 s.
        return next[0];
    }
}
