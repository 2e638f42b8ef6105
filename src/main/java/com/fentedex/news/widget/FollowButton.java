/*
 * Stacks a label and a spinner in a frame, and render derives the text, colour and background from
 * one followed flag. A tap never changes that flag; it only reaches the listener. The flag changes
 * only through setFollowed or updateFollowState, which also end the spinner that showLoading
 * started.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.news.R;

/**
 * A follow / unfollow button: shows the followed or unfollowed text, a spinner while a request
 * runs, and hands taps to its listener when the current state allows the change.
 */
public class FollowButton extends FrameLayout {
    private final TextView textView;
    private final ProgressBar progressBar;
    private String followedText;
    private String unfollowedText;
    private boolean followed;
    /**
     * Both directions start allowed; updateFollowState narrows them.
     */
    private boolean followEnabled = true;
    private boolean unfollowEnabled = true;
    private OnFollowClickListener followListener;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        followedText = context.getString(R.string.follow_button_following);
        unfollowedText = context.getString(R.string.follow_button_follow);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Taps are dropped while the spinner shows; when followed only unfollowEnabled matters,
        // and when not followed only followEnabled.
        setOnClickListener(v -> {
            if (followListener != null && progressBar.getVisibility() != View.VISIBLE
                    && (followed ? unfollowEnabled : followEnabled)) {
                followListener.onFollowClick(this);
            }
        });
        render();
    }

    public void setFollowListener(OnFollowClickListener listener) {
        followListener = listener;
    }

    public void setButtonTexts(String followedText, String unfollowedText) {
        this.followedText = followedText;
        this.unfollowedText = unfollowedText;
        render();
    }

    public boolean isFollowed() {
        return followed;
    }

    /** Shows the state and ends a running spinner. */
    public void setFollowed(boolean followed) {
        this.followed = followed;
        // Hiding the spinner here ends a showLoading, and render then brings the label back.
        progressBar.setVisibility(View.GONE);
        render();
    }

    /** As setFollowed, and sets which of the two changes a tap may ask for. */
    public void updateFollowState(boolean followed, boolean followEnabled, boolean unfollowEnabled) {
        this.followEnabled = followEnabled;
        this.unfollowEnabled = unfollowEnabled;
        // The flags are stored first and are only read on the next tap.
        setFollowed(followed);
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the label in the layout while the spinner shows over it.
        textView.setVisibility(View.INVISIBLE);
    }

    private void render() {
        textView.setVisibility(View.VISIBLE);
        textView.setText(followed ? followedText : unfollowedText);
        // Grey text on the followed background, white on the follow one.
        textView.setTextColor(followed ? Color.GRAY : Color.WHITE);
        setBackgroundResource(followed ? R.drawable.follow_button_followed : R.drawable.follow_button_follow);
    }

    public interface OnFollowClickListener {
        void onFollowClick(FollowButton button);
    }
}
