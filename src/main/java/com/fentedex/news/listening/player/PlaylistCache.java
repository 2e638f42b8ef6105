/*
 * Keeps named playlists in memory so they can be handed between screens: article lists are stored
 * under a name, and audio lists are created on first request. Every method asserts that it runs on
 * the main thread, and the maps themselves are plain HashMaps.
 */
package com.fentedex.news.listening.player;

import android.os.Looper;
import android.support.annotation.NonNull;

import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.ListArticle;
import com.google.android.exoplayer2.util.Assertions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单例模式，运行在主线程，不需要加锁即是线程安全的
 */
public class PlaylistCache {
    private static volatile PlaylistCache instance = null;

    private PlaylistCache(){};

    public static PlaylistCache getInstance() {
        if (instance == null) {
            synchronized (PlaylistCache.class) {
                if (instance == null) {
                    instance = new PlaylistCache();
                }
            }
        }
        return instance;
    }

    public final Map<String, List<ListArticle>> articleLists = new HashMap<>();
    private final Map<String, List<AudioVO>> audioLists = new HashMap<>();

    /**
     * Never returns null. A missing name gets a new empty list that is stored, so later calls
     * share it along with any changes callers make.
     */
    @NonNull
    public final List<AudioVO> getAudioList(String name) {
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        List<AudioVO> list = audioLists.get(name);
        if (list == null) {
            list = new ArrayList<>();
            audioLists.put(name, list);
        }
        return list;
    }

    public final void putArticleList(String name, List<ListArticle> articleList) {
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        // Replaces any list already stored under the name. The given list is stored itself, not
        // copied.
        this.articleLists.put(name, articleList);
    }

    /**
     * Only article lists are cleared; audio lists remain.
     */
    public final void clear() {
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        this.articleLists.clear();
    }

}
