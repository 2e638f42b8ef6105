/*
 * On a KeyValueEvent, compares the event's key with this page's article id and sets the listen
 * button. It hides the loading view, shows the button, and uses the pause icon on a match and the
 * play icon otherwise. Nothing changes until both listenLoadingView and audioPlayerView exist.
 */
package com.fentedex.news.newsdetail;

import android.text.TextUtils;

import com.fentedex.news.listening.KeyValueEvent;
import com.transsnet.news.more.common.R;

final class PlayingIdConsumer implements io.reactivex.functions.Consumer {
    private final NewsDetailActivity activity;

    PlayingIdConsumer(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    @Override
    public final void accept(Object obj) {
        NewsDetailActivity newsDetailActivity = this.activity;
        String str = ((KeyValueEvent) obj).key;
        if (newsDetailActivity.listenLoadingView != null && newsDetailActivity.audioPlayerView != null) {
            newsDetailActivity.listenLoadingView.setVisibility(8);
            newsDetailActivity.listenPlayButton.setVisibility(0);
            // TextUtils.equals treats two nulls as equal, so a null key matches an article whose
            // id is also null.
            if (TextUtils.equals(str, newsDetailActivity.article.id)) {
                newsDetailActivity.listenPlayButton.setImageResource(R.drawable.svg_detail_listening_pause);
            } else {
                newsDetailActivity.listenPlayButton.setImageResource(R.drawable.svg_detail_listening_play);
            }
        }
    }
}
