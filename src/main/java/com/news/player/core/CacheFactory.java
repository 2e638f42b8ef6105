/*
 * Supplies ExoPlayer data sources that read media through a single disk cache shared by every
 * instance, with an HTTP source as fallback. The constructor builds the upstream factory once;
 * each createDataSource call creates the static SimpleCache on first use and wraps it with that
 * upstream.
 */
package com.news.player.core;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

/**
 * 缓存工厂
 */
public final class CacheFactory implements DataSource.Factory {

    //视频缓存（所有实例共用）
    public static SimpleCache simpleCache;

    //数据资源工厂
    private final DefaultDataSourceFactory dataSourceFactory;

    private final Context context;
    //最大缓存大小
    private final long cacheSize;
    //单片缓存大小
    private final long fragmentSize;

    public CacheFactory(Context context) {
        this.context = context;
        // 1024*1024*1024 bytes is a 1 GiB limit for the LRU evictor; each cached fragment is at
        // most 50*1024*1024 bytes (50 MiB).
        this.cacheSize = 1024 * 1024 * 1024L;
        this.fragmentSize = 50 * 1024 * 1024L;
        //user代理
        String userAgent = Util.getUserAgent(context, "more");
        //默认宽带计算
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        // DefaultDataSourceFactory sends http(s) URIs to the HTTP factory and other schemes to its
        // local sources.
        this.dataSourceFactory =
                new DefaultDataSourceFactory(
                        this.context,
                        defaultBandwidthMeter,
                        new DefaultHttpDataSourceFactory(userAgent, defaultBandwidthMeter));
    }

    /** 创建带缓存的数据源 {@link CacheDataSource} */
    @Override
    public final DataSource createDataSource(){
        //按最大缓存大小淘汰缓存
        LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(cacheSize);
        //创建视频缓存
        synchronized (CacheFactory.class) {
            // Built once under the class lock because a cache directory can belong to only one
            // SimpleCache at a time; the evictor takes effect only from the call that creates it.
            if (simpleCache == null) {
                simpleCache = new SimpleCache(new File(context.getCacheDir(), "video"), cacheEvictor);
            }
        }

        // Hits are read through FileDataSource; misses go to the network source and are written
        // back through CacheDataSink.
        return new CacheDataSource(
                simpleCache,
                dataSourceFactory.createDataSource(),
                new FileDataSource(),
                new CacheDataSink(simpleCache,fragmentSize), 0, null
                );
    }
}
