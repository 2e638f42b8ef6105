/*
 * Singleton that turns incoming push and pulled notifications into displayed notifications. Raw
 * push maps enter through onMessageReceived and are parsed on the daemon thread by
 * PushMessageTask, which calls handleNotification or sendReplyNotification. These route either to
 * processNotification, which drops urls already seen, or straight to postNotification, which hands
 * the item to NotificationShowTask on the main thread. The seen-url list lives in memory and is
 * mirrored to the main prefs as a comma-joined string.
 */
package com.fentedex.news.fcm;

import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.fcm.appops.BadgeManager;
import com.fentedex.news.routing.ActivityForegroundTracker;
import com.fentedex.news.util.NotificationPrefs;
import com.fentedex.news.util2.DeviceUtils;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.transsion.push.PushManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public final class PushHandler {
    /**
     * Set by PushMessageTask on a reply push; once it is true, NotificationShowTask stops
     * recomputing isRtl from the locale.
     */
    boolean rtlResolved;
    CRC32 checksum = new CRC32();
    boolean isRtl = false;

    /**
     * Field initializers, including cachedMessageIds declared further down, run before this body.
     * Because String.split drops the trailing empty piece, a stored "a,b," yields [a, b].
     */
    private PushHandler() {
        String cachedMsgIdStr = SharedPrefsProvider.getMainPrefs().getString("push_message_cache", "");
        this.cachedMessageIds.addAll(
                TextUtils.isEmpty(cachedMsgIdStr) ? new ArrayList<String>() : Arrays.asList(cachedMsgIdStr.split(","))
        );
    }

    public final void handleNotification(NotificationInfo info) {
        // Items without a type skip the url rewriting and type checks and go straight to
        // deduplication.
        if (TextUtils.isEmpty(info.type)) {
            processNotification(info);
            return;
        }
        if (!TextUtils.isEmpty(info.specialCoverageId) && !TextUtils.isEmpty(info.url)
                && (info.url.contains("news_article_detail") || info.url.contains("news_listening_detail")
                        || info.url.contains("news_video_detail") || info.url.contains("news_youtube_detail"))) {
            info.url = info.url + "&specialCoverageId=" + info.specialCoverageId;
        }
        Uri uri;
        switch (info.type) {
            case "vskit":
            case "youtube":
            case "live":
            case "specialCoverage":
            case "listening": {
                processNotification(info);
                break;
            }
            case "football_match": {
                // Football pushes need a matchId, body and title, get a url built from matchId,
                // and bypass the seen-url cache, so a repeated push is shown each time.
                if (TextUtils.isEmpty(info.matchId) || TextUtils.isEmpty(info.body) || TextUtils.isEmpty(info.title)) {
                    return;
                }
                if (info.body.contains("begin")) {
                    AnalyticsReporter.reportNewsEvent(info.matchId, "3", "push_football_start_received", null);
                }
                info.url = "morebuzz://football_match_detail?id=" + info.matchId;
                postNotification(info);
                break;
            }
            case "article":
            case "video":
            case "push": {
                if (TextUtils.isEmpty(info.url)) {
                    return;
                }
                uri = Uri.parse(info.url);
                if (TextUtils.isEmpty(uri.getHost())) {
                    return;
                }
                // The url host decides the final type: a "push" with host news_video_detail
                // becomes "video", and any other host is dropped.
                switch (uri.getHost()) {
                    case "news_article_detail":
                        info.type = "article";
                        processNotification(info);
                        break;
                    case "news_video_detail":
                        info.type = "video";
                        processNotification(info);
                        return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void processNotification(final NotificationInfo nfo) {
        if (nfo.url == null || isCached(nfo.url)) {
            return;
        }
        // The url is cached before posting, so it stays marked as seen even if postNotification
        // drops the item for an empty body.
        cacheMessageId(nfo.url);
        postNotification(nfo);
        String sourceType = null;
        if (nfo.url.contains("news_article_detail")) {
            sourceType = "0";
        } else if (nfo.url.contains("news_video_detail")) {
            sourceType = "1";
        }
        ReportEvent.ReportEventBuilder event = new ReportEvent.ReportEventBuilder();
        event.action = "action_push_received";
        event.itemId = nfo.url;
        event.sourceType = sourceType;
        // Pulled items report a foreground or background pull depending on the app state; pushed
        // ones report a push.
        event.referrer = nfo.isFlagged ?
                ActivityForegroundTracker.getInstance().isForeground ?
                        "referrer_pull_foreground" : "referrer_pull_background"
                : "referrer_push";
        event.actionParam = nfo.type;
        event.fromType = nfo.subType;
        event.readTime = nfo.msgId;
        AnalyticsReporter.reportEvent(event.build());
        if (nfo.msgId > 0) {
            try {
                // Only items with a positive SDK message id are reported back as shown.
                PushManager.getInstance().trackShow(nfo.msgId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reply notifications need a sender and text, and they skip the seen-url cache.
     */
    final void sendReplyNotification(String senderName, String contentPrefix, final String url) {
        if (TextUtils.isEmpty(senderName) || TextUtils.isEmpty(contentPrefix)) {
            return;
        }
        NotificationInfo info = new NotificationInfo();
        info.title = senderName;
        info.body = contentPrefix;
        info.url = url;
        info.type = "reply";
        postNotification(info);
    }

    /**
     * Nothing is processed while notifications are turned off or when the map is null or empty;
     * parsing runs on the daemon thread.
     */
    final void onMessageReceived(@Nullable Map<String, String> data) {
        if (!NotificationPrefs.isNotificationOn()) {
            return;
        }
        if (data == null || data.size() == 0) {
            return;
        }
        ThreadUtils.postToDaemon(new PushMessageTask(this, data));
    }

    /**
     * For example, ("Ann", "hi") gives "Ann: hi" with "Ann" in bold, and ("Ann", null) gives a
     * bold "Ann". An empty title returns the body as plain text, or "" when both are missing.
     */
    static CharSequence buildBoldTitle(String title, String push_content) {
        if (TextUtils.isEmpty(title)) {
            return push_content != null ? push_content : "";
        }
        String content = title + (push_content != null ? ": " + push_content : "");
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Seen urls in arrival order, at most 100 of them.
     */
    private List<String> cachedMessageIds = new ArrayList<>(100);

    public final void clearCache() {
        SharedPrefsProvider.getMainPrefs().edit().remove("push_message_cache").apply();
        this.cachedMessageIds.clear();
    }

    /**
     * Caches a message id, dropping the oldest one once the cache holds 100 ids,
     * and persists the cache.
     */
    final void cacheMessageId(String msgId) {
        if (cachedMessageIds.size() >= 100) {
            cachedMessageIds.remove(0);
        }
        cachedMessageIds.add(msgId);
        // The whole list is rewritten on each call, with each id followed by a comma; for example,
        // [a, b] is stored as "a,b,".
        StringBuilder sb = new StringBuilder();
        for (String id : cachedMessageIds) {
            sb.append(id).append(",");
        }
        SharedPrefsProvider.getMainPrefs().edit().putString("push_message_cache", sb.toString()).apply();
    }

    /**
     * check if the given messageId was cached
     */
    final boolean isCached(String msgId) {
        // Callers pass urls, not SDK message ids.
        return cachedMessageIds.size() > 0 && cachedMessageIds.contains(msgId);
    }

    static void updateBadgeCount(NotificationInfo info) {
        boolean isTypeReply = TextUtils.equals(info.type, "reply");
        // The push count is capped at 30 and the reply count is not: a push count of 29 or 30
        // becomes 30, while a reply count of 30 becomes 31.
        int count = SharedPrefsProvider.getBadgePrefs().getInt(
                isTypeReply ? "badge_count_of_reply" : "badge_count_of_push",
                0
        );
        SharedPrefsProvider.getBadgePrefs().edit()
                .putInt(isTypeReply ? "badge_count_of_reply" : "badge_count_of_push",
                        isTypeReply ? (count + 1) : (count < 30 ? count + 1 : 30))
                .apply();
        boolean isForeground = ActivityForegroundTracker.getOrInit(App.instance).isForeground;
        // The launcher badge is set only while the app is in the background, through the
        // Xiaomi-specific call on Xiaomi devices.
        if (!isForeground) {
            int badgeCount = BadgeManager.getBadgeCount();
            if (DeviceUtils.isXiaomi()) {
                BadgeManager.setXiaomiBadgeCount(badgeCount, App.instance);
            } else {
                BadgeManager.setBadgeCount(badgeCount, App.instance);
            }
        }
    }

    private void postNotification(NotificationInfo nfo) {
        if (TextUtils.isEmpty(nfo.body) || TextUtils.isEmpty(nfo.url)) {
            return;
        }
        ThreadUtils.postToMain(new NotificationShowTask(this, nfo));
    }

    /**
     * Called by NotificationShowTask after each non-reply notification is posted; it may be null.
     */
    public DoneCallback listener;

    public static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first used, which loads the seen-url list from prefs.
         */
        private static PushHandler instance = new PushHandler();

        public static PushHandler getInstance() {
            return InstanceHolder.instance;
        }
    }
}
