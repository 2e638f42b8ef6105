/*
 * Keeps the related-video header in step with follow changes. RelatedVideoActivity subscribes it
 * to FollowLabelHolder events on RxBus. For each event about the bound video's author, it copies
 * the new followed flag into the publisher and calls bindVideo again to redraw the header.
 */
package com.fentedex.news.video.ui;

import android.text.TextUtils;

import com.fentedex.news.base2.FollowLabelHolder;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListVideo;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class FollowStatusListener<T> implements Consumer {
    final RelatedVideoActivity activity;

    FollowStatusListener(RelatedVideoActivity relatedVideoActivity) {
        this.activity = relatedVideoActivity;
    }

    @Override
    public final void accept(Object event) {
        FollowLabelHolder followLabelHolder = (FollowLabelHolder) event;
        // Events that arrive before a video is bound, or that carry no label, are ignored.
        if (followLabelHolder != null && activity.video != null) {
            FollowLabelData followLabelData = followLabelHolder.followLabel;
            if (followLabelData != null && activity.video != null && activity.video.publisher != null) {
                String str = activity.video != null ? activity.video.publisher.authorId : null;
                String str2 = followLabelData.id;
                // Only labels whose id matches the bound author id apply. TextUtils.equals treats
                // two nulls as equal, so an author without an id matches a label without one.
                if (TextUtils.equals(str, str2)) {
                    if (!(activity.video == null || activity.video.publisher == null)) {
                        activity.video.publisher.isFollow = followLabelData.isFollowed;
                    }
                    RelatedVideoActivity relatedVideoActivity = activity;
                    ListVideo listVideo = activity.video;
                    if (listVideo == null) {
                        Intrinsics.throwNpe();
                    }
                    relatedVideoActivity.bindVideo(listVideo);
                }
            }
        }
    }
}
