/*
 * Opens the photo viewer for a tapped image in a live list item. It passes the item's article and
 * the tapped photo's index, and uses the holder's item view for the context at click time.
 */
package com.fentedex.news.youtubelive.adapter;

import com.fentedex.news.data.ListArticle;
import com.fentedex.news.microblog.ui.MicroBlogPhotoActivity;
import com.fentedex.news.microblog.ui.view.PhotoGroupView;

final class PhotoClickListener implements PhotoGroupView.OnPhotoClickListener {
    private final YoutubeLiveItemHolder holder;
    private final ListArticle article;

    @Override
    public final void onPhotoClick(int i) {
        MicroBlogPhotoActivity.start2(this.holder.itemView.getContext(), this.article, i);
    }

    PhotoClickListener(YoutubeLiveItemHolder youtubeLiveItemHolder, ListArticle listArticle) {
        this.holder = youtubeLiveItemHolder;
        this.article = listArticle;
    }
}
