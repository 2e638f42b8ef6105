/*
 * RxJava consumer that keeps a comment bar's like button in step with flag events. An event whose
 * text equals the view's topicId sets the button's liked state from its enabled flag. Events with
 * null or other text are ignored.
 */
package com.fentedex.news.widget;

import com.fentedex.news.base2.StringFlagHolder;

final class CommentLikeConsumer implements io.reactivex.functions.Consumer {

    private final CommentBottomView commentView;

    @Override
    public final void accept(Object event) {
        StringFlagHolder s = (StringFlagHolder) event;
        if (s.text != null && s.text.equals(commentView.topicId)) {
            boolean wasLiked = commentView.likeButton.isLiked();
            commentView.likeButton.setLiked(s.enabled);
        }
    }

    CommentLikeConsumer(CommentBottomView commentView) {
        this.commentView = commentView;
    }
}
