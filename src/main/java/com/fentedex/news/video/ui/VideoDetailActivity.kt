/*
 * Shows one video above a detail fragment and reports playback analytics for it. The video plays
 * either in the shared native PlayerManager or in an embedded YouTube player fragment. onCreate
 * reads the launch extras, sizes the video container, adds VideoDetailFragment and calls
 * initVideoPlayer. When the screen is launched with only an id, the player is set up later, once
 * the fragment calls onVideoBound with the loaded ListVideo. The fragment and the video view call
 * back through the listener interfaces implemented here, which update the bottom comment bar,
 * resize the container and send events. The KEEP_PLAYING extra decides whether leaving the screen
 * disables autoplay and destroys the shared player.
 */
package com.fentedex.news.video.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.math.MathUtils
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fentedex.common.util.DensityUtils
import com.fentedex.news.App
import com.fentedex.news.AppResources
import com.fentedex.news.analytics.AnalyticsReporter
import com.fentedex.news.analytics.ReportEvent
import com.fentedex.news.base.BaseActivity2
import com.fentedex.news.remoteconfig.RemoteConfigManager
import com.fentedex.news.data.HistoryDb
import com.fentedex.news.data.ListHistory
import com.fentedex.news.data.ListVideo
import com.fentedex.news.data.VideoSourceApp
import com.fentedex.news.detailmore.ReportActivity
import com.fentedex.news.listening.player.PlayerServiceManager
import com.fentedex.news.util2.ImageLoadUtils
import com.fentedex.news.util2.ShareUtils
import com.fentedex.news.util2.ThreadUtils
import com.fentedex.news.util.prefs.SharedPrefsProvider
import com.fentedex.news.widget.CommentBottomView
import com.fentedex.news.video.ui.VideoSourceKt.isVideoSource
import com.fentedex.news.youtubelive.ApiKeys
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubeStandalonePlayer
import com.news.player.core.PlayerManager
import com.news.player.util.NetworkUtils
import com.news.player.widget.BaseVideoView
import com.transsnet.news.more.common.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class VideoDetailActivity : BaseActivity2(), View.OnClickListener,
    VideoDetailFragment.VideoDetailListener, BaseVideoView.PlaybackEventListener, BaseVideoView.ControlListener {

    /**
     * Public so other code can reach the detail fragment; it is set once in onCreate, right after
     * the fragment is created.
     */
    var detailFragment: VideoDetailFragment? = null
    /**
     * Null when the screen was started with only a videoId, until onVideoBound supplies the loaded
     * video; initVideoPlayer does nothing while it is null.
     */
    private var video: ListVideo? = null
    private var videoId: String? = null
    /**
     * Read from the KEEP_PLAYING extra; when true, onBackPressed skips disableAutoPlay and
     * onDestroy skips destroying the shared PlayerManager.
     */
    private var keepPlaying = false
    private var showComments = false
    private var openCommentInput = false
    /**
     * Request code for the standalone YouTube player intent; onActivityResult re-initializes the
     * YouTube fragment when either this code or requestCode comes back.
     */
    private val recoveryRequestCode = 332
    /**
     * Request code passed to the YouTube error dialogs; it shadows nothing at runtime, because
     * onActivityResult compares against it explicitly through this.requestCode.
     */
    private val requestCode = 1

    private var startTime = System.currentTimeMillis()
    private var youTubeFragment: YouTubePlayerSupportFragment? = null
    /**
     * Tracks the YouTube player's own fullscreen state, so onBackPressed can leave fullscreen
     * instead of closing the screen.
     */
    var isFullscreen = false
        private set

    /**
     * Receives the result of initializing youTubeFragment and wires the player's playback and
     * state callbacks to analytics; playingSince and the outer playStartTime carry timings between
     * those callbacks.
     */
    private val youTubeListener = object : YouTubePlayer.OnInitializedListener {

        // Time at which YouTube playback last started
        private var playingSince = 0L

        override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
            // Stored so onBackPressed can leave fullscreen through the player later.
            youTubePlayer = player

            // When wasRestored is true the player has restored its previous state, so the video is
            // not loaded again and playback is not restarted from the beginning.
            if (!wasRestored && player != null) {
                player.loadVideo(video?.videoUrl)
            }

            player?.setOnFullscreenListener(object : YouTubePlayer.OnFullscreenListener {
                override fun onFullscreen(fullscreen: Boolean) {
                    isFullscreen = fullscreen
                }
            })

            player?.setPlaybackEventListener(object : YouTubePlayer.PlaybackEventListener {
                override fun onSeekTo(newPositionMillis: Int) {
                    // Progress is time since playback last started, divided by the value of
                    // player.durationMillis. It is formatted with a US locale so the decimal separator is
                    // always a dot, for example 30000 / 120000 gives "0.25". The string expression
                    // that follows is evaluated and then discarded.
                    if (playingSince > 0 && player != null) {
                        val elapsed = System.currentTimeMillis() - playingSince
                        val progress =
                            DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(elapsed * 1.0f / player.durationMillis)
                        AnalyticsReporter.reportNewsEvent(
                                null,
                                video?.id,
                                "1",
                                "video_progress",
                                "video_detail",
                                elapsed,
                                progress)
                        "VideoDetailActivity+onSeekTo$elapsed/${player.durationMillis}"
                    }
                }

                // Each start or resume overwrites the timestamp, so later seek, pause and end
                // reports measure from the latest play start, not from the first one.
                override fun onPlaying() {
                    playingSince = System.currentTimeMillis()
                }

                // Same report as onSeekTo, for example 45000 ms played of a 180000 ms video gives
                // progress "0.25"; nothing is reported if playback never started, because
                // playingSince is still 0.
                override fun onPaused() {
                    if (playingSince > 0 && player != null) {
                        val elapsed = System.currentTimeMillis() - playingSince
                        val progress =
                            DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(elapsed * 1.0f / player.durationMillis)
                        AnalyticsReporter.reportNewsEvent(
                                null,
                                video?.id,
                                "1",
                                "video_progress",
                                "video_detail",
                                elapsed,
                                progress)
                        "VideoDetailActivity+onPaused$elapsed/${player.durationMillis}"
                    }
                }

            })


            player?.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
                override fun onLoading() {
                    // Marks the start of loading so onVideoStarted can report how long the first
                    // frame took.
                    playStartTime = System.currentTimeMillis()
                }

                override fun onLoaded(videoId: String?) {
                    AnalyticsReporter.reportNewsEvent(video?.id,
                            "1",
                            "start_play",
                            "video_detail")
                }

                override fun onVideoStarted() {
                    // playStartTime is reset to -1 after the report, so first_frame is sent once
                    // per loading, not each time the video starts again.
                    if (playStartTime > 0) {
                        val elapsed = System.currentTimeMillis() - playStartTime
                        AnalyticsReporter.reportNewsEvent(
                                null,
                                video?.id,
                                "1",
                                "first_frame",
                                "video_detail",
                                elapsed)
                        playStartTime = -1
                    }
                }

                // Sends a final progress report when a play start was recorded, then always
                // reports video_fullplay with the full duration and the value "1" as long as the
                // player is present.
                override fun onVideoEnded() {
                    if (playingSince > 0 && player != null) {
                        val elapsed = System.currentTimeMillis() - playingSince
                        val progress =
                            DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(elapsed * 1.0f / player.durationMillis)
                        AnalyticsReporter.reportNewsEvent(
                                null,
                                video?.id,
                                "1",
                                "video_progress",
                                "video_detail",
                                elapsed,
                                progress)
                        "VideoDetailActivity+onVideoEnded$elapsed/${player.durationMillis}"
                    }
                    if (player != null)
                        AnalyticsReporter.reportNewsEvent(
                                null,
                                video?.id,
                                "1",
                                "video_fullplay",
                                "video_detail",
                                player.durationMillis.toLong(),
                                (1).toString())
                }

            })
        }

        // Every failure is first reported as youtube_api_err with the result text; only two kinds
        // of failure then get a recovery path.
        override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
            AnalyticsReporter.reportEvent(ReportEvent.ReportEventBuilder()
                    .setAction("youtube_api_err")
                    .setSourceType("1")
                    .setItemId(video?.id)
                    .setReferrer("video_detail")
                    .setActionParam(result.toString())
                    .build())

            // A user-recoverable error shows the YouTube error dialog; when the user returns from
            // it, onActivityResult initializes the fragment again.
            if (result!!.isUserRecoverableError) {
                result.getErrorDialog(this@VideoDetailActivity, requestCode).show()
            } else if (result == YouTubeInitializationResult.ERROR_CONNECTING_TO_SERVICE) {
                val intent = YouTubeStandalonePlayer.createVideoIntent(this@VideoDetailActivity, ApiKeys.getApiKey(), video?.videoUrl)
                if (intent != null) {
                    val resolveInfoList = this@VideoDetailActivity.packageManager.queryIntentActivities(intent, 0)
                    if (resolveInfoList != null && resolveInfoList.isNotEmpty()) {
                        this@VideoDetailActivity.startActivityForResult(intent, recoveryRequestCode)
                    } else {
                        YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(this@VideoDetailActivity, requestCode).show()
                    }
                }
            }
        }

    }
    /**
     * Set only by onInitializationSuccess; it stays null on the native player path.
     */
    private var youTubePlayer: YouTubePlayer? = null
    /**
     * Set in onPause and checked in onResume, so playback is restarted only after the screen has
     * actually been paused.
     */
    private var isPaused = false
    /**
     * Set on loading and cleared to -1 after the first-frame report; 0 means no load has begun
     * yet.
     */
    private var playStartTime = 0L

    /**
     * The native-player callbacks from here to onReplay each turn one BaseVideoView event into an
     * analytics event for this video with source type "1" and referrer video_detail.
     */
    override fun onPlayStart() {
        AnalyticsReporter.reportNewsEvent(video?.id,
            "1",
            "start_play",
            "video_detail")
    }

    override fun onPositionChanged(position: Long) {
        AnalyticsReporter.reportNewsEvent(
                null,
                video?.id,
                "1",
                "first_frame",
                "video_detail",
                position)
    }

    override fun onProgressUpdate(position: Long, duration: Long) {
        // The ratio is formatted with a US locale to two decimals, for example position 30000 of
        // duration 120000 gives "0.25". A duration of 0 makes the float division give Infinity or
        // NaN rather than throw.
        val progress = DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(1.0f * position / duration)
        AnalyticsReporter.reportNewsEvent(
                null,
                video?.id,
                "1",
                "video_progress",
                "video_detail",
                position,
                progress)
    }

    override fun onSeek(position: Long) {
        AnalyticsReporter.reportNewsEvent(
                null,
                video?.id,
                "1",
                "video_fullplay",
                "video_detail",
                position,
                (1).toString())
    }

    override fun onPlayEnd() {
        AnalyticsReporter.reportNewsEvent(video?.id,
            "1",
            "show_wifi_hint",
            "video_detail")
    }

    /**
     * Marks the video as needing the YouTube API and runs initVideoPlayer again, which then takes
     * the YouTube fragment branch, since it checks use_youtube_api.
     */
    override fun onBuffering() {
        video?.use_youtube_api = true
        AnalyticsReporter.reportNewsEvent(video?.id,
            "1",
            "use_youtube_api",
            "video_detail")
        initVideoPlayer()
    }

    /**
     * Falls back to the raw videoId when no ListVideo has been bound yet, so the click is still
     * attributed to the right item.
     */
    override fun onRetryClick() {
        if (video != null)
            AnalyticsReporter.reportNewsEvent(video?.id,
                "1",
                "continue_play",
                "video_detail")
        else
            AnalyticsReporter.reportNewsEvent(videoId,
                "1",
                "continue_play",
                "video_detail")
    }

    override fun onPreviewClick() {
        if (video != null)
            AnalyticsReporter.reportNewsEvent(video?.id,
                "1",
                "click_play",
                "video_detail")
        else
            AnalyticsReporter.reportNewsEvent(videoId,
                "1",
                "click_play",
                "video_detail")
    }

    override fun onReplay() {
        if (video != null)
            AnalyticsReporter.reportNewsEvent(video?.id,
                "1",
                "click_replay",
                "video_detail")
        else
            AnalyticsReporter.reportNewsEvent(videoId,
                "1",
                "click_replay",
                "video_detail")
    }

    /**
     * Keeps the bottom bar's saved-state icon in step with changes the detail fragment makes to
     * the favorites list.
     */
    override fun onFavoriteListChanged() {
        findViewById<CommentBottomView>(AppResources.ResourceIds.comment_bottom).refreshSavedState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_detail2)

        val intent = intent
        // The caller sends either a parcelable video (startForResult) or a videoId (start,
        // startKeepPlaying); later code depends on at least one of them being present.
        video = intent?.getParcelableExtra("video")
        videoId = intent?.getStringExtra("videoId")
        keepPlaying = intent?.getBooleanExtra("KEEP_PLAYING", false)!!
        showComments = intent?.getBooleanExtra("COMMENT", false)!!
        openCommentInput = intent?.getBooleanExtra("OPEN_COMMENT_INPUT", false)!!

        // A missing preference counts as true, so playback on mobile data is allowed unless the
        // user turned it off.
        val autoPlay = SharedPrefsProvider.getMainPrefs().getBoolean("autoplay_non_wifi", true)
        PlayerManager.getInstance(App.instance as Application).setAllowMobile(autoPlay)

        val backView = findViewById<AppCompatImageView>(AppResources.ResourceIds.exo_preview_back)
        backView?.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener(BackClickListener(this))
        }

        val videoContainer = findViewById<FrameLayout>(AppResources.ResourceIds.videoContainer)
        // Starts the container at a 1.8 : 1 ratio of the screen width, for example 1080 px wide
        // gives 600 px high; setting minimumHeight as well stops it from shrinking below that.
        val initHeight = (DensityUtils.getScreenWidth(this) / 1.8).toInt()
        videoContainer.layoutParams = videoContainer.layoutParams.also {
            it.height = initHeight
        }
        videoContainer.minimumHeight = initHeight

        // Lets the video view follow the collapsing app bar; see AppBarOffsetListener.
        findViewById<AppBarLayout>(AppResources.ResourceIds.appbar_layout)
                .addOnOffsetChangedListener(AppBarOffsetListener(this))

        findViewById<CommentBottomView>(AppResources.ResourceIds.comment_bottom).setActivity(this@VideoDetailActivity)

        findViewById<View>(R.id.exo_top_more).setOnClickListener(this)
        findViewById<View>(R.id.share_fb).setOnClickListener(this)
        findViewById<View>(R.id.share_whatsapp).setOnClickListener(this)
        findViewById<View>(R.id.share_twitter).setOnClickListener(this)
        findViewById<View>(R.id.exo_hint_more).setOnClickListener(this)

        startTime = System.currentTimeMillis()

        // When both extras exist, videoId is preferred; when only the parcelable video is given,
        // its id is used.
        val detailFragment = VideoDetailFragment.newInstance(videoId ?: video!!.id, showComments,
                openCommentInput)
        this.detailFragment = detailFragment
        // commitAllowingStateLoss lets the add go through even if the state has already been
        // saved, at the cost of the transaction possibly being lost on restore.
        supportFragmentManager
                .beginTransaction()
                .add(R.id.frame, detailFragment)
                .commitAllowingStateLoss()
        findViewById<BaseVideoView>(AppResources.ResourceIds.videoView)?.setActivity(this)
        // With a parcelable video this sets up playback right away; with only a videoId it returns
        // early, and onVideoBound calls it again later.
        initVideoPlayer()
        // Reports the screen view under the same id the fragment received.
        AnalyticsReporter.reportNewsEvent(videoId ?: video?.id, "1", "03", "video_detail")
    }

    /**
     * Sets up the video view for the current video and starts playback on one of two paths; it can
     * run more than once, from onCreate, onVideoBound and onBuffering, and each run posts a new
     * history write.
     */
    private fun initVideoPlayer() {
        val video = video ?: return

        // The history write runs on a daemon thread so the database insert doesn't block the main
        // thread.
        ThreadUtils.postToDaemon(HistoryInsertTask(video))
        val videoView = findViewById<BaseVideoView>(AppResources.ResourceIds.videoView)
        // isVideoSource maps the publisher to a VideoSourceApp or null; a match shows that app's
        // logo, a download prompt with its name, and a click handler that opens its download URL.
        val videoSource = video.publisher?.let { isVideoSource(it) }
        if (videoSource != null) {
            val sourceIcon = findViewById<ImageView>(AppResources.ResourceIds.iv_video_source)
            ImageLoadUtils.loadImageCacheOnly(sourceIcon?.context,
                videoSource.logoUrl,
                findViewById(AppResources.ResourceIds.iv_video_source))
            findViewById<TextView>(AppResources.ResourceIds.tv_video_download_text)?.text =
                    findViewById<TextView>(AppResources.ResourceIds.tv_video_download_text).context
                    ?.getString(R.string.download_startimes_app_for_related_videos, videoSource.appName)
            findViewById<AppCompatTextView>(AppResources.ResourceIds.star_times_download)?.setOnClickListener(DownloadClickListener(videoSource, video, this))
        } else {
            // Clears any download handler left over from an earlier call, so a video without a
            // source app has a button that does nothing.
            findViewById<AppCompatTextView>(AppResources.ResourceIds.star_times_download)?.setOnClickListener(null)
        }
        videoView.setStarTimes(videoSource != null)
        videoView.setListener(this)
        videoView.setTitle(video.title ?: "")
        videoView.setVideoInfo(video.videoUrl, video.showStyle)
        // The transition name is set only on API 21 and above, where shared-element transitions
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoView.transitionName = "player"
        }
        videoView.setEventListener(this)

        // The first cover image is shown in the player's preview until playback shows frames.
        if (!video.coverUrls.isNullOrEmpty()) {
            ImageLoadUtils.loadImageCacheOnly(
                    videoView.context,
                    video.coverUrls[0],
                    findViewById<BaseVideoView>(AppResources.ResourceIds.videoView).preview!!
            )
        }

        // The YouTube path is taken when remote config asks for it or when onBuffering has flagged
        // this video; each time this branch runs, a new YouTubePlayerSupportFragment is added and
        // initialized.
        if (RemoteConfigManager.useYoutubePlayer || video.use_youtube_api) {
            val youtubeFragment = YouTubePlayerSupportFragment.newInstance().also { youTubeFragment = it }
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.videoView, youtubeFragment)
                    .commitAllowingStateLoss()

            youTubeFragment?.initialize(getApiKey(), youTubeListener)
        } else {

            // On the native path, playback starts on its own only on Wi-Fi or when the user allows
            // autoplay on mobile data; otherwise the video view waits for a tap.
            val isWifi = NetworkUtils.isWifiConnected(application)
            val autoPlay = SharedPrefsProvider.getMainPrefs().getBoolean("autoplay_non_wifi", true)
            if (autoPlay || isWifi) {
                AnalyticsReporter.reportNewsEvent(video.id,
                    "1",
                    "auto_play",
                    "video_detail")
                PlayerManager.getInstance(App.instance as Application)
                        .playVideo(video.showStyle,
                                video.videoUrl ?: "",
                                findViewById<BaseVideoView>(AppResources.ResourceIds.videoView))
            }
        }
    }

    /**
     * Both the error-dialog flow and the standalone-player flow end by trying YouTube
     * initialization again on the existing fragment; other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode || requestCode == recoveryRequestCode) {
            youTubeFragment?.initialize(getApiKey(), youTubeListener)
        }
    }

    /**
     * The bottom comment bar stays hidden until the fragment starts loading the video.
     */
    override fun onVideoLoading() {
        findViewById<CommentBottomView>(AppResources.ResourceIds.comment_bottom).visibility = View.VISIBLE
    }

    override fun onCommentCountChanged(count: Int) {
        findViewById<CommentBottomView>(AppResources.ResourceIds.comment_bottom).setCountTv(count)
    }

    override fun onLikeChanged(like: Boolean) {
        findViewById<CommentBottomView>(AppResources.ResourceIds.comment_bottom).setLikeStatus(like)
    }

    /**
     * The comment bar always gets the video's data, but the activity adopts the video and sets up
     * the player only when it was started with a videoId. With a parcelable video the player was
     * already set up in onCreate.
     */
    override fun onVideoBound(video: ListVideo) {
        findViewById<CommentBottomView>(AppResources.ResourceIds.comment_bottom).setVideoCommentData(video)
        if (videoId != null) {
            this.video = video
            initVideoPlayer()
        }
    }

    override fun onStart() {
        super.onStart()
        // Pauses any player held by PlayerServiceManager each time this screen becomes visible,
        // before the video's own playback resumes in onResume.
        val player = PlayerServiceManager.getInstance().player
        player?.pause()
    }

    /**
     * Result code 2 with the current video goes back to a caller that used startForResult. The
     * container then animates to the video's aspect-ratio height, held between 1/1.8 of the screen
     * width and 70% of the screen height.
     */
    override fun onSizeChanged(width: Int, height: Int) {
        setResult(2, Intent().apply { putExtra("video", video) })

        val windowHeight = DensityUtils.getScreenHeight(this)
        val windowWidth = DensityUtils.getScreenWidth(this)

        val initHeight = (windowWidth / 1.8).toInt()

        // Container height that keeps the video's aspect ratio at full screen width
        val finalHeight = windowWidth * height / width

        val videoContainer = findViewById<FrameLayout>(AppResources.ResourceIds.videoContainer)

        // Videos taller than 100 px over the initial height keep the initial minimum, so the
        // container can later shrink back to 600. Otherwise the minimum follows the video: 607
        // stays 607, and anything under 600 becomes 600.
        if (finalHeight > initHeight + 100) {
            videoContainer.minimumHeight = initHeight
        } else {
            videoContainer.minimumHeight = MathUtils.clamp(finalHeight, initHeight, initHeight + 100)
        }

        // For a portrait 720 x 1280 video, finalHeight is 1920; on a 1920 px screen maxHeight is
        // 1344, so the container animates to 1344.
        val maxHeight = (windowHeight * 0.7f).toInt()
        val newHeight = MathUtils.clamp(finalHeight, initHeight, maxHeight)
        val animator = ValueAnimator.ofInt(videoContainer.layoutParams.height, newHeight)
        animator.duration = 440
        animator.addUpdateListener(AnimatorUpdateListener(videoContainer))
        animator.start()
    }

    /**
     * Autoplay is disabled on every back press unless KEEP_PLAYING was set. The video view handles
     * back first, for example to leave its own fullscreen; next the YouTube player leaves
     * fullscreen; only then does the screen close.
     */
    override fun onBackPressed() {
        if (!keepPlaying) {
            PlayerManager.getInstance(App.instance as Application).disableAutoPlay()
        }
        if (!findViewById<BaseVideoView>(AppResources.ResourceIds.videoView).handleBackPressed()) {
            if (isFullscreen) {
                youTubePlayer?.setFullscreen(false)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // Pauses the shared native player; the YouTube fragment handles its own lifecycle.
        PlayerManager.getInstance(App.instance as Application).pause()
    }

    override fun onResume() {
        super.onResume()
        val isWifi = NetworkUtils.isWifiConnected(this)
        if (isWifi) {
            // On Wi-Fi the caller's result is set to code 2 with the current video, the same
            // result onSizeChanged sets.
            setResult(2, Intent().apply { putExtra("video", video) })
        }

        // Resumes native playback only after an earlier onPause and once a video is known; on the
        // first onResume, initVideoPlayer has already decided whether to start.
        if (isPaused && video != null) {
            PlayerManager.getInstance(App.instance as Application)
                .play(video!!.showStyle, video!!.videoUrl ?: "", findViewById<BaseVideoView>(AppResources.ResourceIds.videoView))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // With KEEP_PLAYING the shared PlayerManager outlives this screen, so playback can carry
        // on elsewhere.
        if (!keepPlaying) {
            PlayerManager.getInstance(App.instance as Application).destroy()
        }
    }

    override fun onCloseRequested() {

    }

    override fun onClick(v: View) {
        // Computed once for every click; a null video leaves shareUrl null, so the share buttons
        // do nothing.
        val shareUrl = video?.let { ShareUtils.getVideoUrl(it) }
        when (v.id) {
            R.id.exo_top_back -> onBackPressed()

            R.id.exo_hint_more,
            R.id.exo_top_more -> {
                // Opens ReportActivity for this video with type 1; both more buttons lead to the
                // same screen.
                video?.let { ReportActivity.start(this, it.id, 1, null, true) }
            }

            // Each share target is named by its app package, so ShareUtils can send the URL
            // straight to that app.
            R.id.share_fb -> shareUrl?.let { ShareUtils.shareWithTarget(this, "com.facebook.katana", it, null) }

            R.id.share_twitter -> shareUrl?.let { ShareUtils.shareWithTarget(this, "com.twitter.android", it, null) }

            R.id.share_whatsapp -> shareUrl?.let { ShareUtils.shareWithTarget(this, "com.whatsapp", it, null) }

        }
    }

    companion object {

        /**
         * Each launcher returns without doing anything when its activity, fragment or id is null.
         */
        @JvmStatic
        fun start(activity: Activity?, videoId: String?) {
            if (activity == null || videoId == null) {
                return
            }
            val intent = Intent(activity, VideoDetailActivity::class.java)
            intent.putExtra("videoId", videoId)
            activity.startActivity(intent)
        }

        /**
         * Same as start, but with KEEP_PLAYING, so leaving the detail screen neither disables
         * autoplay nor destroys the shared player.
         */
        @JvmStatic
        fun startKeepPlaying(activity: Activity?, videoId: String?) {
            if (activity == null || videoId == null) {
                return
            }
            val intent = Intent(activity, VideoDetailActivity::class.java)
            intent.putExtra("videoId", videoId)
            intent.putExtra("KEEP_PLAYING", true)
            activity.startActivity(intent)
        }

        /**
         * Passes the whole video, so playback is set up in onCreate without waiting for the
         * fragment. It also asks for the comment input to open; the result comes back with request
         * code 1.
         */
        @JvmStatic
        fun startForResult(fragment: Fragment?, video: ListVideo) {
            if (fragment == null || fragment.context == null) {
                return
            }

            val intent = Intent(fragment.context, VideoDetailActivity::class.java)
            intent.putExtra("video", video)
            intent.putExtra("KEEP_PLAYING", true)
            intent.putExtra("OPEN_COMMENT_INPUT", true)
            fragment.startActivityForResult(intent, 1, null)
        }

        /**
         * Like the other startForResult but without opening the comment input; options can carry
         * transition options to startActivityForResult.
         */
        fun startForResult(fragment: Fragment?, video: ListVideo, options: Bundle?) {
            if (fragment == null || fragment.context == null) {
                return
            }

            val intent = Intent(fragment.context, VideoDetailActivity::class.java)
            intent.putExtra("video", video)
            intent.putExtra("KEEP_PLAYING", true)
            fragment.startActivityForResult(intent, 1, options)
        }

        // Developer key for the YouTube player
        private fun getApiKey(): String {
            return "YOUR_YOUTUBE_API_KEY"
        }
    }

    private class BackClickListener(private val activity: VideoDetailActivity) : View.OnClickListener {

        override fun onClick(v: View) {
            activity.onBackPressed()
        }
    }

    /**
     * verticalOffset is 0 when the app bar is fully expanded and negative as it collapses, so
     * height plus offset is the part still on screen. For example, 600 with -200 gives a 400 px
     * player. Layout params are reassigned only when the height changes, which avoids extra layout
     * passes while scrolling.
     */
    private class AppBarOffsetListener(private val activity: VideoDetailActivity) : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            val videoView = activity.findViewById<BaseVideoView>(AppResources.ResourceIds.videoView)
            val layoutParams = videoView.layoutParams
            val realHeight = activity.findViewById<AppBarLayout>(AppResources.ResourceIds.appbar_layout).height + verticalOffset
            if (layoutParams.height != realHeight) {
                layoutParams.height = realHeight
                activity.findViewById<BaseVideoView>(AppResources.ResourceIds.videoView).layoutParams = layoutParams
            }
        }
    }

    private class DownloadClickListener(private val app: VideoSourceApp, private val video: ListVideo,
                                        private val activity: VideoDetailActivity) : View.OnClickListener {

        /**
         * Opens the source app's download URL in whatever app handles ACTION_VIEW; if none is
         * installed, the exception is caught and the click has no effect.
         */
        override fun onClick(v: View) {
            val uri = Uri.parse(app.downloadUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }

        }
    }

    private class HistoryInsertTask(private val video: ListVideo) : Runnable {

        /**
         * Type 1 marks a video entry; it stores the whole ListVideo with the current time as read
         * time. It runs off the main thread through ThreadUtils.postToDaemon.
         */
        override fun run() {
            val dao = HistoryDb.getInstance(App.instance as Application).historyDao()
            val history = ListHistory()
            history.type = 1
            history.historyId = video.id
            history.readTime = System.currentTimeMillis()
            history.video = video
            dao.insert(history)
        }

    }

    private class AnimatorUpdateListener(private val videoContainer: FrameLayout) : ValueAnimator.AnimatorUpdateListener {

        /**
         * The height is changed in place on the existing layout params, so requestLayout is needed
         * for the new height to take effect on each animation frame.
         */
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val newHeight = animation.animatedValue as Int
            videoContainer.layoutParams.height = newHeight
            videoContainer.requestLayout()
        }
    }
}
