/*
 * Shows at most three related topics of a ListArticle in a FlowLayout, and each item opens that
 * topic's page. A more link opens the explore screen. Each refresh that passes the early checks
 * attaches a new adapter and new listeners built from the trimmed list.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.adapter.RelatedTopicsAdapter;
import com.fentedex.news.activity.FollowExploreActivity;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.RelatedTopicsBean;
import com.fentedex.news.follow.homepage.NewsTopicHomepageActivity;
import com.fentedex.news.offline.FlowLayout;
import com.facebook.R;

import java.util.List;

public final class RelatedTopicsHolder extends ArticleViewHolder2<ListArticle> {

    TextView titleView;
    FlowLayout flowLayout;
    LinearLayout moreLayout;

    public RelatedTopicsHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public final void bindPayloads(List<Object> payloads) {

    }

    @Override
    public final void initView(@NonNull View rootView) {
        titleView = rootView.findViewById(R.id.title);
        flowLayout = rootView.findViewById(com.transsnet.news.more.common.R.id.flow_layout);
        moreLayout = rootView.findViewById(com.transsnet.news.more.common.R.id.more);
    }

    @Override
    public final void refresh() {
        // Null data or an empty relatedTopics list returns before any view is changed.
        if (data == null) {
            return;
        }
        if (data.relatedTopics.isEmpty()) {
            return;
        }
        List<RelatedTopicsBean> topics;
        // subList keeps the first three entries. For example, five topics give indices 0 to 2, and
        // three or fewer are used as they are.
        if (data.relatedTopics.size() > 3) {
            topics = data.relatedTopics.subList(0, 3);
        } else {
            topics = data.relatedTopics;
        }
        RelatedTopicsAdapter adapter = new RelatedTopicsAdapter(topics);
        flowLayout.setAdapter(adapter);
        if (topics == null) {
            return;
        }
        // The item position indexes this same list that was given to the adapter, so item i maps
        // to topic i.
        final List<RelatedTopicsBean> shownTopics = topics;
        flowLayout.setOnItemClickListener(new FlowLayout.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click is reported with source type "2", action open_follow_page and referrer
                // related_topics_hot before the topic page is opened.
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = shownTopics.get(position).getTopicId();
                builder.action = "open_follow_page";
                builder.referrer = "related_topics_hot";
                builder.sourceType = "2";
                AnalyticsReporter.reportEvent(builder.build());
                NewsTopicHomepageActivity.start(activity, shownTopics.get(position).getTopicId());
            }
        });
        moreLayout.setOnClickListener(new RelatedTopicsClickListener(this));
    }

    final void openExplore() {
        FollowExploreActivity.start(activity);
    }
}
