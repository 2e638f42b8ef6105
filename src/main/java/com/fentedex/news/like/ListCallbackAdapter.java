/*
 * Observer for one like request started by `LikeManager`. On a successful response it announces
 * the new state twice: through an RxBus `StringFlagHolder` event for topic lists, and through a
 * local broadcast for the post screen. An unsuccessful response or a stream error is reported only
 * to the listener, and only when one was given.
 */
package com.fentedex.news.like;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fentedex.news.App;
import com.fentedex.news.base2.StringFlagHolder;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.util2.RxBus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * list页like作上报接口
 */
public final class ListCallbackAdapter implements Observer {
    final LikeManager manager;
    final String topicId;
    final boolean liked;
    final LikeManager.LikeListener listener;

    public ListCallbackAdapter(LikeManager manager, String topicId, boolean liked, LikeManager.LikeListener listener) {
        this.manager = manager;
        this.topicId = topicId;
        this.liked = liked;
        this.listener = listener;
    }

    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onNext(Object o) {
        // The emitted item is treated as a `CircleBaseResponse`, and its own success check decides
        // which branch runs.
        if (((CircleBaseResponse) o).isSuccessful()) {
            Intent intent = new Intent();
            // 更新topiclist
            RxBus.SingletonHolder.getInstance().post(new StringFlagHolder(topicId, liked));
            // 告知post状态变更
            intent.setAction("action_like_status");
            // Receivers of "action_like_status" read the topic id and new state.
            // `key_is_from_bottom` is always false from this path.
            intent.putExtra("key_topicid_id", topicId);
            intent.putExtra("key_like_status", liked);
            intent.putExtra("key_is_from_bottom", false);
            LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
        } else if (listener != null) {
            new RuntimeException("result err");
            // With `liked` true the listener receives false, and the reverse.
            listener.onLikeResult(!liked);
        }
    }

    @Override
    public final void onError(Throwable e) {
        // Transport and stream errors give the listener the same opposite state as a failed
        // result.
        if (listener != null) {
            listener.onLikeResult(!liked);
        }
    }

    @Override
    public final void onComplete() {
    }
}
