/*
 * Click listener that binds one comment id when it is created and, on each click, asks the topic
 * activity to open comment input for that same id.
 */
package com.fentedex.news.specialtopic;

import android.view.View;

final class CommentClickListener implements View.OnClickListener {

    private final SpecialTopicActivity activity;
    private final String commentId;

    CommentClickListener(SpecialTopicActivity activity, String commentId) {
        this.activity = activity;
        this.commentId = commentId;
    }

    @Override
    public final void onClick(View v) {
        activity.showCommentInput(this.commentId);
    }
}
