/*
 * Opens the author page for the video currently bound to the related-video screen when the author
 * area is tapped. It reads the activity's video field at click time, so it follows any later
 * rebind.
 */
package com.fentedex.news.video.ui;

import android.content.Context;
import android.view.View;

import com.fentedex.news.data.ArticleSource;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.follow.homepage.VideoAuthorActivity;

final class AuthorClickListener implements View.OnClickListener{
    final RelatedVideoActivity activity;

    AuthorClickListener(RelatedVideoActivity relatedVideoActivity) {
        this.activity = relatedVideoActivity;
    }

    @Override
    public final void onClick(View view) {
        ListVideo listVideo = activity.video;
        if (listVideo != null) {
            Context context = activity;
            ArticleSource articleSource = listVideo.publisher;
            // A video without a publisher still starts the author page, with a null author id.
            VideoAuthorActivity.start(context, articleSource != null ? articleSource.authorId : null);
        }
    }
}
