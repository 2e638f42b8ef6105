/*
 * Click listener that opens the author page for one video by calling back into the
 * VideoCardViewHolder holding it.
 */
package com.fentedex.news.viewholder;

import android.view.View;

import com.fentedex.news.data.ListVideo;

final class AuthorClickListener implements View.OnClickListener {
    private final VideoCardViewHolder owner;
    private final ListVideo video;

    AuthorClickListener(VideoCardViewHolder owner, ListVideo video) {
        this.owner = owner;
        this.video = video;
    }

    @Override
    public final void onClick(View v) {
        owner.openAuthor(video);
    }
}
