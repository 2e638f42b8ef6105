/*
 * Rx result callback for a fetched list of NotificationInfo. On success with a non-empty list, it
 * walks the list on the daemon thread and passes each item whose url is not in PushHandler's cache
 * to handleNotification.
 */
package com.fentedex.news.fcm;

import com.fentedex.news.util2.ThreadUtils;

import io.reactivex.functions.BiConsumer;

import java.util.List;

public final class NotificationListConsumer implements BiConsumer {
    private final PushHandler handler;

    public NotificationListConsumer(PushHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final void accept(Object obj1, Object obj2) {
        final PushHandler pushHandler = this.handler;
        final List<NotificationInfo> list = (List)obj1;
        // The error is checked first, so on failure the list, which may then be null, is never
        // touched.
        if (((Throwable)obj2) == null && list.size() > 0) {
            ThreadUtils.postToDaemon(new Runnable() {
                @Override
                public final void run() {
                    // handle at most three notifications that were not shown yet
                    int handledCount = 0;
                    for(Object item: list) {
                        NotificationInfo nfo = (NotificationInfo)item;
                        if(!pushHandler.isCached(nfo.url)) {
                            pushHandler.handleNotification(nfo);
                            // The item is counted even when handleNotification later drops it, for
                            // example for an empty body.
                            ++handledCount;
                        }

                        if(handledCount >= 3) {
                            break;
                        }
                    }
                }
            });
        }
    }
}
