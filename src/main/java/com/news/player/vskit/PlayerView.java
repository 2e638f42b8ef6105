package com.news.player.vskit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The short-video player's surface: the library's player view, under the name its layouts use.
 */
public class PlayerView extends com.google.android.exoplayer2.ui.PlayerView {

    /**
     * These mirror the library's constructors, so the view can be built in code or inflated from
     * XML with or without a style.
     */
    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
