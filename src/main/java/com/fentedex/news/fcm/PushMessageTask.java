/*
 * Daemon-thread task that turns one raw push map into a notification. A non-reply map is parsed by
 * NotificationInfo.fromPushData and passed to handleNotification when parsing yields an item. A
 * reply map first posts a NotifyMsg on RxBus. It then reads a JSON body to build the reply text,
 * sets PushHandler's text direction, and sends a reply notification whose url depends on whether
 * the reply's productId matches the current language channel.
 */
package com.fentedex.news.fcm;

import android.text.TextUtils;

import com.fentedex.news.data.NotifyMsg;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.country.CountryManager;

import java.util.Map;

import org.json.JSONObject;

final class PushMessageTask implements Runnable {
    private final PushHandler handler;
    private final Map hashMap;

    PushMessageTask(PushHandler handler, Map hashMap) {
        super();
        this.handler = handler;
        this.hashMap = hashMap;
    }

    @Override
    public final void run() {
        PushHandler pushHandler = this.handler;
        Map map = this.hashMap;
        if(!TextUtils.equals(NotificationInfo.getType(map), "reply")) {
            NotificationInfo nfo = NotificationInfo.fromPushData(map);
            if(nfo != null) {
                pushHandler.handleNotification(nfo);
            }
        } else {
            RxBus.SingletonHolder.getInstance().post(new NotifyMsg());
            // Marks the direction as decided here, so NotificationShowTask keeps the isRtl set
            // below instead of reading the locale.
            pushHandler.rtlResolved = true;
            String title = (String)map.get("title");
            String postId = (String)map.get("postId");
            String commentId = (String)map.get("firstCommentId");
            try {
                JSONObject json = new JSONObject((String)map.get("body"));
                StringBuilder builder = new StringBuilder();
                String productId = (String) json.get("productId");
                Object obj = json.get("productId");
                if(obj instanceof String) {
                    productId = (String)obj;
                }

                // An empty productId sends nothing.
                if(!TextUtils.isEmpty(productId)) {
                    pushHandler.isRtl = "2".equals(productId);
                    if(!"2".equals(productId)) {
                        // For example, name "Ann", inter "replied to" and ctt " nice " give: Ann
                        // replied to "nice".
                        builder.append(json.getString("name"));
                        builder.append(" ");
                        builder.append(json.getString("inter"));
                        builder.append(" \"");
                        builder.append(json.getString("ctt").trim());
                        builder.append("\".");
                    }
                    else {
                        // For productId "2" the text uses fixed Arabic wording around the name and
                        // comment, and the direction is set to RTL.
                        builder.append("رد ");
                        builder.append(json.getString("name"));
                        builder.append(" على تعليقك: \"");
                        builder.append(json.getString("ctt").trim());
                        builder.append("\".");
                    }

                    // Both urls carry the same post and comment ids; only the host differs,
                    // replies_detail on a language match and language_not_match otherwise.
                    if(TextUtils.equals(CountryManager.getLanguageChannel(), productId)) {
                        String msgText = builder.toString();
                        String targetUrl = "morebuzz://replies_detail?postId=" + postId + "&commentId=" + commentId;
                        json.getLong("displayTime");
                        pushHandler.sendReplyNotification(title, msgText, targetUrl);
                    }
                    else {
                        String msgText = builder.toString();
                        String targetUrl = "morebuzz://language_not_match?postId=" + postId + "&commentId=" + commentId;
                        json.getLong("displayTime");
                        pushHandler.sendReplyNotification(title, msgText, targetUrl);
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
