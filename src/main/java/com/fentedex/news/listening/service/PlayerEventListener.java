/*
 * Reacts to ExoPlayer events for one PlayerBinder. On an item change it records the new current
 * article, saves listening history, sends analytics and RxBus events, and pages more author audios
 * in at either end of the playlist. On an error it reports the failing item and shows a toast, and
 * on a state change it drives the progress ticks and the listening-time reports. It reads the
 * static player and main handler of AudioPlayerService directly and writes the binder's
 * package-private fields, while PrevPageConsumer and NextPageConsumer receive the paging results.
 */
package com.fentedex.news.listening.service;

import static com.fentedex.news.listening.service.AudioPlayerService.PlayerBinder.player;
import static com.fentedex.news.listening.service.AudioPlayerService.mainHandler;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.AuthorAudio;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.listening.KeyValueEvent;
import com.fentedex.news.listening.PositionEvent;
import com.fentedex.news.listening.player.PlayerServiceManager;
import com.fentedex.news.listening.util.AudioUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoIoTransformer;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.RxBus;
import com.fentedex.common.widget.ToastUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.news.player.util.NetworkUtils;
import com.transsnet.news.more.common.R;

final class PlayerEventListener implements Player.EventListener {

    /**
     * The binder whose playlist, flags and report fields these handlers read and write.
     */
    final AudioPlayerService.PlayerBinder playerBinder;
    PlayerEventListener(AudioPlayerService.PlayerBinder playerBinder) {
        this.playerBinder = playerBinder;
    }

