/*
 * Keeps the label in a full-size, centred TextView and a spinner at the start edge. setLoading
 * swaps the label for the loading text, shows the spinner and stops taps. While loading, setText
 * only records the label, so that label returns when loading ends.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A button that swaps its text for a spinner (and an optional loading text) while its action
 * runs; it takes no taps meanwhile.
 */
public class ProgressButtonNew extends FrameLayout {
    public final TextView textView;
    public final ProgressBar progressBar;
    /**
     * setLoading writes this and isLoading with the same value.
     */
    public boolean loading;
    public boolean isLoading;
    private CharSequence text;
    private String loadingText;

    public ProgressButtonNew(Context context) {
        this(context, null);
    }

    public ProgressButtonNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner TextView is built from the button's own attributes, so text and styling set in
        // XML land on it; its background is removed so the frame's background shows.
        textView = new TextView(context, attrs);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(null);
        text = textView.getText();
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (!loading) {
            textView.setText(text);
        }
    }

    public void setText(int resId) {
        setText(getContext().getText(resId));
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        this.isLoading = loading;
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // With no loading text set, the label stays visible beside the spinner.
        textView.setText(loading && loadingText != null ? loadingText : text);
        setClickable(!loading);
    }
}
