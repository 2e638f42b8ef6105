/*
 * Handles a follow tap for one fixed video. It copies the publisher's id, name, logo and type into
 * a fresh FollowLabelData, asks FollowManager to toggle the follow state, then sends an analytics
 * event.
 */
package com.fentedex.news.video.ui;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.follow.FollowManager;
import com.fentedex.news.widget.FollowButton;

final class FollowButtonListener implements FollowButton.OnFollowClickListener {
    final ListVideo video;

    FollowButtonListener(ListVideo listVideo) {
        this.video = listVideo;
    }

    @Override
    public final void onFollowClick(FollowButton followButton) {
        FollowLabelData followLabelData = new FollowLabelData();
        // The publisher must be non-null here; a video without one throws a NullPointerException
        // on this line.
        followLabelData.id = this.video.publisher.authorId;
        followLabelData.name = this.video.publisher.name;
        followLabelData.displayName = this.video.publisher.name;
        followLabelData.logo = this.video.publisher.authorLogo;
        followLabelData.followType = this.video.publisher.type;
        // No callback is passed. The screen's follow button is redrawn by FollowStatusListener
        // when a matching FollowLabelHolder event comes over RxBus.
        FollowManager.getInstance().toggleFollow(followLabelData, null);
        AnalyticsReporter.reportEvent(new ReportEvent.ReportEventBuilder().setItemId(followLabelData.id).setSourceType("1").setAction("follow").setReferrer("video_recommend_list").build());
    }
}
