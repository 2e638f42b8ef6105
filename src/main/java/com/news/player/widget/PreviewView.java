/*
 * Provides the still preview shown before playback: a thumbnail image, a title and a duration
 * label, inflated from a default layout that an XML attribute can replace. BaseVideoLayout sets
 * the title and duration through the null-tolerant setters and hands the image view out, so the
 * caller can load a thumbnail into it.
 */
package com.news.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.news.player.R;

public final class PreviewView extends FrameLayout {

    private TextView durationText, titleText;
    private AppCompatImageView previewImage, playButton;
    private FrameLayout previewContainer;

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int layoutId = R.layout.exo_player_preview;
        // Without attributes, or when the attribute is missing, the default preview layout is
        // used.
        if(attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PreviewView, 0, 0);
            try {
                layoutId = a.getResourceId(R.styleable.PreviewView_player_preview_layout_id, layoutId);
            } finally {
                a.recycle();
            }
        }
        LayoutInflater.from(context).inflate(layoutId, this);
        previewContainer = (FrameLayout) findViewById(R.id.exo_preview_container_id);
        previewImage = (AppCompatImageView) findViewById(R.id.exo_preview_img);
        titleText = (TextView) findViewById(R.id.exo_video_preview_title);
        playButton = (AppCompatImageView) findViewById(R.id.exo_preview_play);
        durationText = (TextView) findViewById(R.id.exo_preview_duration);
    }

    /**
     * Null checks let a custom preview layout leave out the title or duration view; the setter
     * then does nothing.
     */
    public final void setTitle(String title) {
        if(titleText != null) {
            titleText.setText(title);
        }
    }
    public final void setPreviewDuration(String duration) {
        if(durationText != null) {
            durationText.setText(duration);
        }
    }

    /**
     * Returns the thumbnail view as found by id, which is null if a custom layout lacks it.
     */
    public final AppCompatImageView getPreView() {
        return previewImage;
    }

}
