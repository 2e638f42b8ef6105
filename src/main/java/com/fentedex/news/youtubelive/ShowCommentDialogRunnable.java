/*
 * When run, opens the comment input dialog for the activity's topicId, as read at run time,
 * through its support fragment manager under the tag TAG_YOUTUBE_LIVE.
 */
package com.fentedex.news.youtubelive;

import android.support.v4.app.CommentInputDialogFragment;

final class ShowCommentDialogRunnable implements Runnable {
    private final YoutubeLiveActivity activity;

    @Override
    public final void run() {
        CommentInputDialogFragment.newInstance(this.activity.topicId).show(this.activity.getSupportFragmentManager(), "TAG_YOUTUBE_LIVE");
    }

    ShowCommentDialogRunnable(YoutubeLiveActivity youtubeLiveActivity) {
        this.activity = youtubeLiveActivity;
    }
}
