/*
 * Builds the three gesture feedback panels (seek position, brightness and volume) that
 * BaseVideoLayout stacks in the player's overlay frame. Each panel's layout can be replaced
 * through XML attributes; all three start hidden and are returned through getters so the owner can
 * show and hide them. setProgressPosition is the only method here that changes content, and it
 * also makes the seek panel visible.
 */
package com.news.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.news.player.R;

public final class GestureControlView extends FrameLayout {

    private View progressLayout,brightnessLayout, volumeLayout;

    private AppCompatImageView volumeImage;
    private ProgressBar volumeProgress, brightnessProgress;
    private TextView progressPosition;
    public GestureControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults used when no attributes are given or an attribute is absent; getResourceId
        // falls back to these values.
        int progressLayoutId = R.layout.gesture_progress_layout_default;
        int brightnessLayoutId = R.layout.gesture_brightness_layout_default;
        int volumeLayoutId = R.layout.gesture_volume_layout_defualt;
        if(attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GestureControlView, defStyleAttr, 0);
            try {
                progressLayoutId = a.getResourceId(R.styleable.GestureControlView_player_progress_dialog_id, progressLayoutId);
                brightnessLayoutId = a.getResourceId(R.styleable.GestureControlView_player_brightness_dialog_id, brightnessLayoutId);
                volumeLayoutId = a.getResourceId(R.styleable.GestureControlView_player_volume_dialog_id, volumeLayoutId);
            } finally {
                a.recycle();
            }
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null root drops the layout_ attributes of each layout's root element;
        // addView then uses FrameLayout's default params, which are MATCH_PARENT in both
        // directions.
        progressLayout = inflater.inflate(progressLayoutId, null, false);
        brightnessLayout = inflater.inflate(brightnessLayoutId, null, false);
        volumeLayout = inflater.inflate(volumeLayoutId, null, false);

        // Appended in this order, so the volume panel draws on top of the brightness panel, which
        // draws on top of the seek panel.
        addView(progressLayout, getChildCount());
        addView(brightnessLayout, getChildCount());
        addView(volumeLayout, getChildCount());

        // These ids are looked up in each inflated panel, so a custom layout must define them for
        // the matching panel to work.
        volumeImage = (AppCompatImageView) volumeLayout.findViewById(R.id.volume_img);
        volumeProgress = (ProgressBar) volumeLayout.findViewById(R.id.volume_progress);
        brightnessProgress = (ProgressBar) brightnessLayout.findViewById(R.id.brightness_progress);
        progressPosition = (TextView) progressLayout.findViewById(R.id.progress_position);
        // All panels start hidden; they become visible only when the owner shows them, or when
        // setProgressPosition is called for the seek panel.
        if(progressLayout != null)
            progressLayout.setVisibility(View.GONE);
        if(brightnessLayout != null)
            brightnessLayout.setVisibility(View.GONE);
        if(volumeLayout != null)
            volumeLayout.setVisibility(View.GONE);
    }

    public final View getProgressLayout() {
        return progressLayout;
    }

    public final View getBrightnessLayout() {
        return brightnessLayout;
    }

    public final View getVolumeLayout() {
        return volumeLayout;
    }

    /**
     * Shows the seek panel and sets its styled position text; hiding it again is left to the
     * caller through getProgressLayout.
     */
    public final void setProgressPosition(SpannableString spannableString) {
        if(progressLayout != null) {
            progressLayout.setVisibility(VISIBLE);
            progressPosition.setText(spannableString);
        }
    }

}
