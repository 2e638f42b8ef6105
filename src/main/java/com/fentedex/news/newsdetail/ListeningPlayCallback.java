/*
 * Runs once the audio player service is bound and acts as the article's play button. It first
 * performs any queued load, then releases the activity's load latch, and finally pauses, resumes
 * or jumps to the article, reporting a play or pause click.
 */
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

    public final void onPlayerReady(ListeningPlayer listeningplayer)
    {
        NewsDetailActivity newsdetailactivity = activity;
        ListArticle listarticle = article;
        // playPending means a load was requested before the player was ready. The article is
        // loaded alone when the playlist is empty, otherwise the whole playlist is loaded, and the
        // flag is cleared so a later bind does not load again.
        if (newsdetailactivity.playPending)
        {
            if (newsdetailactivity.isPlaylistEmpty())
            {
                listeningplayer.loadArticle(newsdetailactivity.playlistName, listarticle);
            } else
            {
                listeningplayer.loadPlaylist(newsdetailactivity.playlistName, newsdetailactivity.playlist);
            }
            newsdetailactivity.playPending = false;
        }
        // Counting down releases anything waiting on the latch for the player; a null latch means
        // nothing waits.
        if (newsdetailactivity.loadLatch != null)
            newsdetailactivity.loadLatch.countDown();
        if (TextUtils.equals(listeningplayer.getCurrentArticleId(), listarticle.id))
        {
            // A current article set to play when ready is paused and counted as a pause.
            if (listeningplayer.getPlayWhenReady())
            {
                listeningplayer.pause();
                newsdetailactivity.listenPlayButton.setImageResource(R.drawable.svg_detail_listening_play);
                ReportEvent.ReportEventBuilder pauseEvent = new ReportEvent.ReportEventBuilder();
                pauseEvent.itemId = listarticle.id;
                pauseEvent.action = "button_click";
                pauseEvent.referrer = "listen_detail_pausebutton";
                AnalyticsReporter.reportEvent(pauseEvent.build());
            } else
            {
                // Resumes from the player's position at the article's playlist index. If the
                // position is negative or the article is not in the playlist, playback is
                // untouched, but the play click is still reported.
                long l = listeningplayer.getPosition();
                int i = NewsDetailActivity.indexOfArticle(listeningplayer.getPlaylist(), listarticle.id);
                if (l >= 0L && i >= 0)
                {
                    listeningplayer.seekTo(i, l);
                    listeningplayer.resume();
                }
                ReportEvent.ReportEventBuilder playEvent = new ReportEvent.ReportEventBuilder();
                playEvent.itemId = listarticle.id;
                playEvent.action = "button_click";
                playEvent.referrer = "listen_detail_playbutton";
                AnalyticsReporter.reportEvent(playEvent.build());
            }
        } else
        {
            // Another article is current: this one is jumped to and resumed when found in the
            // playlist. An index of -1 leaves playback as it is, yet the play click is still
            // reported.
            int j = NewsDetailActivity.indexOfArticle(listeningplayer.getPlaylist(), listarticle.id);
            if (j != -1)
            {
                listeningplayer.seekToItem(j);
                listeningplayer.resume();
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
