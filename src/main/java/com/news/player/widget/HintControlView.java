/*
 * Provides the hint layer that covers the video with exactly one of four sub-layouts: loading,
 * replay, star-time or error. It inflates a single layout, which an attribute can replace, and
 * looks up each sub-layout and the back and more views by id. BaseVideoLayout reaches the
 * package-private fields directly to set texts and visibilities. The two visibility setters keep
 * the shown sub-layout exclusive.
 */
package com.news.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.news.player.R;

public final class HintControlView extends FrameLayout {

    private AppCompatTextView replayText;
    /**
     * Package-private so BaseVideoLayout can toggle them and set the error and retry texts
     * directly.
     */
    View loadingLayout, replayLayout, errorLayout, starTimeLayout, backView, moreView;
    TextView errorText;
    TextView retryText;

    public HintControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An attribute may replace this layout, but the replacement must contain every id looked
        // up below, because the sub-layouts are dereferenced right away.
        int layoutId = R.layout.hint_replay_layout_default;
        TypedArray a = null;
        try {
            a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.HintControlView, 0, 0);
            layoutId = a.getResourceId(R.styleable.HintControlView_player_hint_layout_id, layoutId);
        } finally {
            a.recycle();
        }
        // Inflating with this view as root attaches the layout's views directly as children of
        // this view.
        LayoutInflater.from(context).inflate(layoutId, this);

        replayLayout = findViewById(R.id.exo_replay_hint_layout);
        errorLayout = findViewById(R.id.exo_error_hint_layout);
        loadingLayout = findViewById(R.id.exo_loading_hint_layout);
        backView = findViewById(R.id.exo_hint_back);
        starTimeLayout = findViewById(R.id.exo_star_time_hint_layout);
        moreView = findViewById(R.id.exo_hint_more);

        // Every sub-layout starts hidden; the visibility setters and BaseVideoLayout decide which
        // one appears.
        replayLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        starTimeLayout.setVisibility(View.GONE);

        errorLayout.setVisibility(View.GONE);

        replayText = (AppCompatTextView) replayLayout.findViewById(R.id.exo_replay_txt);
        errorText = (TextView) errorLayout.findViewById(R.id.exo_error_hint);
        retryText = (TextView) errorLayout.findViewById(R.id.exo_error_continue_retry);
    }

    /**
     * Decides which layout setReplayVisiblity drives; changing it between a show and a hide means
     * the hide reaches only the layout selected at that moment.
     */
    private boolean starTimesEnabled = false;
    public final void setStarTimes(boolean isEnabled) {
        this.starTimesEnabled = isEnabled;
    }

    /**
     * Sets this view and either the replay or the star-time layout to the given visibility. When
     * showing, it also hides the error and loading layouts so only one hint is drawn.
     */
    public final void setReplayVisiblity(int visibility) {
        setVisibility(visibility);

        if(!starTimesEnabled)
            replayLayout.setVisibility(visibility);
        else
            starTimeLayout.setVisibility(visibility);

        if(visibility  == VISIBLE){
            errorLayout.setVisibility(GONE);
            loadingLayout.setVisibility(GONE);
        }
    }

    /**
     * Shows or hides this view along with the error layout; when showing, it hides the replay,
     * star-time and loading layouts.
     */
    public final void setErrorVisiblity(int visibility) {
        setVisibility(visibility);
        errorLayout.setVisibility(visibility);

        if(visibility == VISIBLE) {
            replayLayout.setVisibility(GONE);
            starTimeLayout.setVisibility(GONE);
            loadingLayout.setVisibility(GONE);
        }
    }
}
