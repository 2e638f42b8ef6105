/*
 * A single shared instance that sends like or unlike requests for a topic. Each call builds the
 * request on a news-user API service and applies `IoMainTransformer`. The response goes to a new
 * `ListCallbackAdapter`, which broadcasts the outcome.
 */
package com.fentedex.news.like;

import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;

/**
 * 点赞入口类
 */

public class LikeManager {
    public interface LikeListener {
        void onLikeResult(boolean isLiked);
    }

    /**
     * Volatile together with the double null check ensures other threads see either null or a
     * fully built instance.
     */
    private static volatile LikeManager sInstance;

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

    /**
     * Likes or unlikes a post; the listener hears only of a failure, with the state to roll back to.
     */
    public void like2(String topicId, boolean liked, LikeListener listener) {
        // `liked` true sends "1" and false sends "0". No disposable is kept, so the request cannot
        // be cancelled from here.
        ApiFactory.getApiServiceWithNewsUser(ApiService.class).circleLike1(topicId, null, liked ? "1" : "0")
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new ListCallbackAdapter(this, topicId, liked, listener));
    }

}
