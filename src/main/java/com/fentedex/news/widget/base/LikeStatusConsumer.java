/*
 * Applies like-status events from the RxBus to its view. When an event's text equals the view's
 * topicId, the count moves by one only if the liked state actually flips, and then updateLikeState
 * redraws the view.
 */
package com.fentedex.news.widget.base;

import com.fentedex.news.base2.StringFlagHolder;

import io.reactivex.functions.Consumer;

final class LikeStatusConsumer implements Consumer {
    private final NewsDetailShareLikeRegionView view;

    @Override
    public void accept(Object obj) {
        NewsDetailShareLikeRegionView target = view;
        StringFlagHolder flagHolder = (StringFlagHolder) obj;

        if (flagHolder.text != null && flagHolder.text.equals(target.topicId)) {
            // For example, with liked false and a count of 5, an enabled event gives 6. A second
            // enabled event leaves 6, because updateLikeState has already set liked to true.
            if (flagHolder.enabled && !target.liked) {
                target.likeCount++;
            } else if (!flagHolder.enabled && target.liked) {
                target.likeCount--;
            }
            target.updateLikeState(target.topicId, flagHolder.enabled, target.likeCount);
        }

    }

    LikeStatusConsumer(NewsDetailShareLikeRegionView target) {
        this.view = target;
    }
}
