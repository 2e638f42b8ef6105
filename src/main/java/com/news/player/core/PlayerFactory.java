package com.news.player.core;

import android.content.Context;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class PlayerFactory {

    private LoadControl loadControl;

    SimpleExoPlayer player;

    public PlayerFactory(Context context){

        // Track selection, renderers and load control are built here and handed to the builder to create
        // the one player this factory exposes.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory());
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);

        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        //缓冲时长（毫秒）
        // The four values are in milliseconds: 15000 and 30000 are the lower and upper buffer
        // bounds, 1000 and 5000 the amounts buffered before starting and after a rebuffer.
        loadControlBuilder.setBufferDurationsMs(15000, 30000, 1000, 5000);
        loadControl = loadControlBuilder.build();
        player = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
    }


}
