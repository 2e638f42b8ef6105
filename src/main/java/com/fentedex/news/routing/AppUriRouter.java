/*
 * Routes in-app URIs, mostly from push messages, to the screen that matches the URI host. String
 * routes are parsed and passed to the Uri overload, which refuses web schemes and any scheme other
 * than "morebuzz", then reads ids from the query string. Each target is started from the tracker's
 * top activity when one exists, and otherwise from the application context with a new-task flag.
 * Most content routes then clear the pending badge and report the push open plus an analytics
 * event. The result is true for content routes that opened a page or were skipped during a monkey
 * test run; missing ids, unknown hosts and the login, language and replies routes give false.
 */
package com.fentedex.news.routing;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.activity.MessageActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.comment.RepliesActivity;
import com.fentedex.news.fcm.PushReporter;
import com.fentedex.news.fcm.appops.BadgeManager;
import com.fentedex.news.football.activity.MatchDetailsActivity;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.specialtopic.SpecialTopicActivity;
import com.fentedex.news.util2.UriUtils;
import com.fentedex.news.video.ui.RelatedVideoActivity;
import com.fentedex.news.vskit.activity.VskitDetailsActivity;
import com.fentedex.news.youtubelive.YoutubeLiveActivity;
import com.netease.tech.uibus.UIRouter;

import java.util.Map;

/**
 * 1.Handle routing event and open page
 * 2.Report push event
 */

public final class AppUriRouter implements UIRouter {
    @Override
    public boolean openUri(String route, Bundle extras) {
        // A null or empty route returns false without parsing.
        if (!TextUtils.isEmpty(route)) {
            return openUri(Uri.parse(route), extras);
        }
        return false;
    }

