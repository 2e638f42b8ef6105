package com.fentedex.news.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.news.R;

/**
 * A page's loading state in the image / text / button form: an image id of 0 and null texts
 * take the defaults of the empty and the failed state.
 */
public class LoadingView extends LoadingViewNew {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading(String text) {
        showLoading();
        // Null leaves only the spinner, as with plain showLoading.
        if (text != null) {
            tipView.setText(text);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void showEmpty(int imageRes, String text, String button) {
        show(imageRes != 0 ? imageRes : R.drawable.load_state_empty, text != null ? text : getContext().getString(R.string.load_state_empty), button);
    }

    /** The failed state: a tap on the view retries, as the screen's click listener does. */
    public void showHint(int imageRes, String text, String button) {
        show(imageRes != 0 ? imageRes : R.drawable.load_state_error, text != null ? text : getContext().getString(R.string.load_state_error), button);
    }

    /**
     * imageRes has to name a drawable resource, since it is loaded by id.
     */
    private void show(int imageRes, String text, String button) {
        // The button text becomes a second line of the same message, e.g. "Nothing here" and
        // "Refresh" show as two lines. A null button leaves only the text.
        showEmpty(ContextCompat.getDrawable(getContext(), imageRes), button != null ? text + "\n" + button : text);
    }
}
