/*
 * Forwards a follow-button click to the owning video card holder, asking it to follow the author
 * of the video captured when this listener was created.
 */
package com.fentedex.news.viewholder;

import com.fentedex.news.data.ListVideo;
import com.fentedex.news.widget.FollowButton;

/*视频关注回调监听*/
final class VideoFollowListener implements FollowButton.OnFollowClickListener {
    private final VideoCardViewHolder owner;
    private final ListVideo video;

    VideoFollowListener(VideoCardViewHolder holder, ListVideo video) {
        this.owner = holder;
        this.video = video;
    }

    @Override
    public final void onFollowClick(FollowButton v) {
        owner.followAuthor(video);
    }
}
