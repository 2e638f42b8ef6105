/*
 * Stateless shared Rx function that maps one pulled PullData item to a NotificationInfo by copying
 * its fields, using message as the body.
 */
package com.fentedex.news.fcm;

import com.fentedex.news.data.PullData;

import io.reactivex.functions.Function;

public final class PullDataMapper implements Function {
    public static final Function INSTANCE = new PullDataMapper();

    @Override
    public final Object apply(Object obj) {
        PullData data = (PullData)obj;
        NotificationInfo info = new NotificationInfo();
        info.type = data.type;
        info.url = data.url;
        info.picUrl = data.picUrl;
        info.title = data.title;
        info.body = data.message;
        // With no subtype, a pulled item never takes the pop-up path in NotificationShowTask.
        info.subType = null;
        info.duration = data.duration;
        info.postSource = data.postSource;
        info.pushTime = data.pushTime;
        // Marks the item as pulled, so processNotification reports a pull referrer.
        info.isFlagged = true;
        info.specialCoverageId = data.specialCoverageId;
        return info;
    }

    private PullDataMapper() {
    }
}