    @Override
    public boolean openUri(Uri uri, Bundle extras) {
        // getScheme is null for a URI without a scheme; the constant-first equals calls let that
        // case fall through to the final false.
        String uriStr = uri.getScheme();
        if ("http".equals(uriStr) || "https".equals(uriStr)) {
            return false;
        }
        Context context = App.getInstance();
        if ("morebuzz".equals(uri.getScheme())) {
            Activity activity;
            String id;
            // A switch on a String needs a non-null value, so a morebuzz URI with no host throws
            // NullPointerException here.
            switch (uri.getHost()) {
                case "news_article_detail":
                    // During a system monkey test run the route is reported as handled without
                    // opening a page or sending any report.
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    // getInstance throws IllegalStateException if the tracker was never
                    // initialised; the top activity is null when none has resumed yet or the weak
                    // reference was cleared.
                    activity = ActivityForegroundTracker.getInstance().getTopActivity();

                    Map<String, String> params = UriUtils.parseQueryParams(uri);
                    String articleId = params.get("id");
                    String coverageId = params.get("specialCoverageId");
                    if (TextUtils.isEmpty(articleId)) {
                        return false;
                    }
                    // A coverage id takes priority: the special topic page opens with this article
                    // as its focus instead of the detail page, with the same badge and report
                    // steps.
                    if (!TextUtils.isEmpty(coverageId)) {
                        openSpecialTopic(context, coverageId, articleId);
                        BadgeManager.setPendingBadge(false);
                        PushReporter.reportPush(articleId);
                        AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_push_news");
                        return true;
                    }
                    // With null extras the name stays "", and getString may also give null;
                    // isEmpty treats both as empty, so start_push_from_message becomes true.
                    String playListName = "";
                    if (extras != null) {
                        playListName = extras.getString("play_list_name");
                    }
                    if (activity != null) {
                        // Starting from the visible activity places the page in the current task,
                        // so no extra flag is needed.
                        Intent intent = new Intent(activity, NewsDetailActivity.class);
                        intent.putExtra("key_news_id", articleId);
                        intent.putExtra("play_list_name", playListName);
                        intent.putExtra("start_push_from_message", TextUtils.isEmpty(playListName));
                        activity.startActivity(intent);
                    } else {
                        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                        // needed to start an activity from it.
                        Intent intent = new Intent(context, NewsDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("key_news_id", articleId);
                        // As in the activity branch, an empty name marks the page as opened from a
                        // push message.
                        intent.putExtra("play_list_name", playListName);
                        intent.putExtra("start_push_from_message", TextUtils.isEmpty(playListName));
                        context.startActivity(intent);
                    }

                    // Shared by both launch branches: clear the pending badge, report the push id,
                    // then log the article click.
                    BadgeManager.setPendingBadge(false);
                    PushReporter.reportPush(articleId);
                    AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_push_news");
                    return true;
                case "news_video_detail":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    activity = ActivityForegroundTracker.getInstance().getTopActivity();

                    Map<String, String> params1 = UriUtils.parseQueryParams(uri);
                    String videoId = params1.get("id");
                    String coverageId1 = params1.get("specialCoverageId");
                    // Unlike the article route, a missing id is tested by wrapping the work in
                    // this condition and returning false after it.
                    if (!TextUtils.isEmpty(videoId)) {
                        if (!TextUtils.isEmpty(coverageId1)) {
                            openSpecialTopic(context, coverageId1, videoId);
                            BadgeManager.setPendingBadge(false);
                            PushReporter.reportPush(videoId);
                            // Video-type routes pass "1" as the second report argument, while the
                            // article and listening routes pass "0".
                            AnalyticsReporter.reportNewsEvent(null, "1", "button_click", "refer_push_video");
                            return true;
                        }
                        RelatedVideoActivity.launchById(activity, videoId);
                        BadgeManager.setPendingBadge(false);
                        PushReporter.reportPush(videoId);
                        AnalyticsReporter.reportNewsEvent(null, "1", "button_click", "refer_push_video");
                        return true;
                    }
                    return false;
                // Follows the video route step for step and differs only in the analytics label.
                case "news_youtube_detail":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    activity = ActivityForegroundTracker.getInstance().getTopActivity();

                    Map<String, String> params3 = UriUtils.parseQueryParams(uri);
                    String youtubeId = params3.get("id");
                    String coverageId3 = params3.get("specialCoverageId");
                    if (!TextUtils.isEmpty(youtubeId)) {
                        if (!TextUtils.isEmpty(coverageId3)) {
                            openSpecialTopic(context, coverageId3, youtubeId);
                            BadgeManager.setPendingBadge(false);
                            PushReporter.reportPush(youtubeId);
                            AnalyticsReporter.reportNewsEvent(null, "1", "button_click", "refer_push_youtube");
                            return true;
                        }
                        RelatedVideoActivity.launchById(activity, youtubeId);
                        BadgeManager.setPendingBadge(false);
                        PushReporter.reportPush(youtubeId);
                        AnalyticsReporter.reportNewsEvent(null, "1", "button_click", "refer_push_youtube");
                        return true;
                    }
                    return false;
                case "news_live_detail":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    Map<String, String> params5 = UriUtils.parseQueryParams(uri);
                    id = params5.get("id");
                    if (!TextUtils.isEmpty(id)) {
                        // The top activity is read only once an id is known; this route has no
                        // coverage handling.
                        Activity topActivity = ActivityForegroundTracker.getInstance().getTopActivity();
                        if (topActivity != null) {
                            YoutubeLiveActivity.start(topActivity, id);
                            // This ReportEvent is built and sent only when starting from the top
                            // activity, not from the context fallback.
                            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                            builder.itemId = id;
                            builder.sourceType = "9";
                            builder.action = "10";
                            builder.referrer = "push";
                            AnalyticsReporter.reportEvent(builder.build());
                        } else {
                            Intent intent = new Intent(context, YoutubeLiveActivity.class);
                            intent.putExtra("live_id", id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        BadgeManager.setPendingBadge(false);
                        PushReporter.reportPush(id);
                        return true;
                    }
                    return false;
                case "news_vskit_detail":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    activity = ActivityForegroundTracker.getInstance().getTopActivity();

                    Map<String, String> params2 = UriUtils.parseQueryParams(uri);
                    String vskitId = params2.get("id");
                    // Short video route: no coverage check, the id travels under the "VIDEO_ID"
                    // extra.
                    if (!TextUtils.isEmpty(vskitId)) {
                        if (activity != null) {
                            Intent intent = new Intent(activity, VskitDetailsActivity.class);
                            intent.putExtra("VIDEO_ID", vskitId);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, VskitDetailsActivity.class);
                            intent.putExtra("VIDEO_ID", vskitId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        BadgeManager.setPendingBadge(false);
                        PushReporter.reportPush(vskitId);
                        AnalyticsReporter.reportNewsEvent(null, "1", "button_click", "refer_push_vskit");
                        return true;
                    }
                    return false;
                case "news_listening_detail":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    activity = ActivityForegroundTracker.getInstance().getTopActivity();

                    Map<String, String> params4 = UriUtils.parseQueryParams(uri);
                    String listenId = params4.get("id");
                    String coverageId4 = params4.get("specialCoverageId");
                    // Listening items open the same NewsDetailActivity as articles, keyed by
                    // "key_news_id".
                    if (!TextUtils.isEmpty(listenId)) {
                        if (!TextUtils.isEmpty(coverageId4)) {
                            openSpecialTopic(context, coverageId4, listenId);
                            BadgeManager.setPendingBadge(false);
                            PushReporter.reportPush(listenId);
                            AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_push_listening");
                            return true;
                        }
                        if (activity != null) {
                            Intent intent = new Intent(activity, NewsDetailActivity.class);
                            intent.putExtra("key_news_id", listenId);
                            intent.putExtra("start_push_from_message", true);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, NewsDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("key_news_id", listenId);
                            context.startActivity(intent);
                        }
                        BadgeManager.setPendingBadge(false);
                        PushReporter.reportPush(listenId);
                        AnalyticsReporter.reportNewsEvent(null, "0", "button_click", "refer_push_listening");
                        return true;
                    }
                    return false;
                case "news_coverage_detail":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    Map<String, String> params6 = UriUtils.parseQueryParams(uri);
                    id = params6.get("id");
                    if (!TextUtils.isEmpty(id)) {
                        // Here the id is the coverage page itself, so no article is focused and
                        // null is passed.
                        openSpecialTopic(context, id, null);
                        BadgeManager.setPendingBadge(false);
                        PushReporter.reportPush(id);
                        return true;
                    }
                    return false;
                // Football match route: no coverage handling, and no analytics event beyond the
                // push report.
                case "football_match_detail":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    activity = ActivityForegroundTracker.getInstance().getTopActivity();
                    Map<String, String> params7 = UriUtils.parseQueryParams(uri);
                    id = params7.get("id");
                    if (!TextUtils.isEmpty(id)) {
                        if (activity != null) {
                            MatchDetailsActivity.startWithMatchId(activity, id);
                        } else {
                            Intent intent = new Intent(context, MatchDetailsActivity.class);
                            intent.putExtra("MATCH_ID", id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        BadgeManager.setPendingBadge(false);
                        PushReporter.reportPush(id);
                        return true;
                    }
                    return false;
                // This route has no monkey check; the account flow starts only when the top
                // activity is a FragmentActivity, and in every other case nothing happens.
                case "login":
                    Activity activityTop = ActivityForegroundTracker.getInstance().getTopActivity();
                    if (activityTop instanceof FragmentActivity) {
                        AccountHelper.getInstance().addAccount((FragmentActivity) activityTop, false, false);
                    }
                    return false;
                case "language_not_match":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    // Opens the message screen with the "language_not_match" flag; no badge change
                    // or report follows.
                    Activity activityLanguage = ActivityForegroundTracker.getInstance().getTopActivity();
                    if (activityLanguage != null) {
                            Intent intent = new Intent(activityLanguage, MessageActivity.class);
                            intent.putExtra("language_not_match", true);
                            activityLanguage.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, MessageActivity.class);
                        intent.putExtra("language_not_match", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    return false;
                case "replies_detail":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    activity = ActivityForegroundTracker.getInstance().getTopActivity();
                    // Both postId and commentId are required; if either is null or empty the route
                    // returns false before opening anything.
                    Map<String, String> replies = UriUtils.parseQueryParams(uri);
                    String postId = replies.get("postId");
                    String commentId = replies.get("commentId");
                    if (TextUtils.isEmpty(postId) || TextUtils.isEmpty(commentId)) {
                        return false;
                    }
                    if (activity != null) {
                        Intent intent = new Intent(activity, RepliesActivity.class);
                        intent.putExtra("key_post_id", postId);
                        intent.putExtra("key_comment_id", commentId);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, RepliesActivity.class);
                        intent.putExtra("key_post_id", postId);
                        intent.putExtra("key_comment_id", commentId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    // Unlike the content routes, this one sets the pending badge to true rather
                    // than clearing it.
                    BadgeManager.setPendingBadge(true);
                    return false;
                default:
                    break;
            }
        }
        return false;
    }


    /**
     * Opens the special topic page for followId, focused on articleId when given; the coverage
     * route passes null. From an activity it passes the "push" source to the starter; the context
     * fallback carries the same ids as extras and needs the new-task flag.
     */
    private static void openSpecialTopic(Context context, String followId, @Nullable String articleId) {
        Activity activity = ActivityForegroundTracker.getInstance().getTopActivity();
        if (activity != null) {
            SpecialTopicActivity.startWithArticleId(activity, followId, articleId, "push");
        } else {
            Intent intent = new Intent(context, SpecialTopicActivity.class);
            intent.putExtra("followId", followId);
            intent.putExtra("ARTICLE_ID", articleId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean verifyUri(Uri uri) {
        // A null uri gives false; otherwise the result is true only for the "morebuzz" scheme, the
        // same check openUri applies before routing.
        return (uri == null || !"morebuzz".equals(uri.getScheme())) ? false : true;
    }
}