    @Override
    @SuppressLint("CheckResult")
    public final void onPositionDiscontinuity(final int reason) {
        // Reason 0 is the automatic switch named in the comment below. On a network type other
        // than 1, playback pauses unless the manager reports connected.
        if (reason == 0) {// 自动切换
            PlayerServiceManager manager = PlayerServiceManager.getInstance();
            // Either a network type of 1 or the manager's connected flag lets playback continue
            // into the next item; otherwise it pauses at the transition.
            final boolean connected = (NetworkUtils.getNetworkType(App.getInstance()) == 1) || manager.connected;
            if (!connected) {
                playerBinder.pause();
            }

            //播放自动切换的时候上报音频开始
            playerBinder.lastReportTime = System.currentTimeMillis();
            // The old id is kept before currentArticleId is refreshed, so the KeyValueEvent
            // carries both the new and the previous id.
            String lastId = playerBinder.currentArticleId;
            playerBinder.currentArticleId = playerBinder.getCurrentArticleId();

            if (playerBinder.hasAudioTitle()) {
                ListArticle article = playerBinder.getCurrentArticle();
                if (null != article) {
                    // The history insert runs through IoIoTransformer, off the main thread, and
                    // its result is not observed.
                    io.reactivex.Observable.create(emitter -> AudioPlayerService.PlayerBinder.saveHistory(article))
                            .compose(IoIoTransformer.INSTANCE)
                            .subscribe();
                }
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = playerBinder.currentArticleId;
                builder.fromType = AudioPlayerService.getFromType();
                builder.sourceType = "6";
                builder.action = "audio_play";
                builder.referrer = "listen_player_play";
                AnalyticsReporter.reportEvent(builder.build());
            } else {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.action = "audio_play";
                builder.itemId = playerBinder.currentArticleId;
                builder.fromType = AudioPlayerService.getFromType();
                builder.referrer = "listen_player_play";
                AnalyticsReporter.reportEvent(builder.build());
            }
            RxBus.SingletonHolder.getInstance().post(new KeyValueEvent(playerBinder.currentArticleId, lastId));
        } else if (reason == 1) {

            // Reason 1 is DISCONTINUITY_REASON_SEEK. The stretch on the previous item is reported
            // against its last known length, durationSec from the latest tick, so 180 seconds
            // become a 180,000 ms total.
            String lastId = playerBinder.currentArticleId;
            long progress = playerBinder.durationSec * 1000;
            playerBinder.reportPlayProgress(lastId, progress);

            // Same bookkeeping as an automatic transition, except that no network check pauses
            // playback and lastReportTime is not restarted here.
            playerBinder.currentArticleId = playerBinder.getCurrentArticleId();
            if (playerBinder.hasAudioTitle()) {
                ListArticle article = playerBinder.getCurrentArticle();
                if (null != article) {
                    io.reactivex.Observable.create(emitter -> AudioPlayerService.PlayerBinder.saveHistory(article))
                            .compose(IoIoTransformer.INSTANCE)
                            .subscribe();
                }
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.itemId = playerBinder.currentArticleId;
                builder.fromType = AudioPlayerService.getFromType();
                builder.sourceType = "6";
                builder.action = "audio_play";
                builder.referrer = "listen_player_play";
                AnalyticsReporter.reportEvent(builder.build());
            } else {
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.action = "audio_play";
                builder.itemId = playerBinder.currentArticleId;
                builder.fromType = AudioPlayerService.getFromType();
                builder.referrer = "listen_player_play";
                AnalyticsReporter.reportEvent(builder.build());
            }
            RxBus.SingletonHolder.getInstance().post(new KeyValueEvent(playerBinder.currentArticleId, lastId));


            //上报上一条的最终播放进度
            if (!TextUtils.isEmpty(lastId)) {
                // Plain lists get the final progress of the item left behind, computed from the
                // seconds recorded by the last tick.
                playerBinder.reportFinalProgress(lastId);
            }

        }

        // Plain lists never page.
        if (!playerBinder.hasAudioTitle()) {
            return;
        }
        // Paging runs only for reasons 0 and 2, and only while hasAudioTitle() holds.
        if (reason != 0
                && reason != 2) {
            return;
        }


        if (playerBinder.playlist.getSize() <= 0) {
            return;
        }

        // Both ends can trigger on one event: with 4 items at index 2, 2 < 3 asks for a previous
        // page and 2 > 4 - 3 asks for a next page. With 20 items only indexes 18 and 19 ask for a
        // next page.
        if (player != null) {
            int index = player.getCurrentWindowIndex();
            // 靠近列表开头时加载上一页
            if (index < 3) {
                if (playerBinder.reachedStart) {
                    return;
                }
                // The previous page is requested with the first item's id and the opposite of
                // playMode, and PrevPageConsumer inserts the result in front.
                Object tag = playerBinder.playlist.getMediaSource(0).getTag();
                if (tag instanceof ListArticle) {
                    String id = ((ListArticle) tag).getId();
                    ApiFactory.createService(ApiService.class)
                            .authorAudios(playerBinder.sourceId, id, 50, playerBinder.playMode == 0 ? 1 : 0)
                            .compose(IoMainTransformer.INSTANCE)
                            .doOnNext(response -> {
                            })
                            .flatMap(response -> io.reactivex.Observable.fromIterable(((AuthorAudio) ((BaseResponse) response).data).getAudios()))
                            .map(audio -> AudioUtils.toListArticle((AudioVO) audio))
                            .filter(it -> ((ListArticle) it).isAudio && ((ListArticle) it).audioVO != null
                                    && !TextUtils.isEmpty(((ListArticle) it).audioVO.audioUrl))
                            .map(listArticle -> playerBinder.createMediaSource((ListArticle) listArticle))
                            .toList()
                            .doOnEvent((mediaSources, throwable) -> {
                            })
                            .subscribe(new PrevPageConsumer(this));
                }
            }
            // 靠近列表末尾时加载下一页
            if (index > player.getCurrentTimeline().getWindowCount() - 3) {
                if (!playerBinder.reachedEnd) {
                    // The next page is requested with the last item's id and playMode, and
                    // NextPageConsumer appends the result.
                    Object tag = playerBinder.playlist.getMediaSource(playerBinder.playlist.getSize() - 1).getTag();
                    if (tag instanceof ListArticle) {
                        String id = ((ListArticle) tag).getId();
                        ApiFactory.createService(ApiService.class)
                                .authorAudios(playerBinder.sourceId, id, 50, playerBinder.playMode)
                                .compose(IoMainTransformer.INSTANCE)
                                .doOnNext(response -> {
                                })
                                .flatMap(response -> io.reactivex.Observable.fromIterable(((AuthorAudio) ((BaseResponse) response).data).getAudios()))
                                .map(audio -> AudioUtils.toListArticle((AudioVO) audio))
                                .filter(it -> ((ListArticle) it).isAudio && ((ListArticle) it).audioVO != null
                                        && !TextUtils.isEmpty(((ListArticle) it).audioVO.audioUrl))
                                .map(listArticle -> playerBinder.createMediaSource((ListArticle) listArticle))
                                .toList()
                                .doOnEvent((mediaSources, throwable) -> {
                                })
                                .subscribe(new NextPageConsumer(this));
                    }
                }
            }
        }
    }


    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        // The failing item's id is recorded and reported when it can be found; the toast below
        // shows either way.
        if (player != null) {
            int index = player.getCurrentWindowIndex();
            if (index >= 0 && playerBinder.playlist != null && index < playerBinder.playlist.getSize()) {
                com.google.android.exoplayer2.source.MediaSource mediaSource = playerBinder.playlist.getMediaSource(index);
                if (null != mediaSource) {
                    Object obj = mediaSource.getTag();
                    if (null != obj) {
                        ListArticle article = (ListArticle) obj;
                        // The failing item id is kept and later returned by getLastErrorId.
                        playerBinder.lastErrorId = article.id;
                        //上报播放失败
                        ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                        builder.action = "audio_play";
                        builder.fromType = AudioPlayerService.getFromType();
                        builder.itemId = playerBinder.lastErrorId;
                        builder.referrer = "listen_player_error_play";
                        AnalyticsReporter.reportEvent(builder.build());

                    }
                }
            }
        }
        // Type 0 is ExoPlaybackException.TYPE_SOURCE, a failure loading or reading the media,
        // shown as a file error; every other type shows the loading-failed message.
        if (error.type == 0) {
            ToastUtils.showToastRes(R.string.listen_file_error_tips);
            return;
        }
        ToastUtils.showToastRes(R.string.listen_loading_failed_tips);
    }

    @Override
    public final void onSeekProcessed() {

    }

    @Override
    public final void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, int reason) {

    }

    public final void a() {
    }

    public final void b() {
    }

    public final void c() {
    }

    public final void d() {
    }

    public final void e() {
    }

    @Override
    public final void onPlayerStateChanged(boolean b, int i) {
        new StringBuilder("LocalBinder+onPlayerStateChanged    ").append(b).append("--").append(i);
        // In READY, starting playback starts the progress ticks, and pausing clears every message
        // on the shared main handler, including any pending playlist callbacks.
        if (i == 3) {
            if (b) {
                playerBinder.scheduleProgressUpdate();
            } else {
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
        switch (i) {
            case 2: {
                // Buffering posts PositionEvent(2).
                RxBus.SingletonHolder.getInstance().post(new PositionEvent(2));
            }
            break;
            // STATE_ENDED and STATE_IDLE close the current stretch and post PositionEvent(4).
            case 4:
            case 1: {
                //播放结束去上报进度
                playerBinder.reportPlayProgress(playerBinder.getCurrentArticleId(), null);
                RxBus.SingletonHolder.getInstance().post(new PositionEvent(4));
            }
            break;
            case 3: {
                // Applies the position saved by updatePlaylist once, then clears it so a later
                // state 3 does not seek again.
                if (playerBinder.pendingSeekPosition != -1) {
                    if (player != null) {
                        player.seekTo(playerBinder.pendingSeekPosition);
                    }
                    playerBinder.pendingSeekPosition = -1;
                }

                // Playing starts a new stretch; pausing reports the stretch and sets -1, so
                // nothing more is reported until playback resumes.
                if (b) {
                    playerBinder.lastReportTime = System.currentTimeMillis();
                } else {
                    playerBinder.reportPlayProgress(playerBinder.getCurrentArticleId(), null);
                    playerBinder.lastReportTime = -1;
                }

                // In READY, PositionEvent carries 0 for playing and 1 for paused.
                RxBus.SingletonHolder.getInstance().post(new PositionEvent(b ? 0 : 1));
            }
            break;
            default:
                break;
        }
    }

}
