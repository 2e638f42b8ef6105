package com.news.player.core;

import android.content.Context;

import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.k;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class PlayerFactory {

    private r loadControl;

    ag player;

    public PlayerFactory(Context context){

        // Track selection, renderers and load control are built here and handed to k.a to create
        // the one player this factory exposes.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new com.google.android.exoplayer2.trackselection.a_2.a_3());
        h_2 renderersFactory = new h_2(context);

        f_2.a_2 loadControlBuilder = new f_2.a_2();
        // Guards that the builder has not been consumed yet; its fields must be set before a() is
        // called.
        com.google.android.exoplayer2.i.a_2.b(!loadControlBuilder.e);
        //缓冲时长（毫秒）
        loadControlBuilder.a = 15000;
        // The four values are in milliseconds: 15000 and 30000 are the lower and upper buffer
        // bounds, 1000 and 5000 the amounts buffered before starting and after a rebuffer.
        loadControlBuilder.b = 30000;
        loadControlBuilder.c = 1000;
        loadControlBuilder.d = 5000;
        loadControl = loadControlBuilder.a();
        player = k.a(context, renderersFactory, trackSelector, loadControl);
    }


}
