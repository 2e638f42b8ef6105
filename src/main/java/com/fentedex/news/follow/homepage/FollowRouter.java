/*
 * Opens the screen that matches a followed label. The football bizType values "1" and "2" take
 * precedence; otherwise followType picks the homepage activity. A label with an empty id or null
 * followType opens nothing, and so does a followType no case matches. The open methods all
 * delegate to route.
 */
package com.fentedex.news.follow.homepage;

import android.content.Context;
import android.text.TextUtils;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.listening.activity.PodcastAuthorActivity;
import com.fentedex.news.microblog.ui.MicroBlogAuthorActivity;
import com.fentedex.news.specialtopic.SpecialTopicActivity;

public final class FollowRouter {

    public static void route(Context context, FollowLabelData label) {
        String id = label.getId();
        String followType = label.getFollowType();
        // Both values are needed: the id identifies the page, and followType selects the switch
        // case.
        if (TextUtils.isEmpty(id) || followType == null) {
            return;
        }
        // 跳转到联赛页面
        if ("1".equals(label.bizType)) {
            LeagueFollowLableActivity.start(context, id);
            return;
        }
        // 跳转到球队页面
        if ("2".equals(label.bizType)) {
            TeamHomepageActivity.start(context, id);
            return;
        }
        // Reached only when bizType is neither "1" nor "2". For example, a null bizType with
        // followType "Audio" opens the podcast author page. A type no case matches falls through
        // and opens nothing.
        switch (followType) {
            case "Tag":
                NewsTopicHomepageActivity.start(context, label.id);
                break;
            case "NewsSource":
            case "Individual":
            case "Organization":
                // Source, individual and organization labels share the article author page.
                ArticleAuthorActivity.start(context, label.id);
                break;
            case "SpCoverage":
                SpecialTopicActivity.startWithArticle(context, label.id, (ListArticle) null, (String) null);
                break;
            case "Video":
                VideoAuthorActivity.start(context, label.id);
                break;
            case "Audio":
                PodcastAuthorActivity.start(context, label.id);
                break;
            case "Fake":
            case "Mixed":
                ArticleAuthorActivity.start(context, label.id);
                break;
            case "MicroBlog":
                MicroBlogAuthorActivity.startWithAuthor(context, label.id);
                break;
        }
    }

    /**
     * The names the label rows, cards and match headers open a label's page by; all route it.
     */
    public static void open(Context context, FollowLabelData label) {
        route(context, label);
    }

    /**
     * Same routing as open; this name exists only for its callers.
     */
    public static void openTopic(Context context, FollowLabelData label) {
        route(context, label);
    }

    public static void openFollowPage(Context context, FollowLabelData label) {
        route(context, label);
    }

    public static void openLabelPage(Context context, FollowLabelData label) {
        route(context, label);
    }
}
