package com.news.player.core;

import android.content.Context;

import com.google.android.exoplayer2.h.a.o;
import com.google.android.exoplayer2.h.a.p;
import com.google.android.exoplayer2.h.i;
import com.google.android.exoplayer2.h.n;
import com.google.android.exoplayer2.h.q;
import com.google.android.exoplayer2.h.s;
import com.google.android.exoplayer2.h.u;
import com.google.android.exoplayer2.i.ai;

import java.io.File;

/**
 * 缓存工厂
 */
public final class CacheFactory implements i.a_2 {

    //视频缓存（所有实例共用）
    public static p simpleCache;

    //数据资源工厂
    private final q dataSourceFactory;

    private final Context context;
    //最大缓存大小
    private final long cacheSize;
    //单片缓存大小
    private final long fragmentSize;

    public CacheFactory(Context context) {
        this.context = context;
        // 1024 * 1024 * 1024L is 1,073,741,824 bytes (1 GiB); the trailing L makes the product a
        // long so it cannot overflow int.
        this.cacheSize = 1024 * 1024 * 1024L;
        // 50 * 1024 * 1024L is 52,428,800 bytes, the fragment size handed to the cache sink below.
        this.fragmentSize = 50 * 1024 * 1024L;
        //user代理
        String userAgent = ai.a(context, "more");
        //默认宽带计算
        n defaultBandwidthMeter = new n();
        this.dataSourceFactory =
                new q(
                        this.context,
                        defaultBandwidthMeter,
                        new s(userAgent, defaultBandwidthMeter));
    }

    /** 创建带缓存的数据源 {@link com.google.android.exoplayer2.h.a.c_2} */
    @Override
    public final i a(){
        //按最大缓存大小淘汰缓存
        o cacheEvictor = new o(cacheSize);
        //创建视频缓存
        if (simpleCache == null) {
            // The static cache is created once and shared by every instance; the evictor built
            // above is only used on this first call, later calls drop it.
            simpleCache = new p(new File(context.getCacheDir(), "video"), cacheEvictor);
        }

        // Reads go through simpleCache first and fall back to the upstream factory; the sink
        // writes downloaded data back into the same cache.
        return new com.google.android.exoplayer2.h.a.c_2(
                simpleCache,
                dataSourceFactory.b(),
                new u(),
                new com.google.android.exoplayer2.h.a.b_2(simpleCache,fragmentSize)
                );
    }
}
