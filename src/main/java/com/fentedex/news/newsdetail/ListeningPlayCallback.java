package com.fentedex.news.newsdetail;

import android.text.TextUtils;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.listening.ListeningPlayer;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.transsnet.news.more.common.R;

final class ListeningPlayCallback
    implements PlayerServiceManager.BindCallback
{

    private final NewsDetailActivity activity;
    private final ListArticle article;

    /**
     * Called once the player service is bound: starts any pending play, then toggles playback for
     * this article.
     */
    public final void onPlayerReady(ListeningPlayer listeningplayer)
    {
        NewsDetailActivity newsdetailactivity = activity;
        ListArticle listarticle = article;
        // playPending is cleared after one use so a rebind doesn't restart playback.
        if (newsdetailactivity.playPending)
        {
            if (newsdetailactivity.isPlaylistEmpty())
            {
                listeningplayer.playArticle(newsdetailactivity.playlistName, listarticle);
            } else
            {
                listeningplayer.playList(newsdetailactivity.playlistName, newsdetailactivity.playlist);
            }
            newsdetailactivity.playPending = false;
        }
        // Releases anyone waiting for the player to become ready.
        if (newsdetailactivity.loadLatch != null)
            newsdetailactivity.loadLatch.countDown();
        if (TextUtils.equals(listeningplayer.getCurrentArticleId(), listarticle.id))
        {
            // A buffering current article is stopped and counted as a pause.
            if (listeningplayer.isBuffering())
            {
                listeningplayer.stop();
                newsdetailactivity.listenPlayButton.setImageResource(R.drawable.svg_detail_listening_play);
                ReportEvent.ReportEventBuilder pauseEvent = new ReportEvent.ReportEventBuilder();
                pauseEvent.itemId = listarticle.id;
                pauseEvent.action = "button_click";
                pauseEvent.referrer = "listen_detail_pausebutton";
                AnalyticsReporter.reportEvent(pauseEvent.build());
            } else
            {
                long l = listeningplayer.getPosition();
                int i = NewsDetailActivity.indexOfArticle(listeningplayer.getPlaylist(), listarticle.id);
                // Seeks only if both position and playlist index are known.
                if (l >= 0L && i >= 0)
                {
                    listeningplayer.seekTo(i, l);
                    listeningplayer.release();
                }
                ReportEvent.ReportEventBuilder playEvent = new ReportEvent.ReportEventBuilder();
                playEvent.itemId = listarticle.id;
                playEvent.action = "button_click";
                playEvent.referrer = "listen_detail_playbutton";
                AnalyticsReporter.reportEvent(playEvent.build());
            }
        } else
        {
            int j = NewsDetailActivity.indexOfArticle(listeningplayer.getPlaylist(), listarticle.id);
            // Article absent from the playlist: nothing is played, but the event is still
            // reported.
            if (j != -1)
            {
                listeningplayer.setRepeatMode(j);
                listeningplayer.release();
            }
            ReportEvent.ReportEventBuilder playEvent = new ReportEvent.ReportEventBuilder();
            playEvent.itemId = listarticle.id;
            playEvent.action = "button_click";
            playEvent.referrer = "listen_detail_playbutton";
            AnalyticsReporter.reportEvent(playEvent.build());
        }
    }

    ListeningPlayCallback(NewsDetailActivity newsdetailactivity, ListArticle listarticle)
    {
        activity = newsdetailactivity;
        article = listarticle;
    }
}
