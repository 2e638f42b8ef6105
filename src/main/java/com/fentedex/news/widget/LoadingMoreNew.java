package com.fentedex.news.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;

import com.fentedex.news.R;

/**
 * The loading row at the end of a list: loading, failed, or the hint to pick a city, which opens
 * the city picker for the fragment's result; with no message for an empty page, it goes.
 */
public class LoadingMoreNew extends LoadingViewNew {

    public LoadingMoreNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty page hides the row entirely instead of showing a message.
     */
    public void showEmptyState() {
        setVisibility(GONE);
    }

    public void showErrorState() {
        // Shows the network error picture with the default failed text.
        showError();
    }

    public void showAreaHint(Fragment fragment, Activity activity) {
        showMessage(getContext().getString(R.string.load_more_area_hint));
        // The listener stays on the message and the picture in later states too, since the states
        // never clear it.
        setBaseOnClickListener(new CityPickClickListener(this, fragment, activity));
    }
}
