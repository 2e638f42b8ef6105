/*
 * Background task that stores a shown push notification as an unread ListNotification row in
 * HistoryDb. It maps the notification's type string to a numeric row type and takes the item id
 * from the url's id query parameter. A notification with an unknown type or no id is not stored.
 */
package com.fentedex.news.fcm;

import android.net.Uri;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.data.HistoryDb;
import com.fentedex.news.data.ListNotification;
import com.fentedex.news.util2.UriUtils;

final class HistoryInsertTask implements Runnable {
    private final NotificationInfo info;

    HistoryInsertTask(NotificationInfo info) {
        super();
        this.info = info;
    }

    @Override
    public final void run() {
        NotificationInfo nfo = this.info;
        ListNotification rowData = new ListNotification();
        Uri uri = Uri.parse(nfo.url);
        if(TextUtils.equals("vskit", nfo.type)) {
            rowData.setType(3);
        }
        else if(TextUtils.equals("football_match", nfo.type)) {
            rowData.setType(4);
        }
        else if(TextUtils.equals("youtube", nfo.type)) {
            rowData.setType(5);
        }
        else if(TextUtils.equals("video", nfo.type)) {
            rowData.setType(2);
        }
        else if(TextUtils.equals("article", nfo.type)) {
            rowData.setType(1);
        }
        else if(TextUtils.equals("listening", nfo.type)) {
            rowData.setType(6);
        }
        else if(TextUtils.equals("specialCoverage", nfo.type)) {
            rowData.setType(7);
        }
        else if(TextUtils.equals("live", nfo.type)) {
            rowData.setType(8);
        }

        String id = (String) UriUtils.parseQueryParams(uri).get("id");
        // Zero means no branch above matched, for example the type "reply", so such rows are
        // skipped.
        if(rowData.getType() == 0 || TextUtils.isEmpty(id)) {
            return;
        }

        rowData.setNotificationId(id);
        rowData.setPushTime(nfo.pushTime);
        rowData.setImgUrl(nfo.picUrl);
        rowData.setDuration(nfo.duration);
        rowData.setTitle(nfo.title);
        rowData.setContent(nfo.body);
        rowData.setAuthor(nfo.postSource);
        rowData.setSpecialCoverageId(nfo.specialCoverageId);
        rowData.setIsRead(0);
        // The insert runs on the calling thread; NotificationShowTask posts this task to the
        // daemon thread so the insert stays off the main thread.
        HistoryDb.getInstance(App.instance).notificationDao().insert(rowData);
    }
}
