package com.fentedex.news.like;

/**
 * 点赞入口类
 */

public class LikeManager {
    public interface LikeListener {
        void onLikeResult(boolean isLiked);
    }

    /**
     * Volatile is required so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile LikeManager sInstance;

    /**
     * Lazily creates one shared instance; the second null check inside the lock stops two threads
     * from both creating one.
     */
    public static LikeManager getInstance() {
        if (sInstance == null) {
            synchronized (LikeManager.class) {
                if (sInstance == null) {
                    sInstance = new LikeManager();
                }
            }
        }
        return sInstance;
    }

    private LikeManager() {
    }

}
