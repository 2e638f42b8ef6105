/*
 * Binds one video entry of a scrolling list to its row: author header, like/comment/share counts,
 * an inline player with a blurred cover preview, and an optional download banner for a partner
 * video-source app. The adapter calls initItemView once to look up and tint views, then bindItem
 * on each bind; a non-empty payload list takes a short path that refreshes only like, comment,
 * play or grey-overlay state. Clicks, like toggles and player callbacks read the holder's current
 * data, report an analytics event keyed by channelIndex (1 recommend, 2 author, 3 tab list), and
 * may open the detail or author screen through the fragment. Like requests go out through
 * Retrofit, and their callback checks a position tag on the like button before touching it.
 */
package com.fentedex.news.video.list

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fentedex.news.App
import com.fentedex.news.analytics.AnalyticsReporter
import com.fentedex.news.data.CircleBaseResponse
import com.fentedex.news.data.HistoryDb
import com.fentedex.news.data.ListHistory
import com.fentedex.news.data.ListVideo
import com.fentedex.news.data.VideoSourceApp
import com.fentedex.news.follow.homepage.VideoAuthorActivity
import com.fentedex.news.network.ApiFactory
import com.fentedex.news.network.ApiService
import com.fentedex.news.util.prefs.SharedPrefsProvider
import com.fentedex.news.util2.BitmapBlur
import com.fentedex.news.util2.DimenUtils
import com.fentedex.news.util2.DrawableUtils
import com.fentedex.news.util2.ImageLoadUtils
import com.fentedex.news.util2.ShareUtils
import com.fentedex.news.util2.TextFormatter
import com.fentedex.news.util2.ThreadUtils
import com.fentedex.news.util2.TimeUtils2
import com.fentedex.news.video.contract.VideolistContract
import com.fentedex.news.video.ui.VideoDetailActivity
import com.fentedex.news.video.ui.VideoSourceKt.isVideoSource
import com.fentedex.news.widget.CircleImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.like.LikeButton
import com.like.OnLikeListener
import com.news.player.util.NetworkUtils
import com.news.player.core.PlayerManager
import com.news.player.widget.BaseVideoView
import com.transsnet.news.more.common.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Holder for one ListVideo row that is its own click, playback-event and player-control listener,
 * so every callback below runs against whatever item is bound when it fires. recyclerView is kept
 * for scrolling and range notifications, and fragment is kept for launching screens that report
 * results back to it.
 */
class VideoItemHolder2(private val recyclerView: RecyclerView, channelIndex: Int?, activity: FragmentActivity, private val fragment: Fragment, itemView: View) : BaseVideoViewHolder<ListVideo>(channelIndex, activity, fragment, itemView), View.OnClickListener, BaseVideoView.PlaybackEventListener, BaseVideoView.ControlListener {


    //item
    private var playView: BaseVideoView? = null
    private var container: ConstraintLayout? = null
    private var headerView: CircleImageView? = null
    private var nameText: TextView? = null
    private var contentLayout: LinearLayout? = null
    private var likeButton: LikeButton? = null
    private var likeCountText: TextView? = null
    private var commentIcon: ImageView? = null
    private var commentCountText: TextView? = null
    private var shareIcon: ImageView? = null
    private var shareCountText: TextView? = null
    private var timeText: TextView? = null
    /**
     * Dimming overlay used only when channelIndex is 1: a full bind shows it, and the Int payload
     * sent by notifyAdapterChanged hides it on the one row whose position matches.
     */
    private var greyView: View? = null


    /**
     * Download banner views. bindItem shows them only when isVideoSource finds a partner app for
     * the publisher, and otherwise hides them and clears the click listener, so a recycled row
     * cannot open the link of an earlier item.
     */
    private var downloadView: View? = null
    private var sourceIcon: ImageView? = null
    private var downloadText: TextView? = null

    private val aspectRatio = 1.8f


    /**
     * Runs once per holder, so bindItem needs no findViewById for these views. A missing id leaves
     * its field null, and the later safe calls then skip that view.
     */
    override fun initItemView(itemView: View) {
        playView = itemView.findViewById(R.id.playView)
        container = itemView.findViewById(R.id.ll)
        headerView = itemView.findViewById(R.id.headerView)
        nameText = itemView.findViewById(R.id.tvName)
        contentLayout = itemView.findViewById(R.id.llc)
        likeButton = itemView.findViewById(R.id.like)
        likeCountText = itemView.findViewById(R.id.tvLike)
        commentIcon = itemView.findViewById(R.id.comment)
        commentCountText = itemView.findViewById(R.id.tvComment)
        shareIcon = itemView.findViewById(R.id.share)
        shareCountText = itemView.findViewById(R.id.tvShare)
        timeText = itemView.findViewById(R.id.tvTime)
        greyView = itemView.findViewById(R.id.view_grey)

        sourceIcon = itemView.findViewById(R.id.iv_video_source)
        downloadText = itemView.findViewById(R.id.tv_video_download_text)
        downloadView = itemView.findViewById(R.id.star_times_download)


        // Default like drawables are set for every channel first. Channel 1 then overrides only
        // the unliked icon, so the liked icon looks the same in all lists.
        likeButton?.apply {
            setUnlikeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_news_like))
            setLikeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_news_like_voted))
        }
        // With no channelIndex the grey tinting below is skipped and the untinted defaults stay.
        val channelIndex = channelIndex ?: return
        when (channelIndex) {
            1 -> {
                // Channel 1 tints the like, comment and share icons and their counts with the same
                // bluey_grey colour resource.
                likeButton?.apply {
                    setUnlikeDrawable(DrawableUtils.getTintedDrawable(context, R.drawable.ic_news_like, context.resources.getColor(R.color.bluey_grey)))
                }
                likeCountText?.setTextColor(likeCountText!!.context.resources.getColor(R.color.bluey_grey))

                commentIcon?.setImageDrawable(DrawableUtils.getTintedDrawable(commentIcon!!.context, R.drawable.ic_news_comment, commentIcon!!.context.resources.getColor(R.color.bluey_grey)))
                commentCountText?.setTextColor(commentCountText!!.context.resources.getColor(R.color.bluey_grey))
                shareIcon?.setImageDrawable(DrawableUtils.getTintedDrawable(shareIcon!!.context, R.drawable.ic_news_share, shareIcon!!.context.resources.getColor(R.color.bluey_grey)))
                shareCountText?.setTextColor(shareCountText!!.context.resources.getColor(R.color.bluey_grey))
            }
            else -> {

            }
        }
    }

    /**
     * Payload binds come from item notifications that carry a payload. Only payloads[0] is
     * inspected, and the method returns after handling it, so listener setup, the cover load and
     * the exposure event are not repeated. An unrecognised payload reaches that return and changes
     * nothing.
     */
    override fun bindItem(position: Int, presenter: VideolistContract.Presenter, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            val p = payloads[0]
            // "like" re-reads data.like. "0" and "1" set the button state and any other value
            // leaves it unchanged, while the count is always rewritten from likeNum.
            if ("like" == p) {
                data?.let {
                    when (it.like) {
                        "0" -> likeButton?.setLiked(false)
                        "1" -> likeButton?.setLiked(true)
                    }
                    likeCountText?.text = TextFormatter.formatCount(it.likeNum)
                }

            } else if ("comment" == p) {
                data?.let {
                    commentCountText?.text = TextFormatter.formatCount(it.commentNum)
                }
            } else if ("play" == p) {
                // "play" hands this row's player view to the shared PlayerManager; a null videoUrl
                // is passed as an empty string.
                data?.let {
                    PlayerManager.getInstance(App.instance).playVideo(it.showStyle, it.videoUrl ?: "", playView)
                }
            } else if (p is Int) {
                val rv = payloads[0] as Int
                data?.let {
                    val channelIndex = channelIndex ?: return
                    when (channelIndex) {
                        1 -> {
                            if (position == rv) {
                                greyView?.visibility = View.GONE
                            } else {
                                greyView?.visibility = View.VISIBLE
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
            return
        }


        // Clears both the blurred background and the cover image from the previous item first, so
        // a recycled row does not show the old cover while Glide loads the new one.
        playView?.preview?.let {
            it.background = null
            it.setImageBitmap(null)
        }

        // Resets the player state carried over from the earlier binding before the new video info
        // is set further down.
        playView?.resetPlayer()
        playView?.setPreviewVisible(0)

        // Without data the row stays cleared, and nothing below runs, including listener setup.
        val data = data ?: return
        val id = data.id

        // Exposure event, reported on every full bind, so a row scrolled back into view reports
        // again. A channelIndex outside 1..3 reports nothing here.
        when (channelIndex) {
            1 -> AnalyticsReporter.reportNewsEvent(channelId, id, "1", "01", "video_recommend_list")

            2 -> AnalyticsReporter.reportNewsEvent(channelId, id, "1", "01", "video_author_list")

            3 -> AnalyticsReporter.reportNewsEvent(channelId, id, "1", "01", "video_tab_list")
        }

        // Channel 1 starts every row dimmed. Channel 2 caps the author name at 100 dp and fills in
        // the post time, which the other channels leave unset.
        when (channelIndex) {
            1 -> greyView?.visibility = View.VISIBLE
            2 -> {
                nameText?.maxWidth = DimenUtils.dpToPx(nameText?.context, 100f)
                timeText?.text = TimeUtils2.formatTimeSpanWithDot(data.postTime)
            }
        }

        // The bind-time position is stored on the like button. LikeResponseCallback compares it
        // with adapterPosition when the network answer arrives.
        likeButton?.tag = adapterPosition
        when (data.like) {
            "0" -> likeButton?.setLiked(false)
            "1" -> likeButton?.setLiked(true)
        }

        itemView.findViewById<View>(R.id.share_fb)?.setOnClickListener(this)
        itemView.findViewById<View>(R.id.share_whatsapp)?.setOnClickListener(this)
        itemView.findViewById<View>(R.id.share_twitter)?.setOnClickListener(this)

        itemView.setOnClickListener(this)
        headerView?.setOnClickListener(this)
        nameText?.setOnClickListener(this)
        // LikeButton has already flipped its own state when these fire, and the request then
        // confirms or reverts it. Only a like, not an unlike, is reported to analytics.
        likeButton?.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton?) {
                trackLikeAction(this@VideoItemHolder2)
                sendLikeRequest(this@VideoItemHolder2, true)
            }

            override fun unLiked(likeButton: LikeButton?) {
                sendLikeRequest(this@VideoItemHolder2, false)
            }
        })

        commentIcon?.setOnClickListener(this)
        commentCountText?.setOnClickListener(this)

        shareIcon?.setOnClickListener(this)
        shareCountText?.setOnClickListener(this)


        // isVideoSource returns the partner app for the publisher or null, and a null publisher
        // also gives null. The same non-null test drives both the banner and setStarTimes, which
        // keeps the two in step.
        val videoView = playView
        videoView?.let {
            val startTime = data.publisher?.let { isVideoSource(it) }
            if (startTime != null) {
                ImageLoadUtils.loadImageCacheOnly(sourceIcon?.context, startTime.logoUrl, sourceIcon)
                downloadText?.text = downloadText?.context?.getString(R.string.download_startimes_app_for_related_videos, startTime.appName)
                // A new listener is made on each bind and captures this bind's app, so a tap opens
                // the download link of the item currently shown.
                downloadView?.setOnClickListener(AppDownloadListener(startTime, data, this, position))
                downloadView?.visibility = View.VISIBLE
            } else {
                downloadView?.setOnClickListener(null)
                downloadView?.visibility = View.GONE
            }
            it.setStarTimes(startTime != null)
            // The holder registers itself for both player callback interfaces, which route into
            // onPlayStart, onPreviewClick and the other overrides below.
            it.setListener(this)
            it.setEventListener(this)
            it.setVideoInfo(data.videoUrl, data.showStyle)
            it.setActivity(activity)
            it.setTitle(data.title)
            it.setPreviewDuration(data.duration)
        }

        // The same bg_video_load drawable is shown while loading and on failure. RESOURCE caches
        // the decoded, transformed image rather than the source bytes.
        val option = RequestOptions()
                .placeholder(R.drawable.bg_video_load)
                .error(R.drawable.bg_video_load)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

        // The video id is stored as the player's tag, and the blur step below paints only while
        // that tag equals the id of the holder's current data. coverUrls must hold at least one
        // URL.
        playView!!.tag = data.id
        Glide.with(playView!!.preview!!.context)
                .load(data.coverUrls[0])
                .apply(option)
                .listener(object : RequestListener<Drawable> {
                    // Returning applyBlur's false lets Glide go on and place the cover into the
                    // preview as usual; the blur only adds a background behind it.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        return applyBlur(resource)
                    }

                    // Returning false lets Glide show the error drawable set in the options.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        return false
                    }


                    // Converts the loaded cover to a bitmap, blurs it and sets the result as the
                    // preview's background. An ArrayIndexOutOfBoundsException from the blur is
                    // swallowed, which leaves the background as it was cleared at bind time.
                    private fun applyBlur(resource: Drawable?): Boolean {
                        resource?.let {
                            val bitmap = ImageLoadUtils.drawableToBitmap(it)
                            try {
                                val newBitmap = BitmapBlur.blurBitmap(bitmap)
                                // only apply when the holder is still bound to the same video
                                if (getPlayView(this@VideoItemHolder2)!!.tag!! ==
                                        this@VideoItemHolder2.data?.id) {
                                    getPlayView(this@VideoItemHolder2)?.preview?.background = BitmapDrawable(newBitmap)
                                }
                            } catch (e: ArrayIndexOutOfBoundsException) {
                            }
                        }
                        return false
                    }

                })
                .into(playView!!.preview)

        // The share count is set only on full binds, because no payload updates it.
        commentCountText?.text = TextFormatter.formatCount(data.commentNum)
        likeCountText?.text = TextFormatter.formatCount(data.likeNum)
        shareCountText?.text = TextFormatter.formatCount(data.shareNum)


        // The avatar is hidden when the logo is null or empty, but its VIP flag is still updated.
        // With no publisher, the header and name are not touched on this bind.
        data.publisher?.let {
            headerView?.setIsVip(it.isVip)
            if (it.logo.isNullOrEmpty()) {
                headerView?.visibility = View.GONE
            } else {
                headerView?.visibility = View.VISIBLE
            }
            nameText?.text = it.name
        }
    }

    /**
     * Opens the partner app's download URL with ACTION_VIEW through the fragment. When no activity
     * can handle the URI, the ActivityNotFoundException is swallowed and the tap does nothing.
     */
    private class AppDownloadListener(private val app: VideoSourceApp, private val video: ListVideo, private val holder: VideoItemHolder2, private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            val uri = Uri.parse(app.downloadUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                holder.fragment.startActivity(intent)
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Dispatches by view id, and v must be non-null. The author, detail and comment paths launch
     * through the fragment, so their results return there.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        when (id) {
            R.id.headerView, R.id.tvName -> {
                if (channelIndex == 2) {
                    //作者页面不可点击作者
                } else {
                    // Channel 2 is excluded above. Channels 1 and 3 report open_author, and then
                    // VideoAuthorActivity starts for a result with the video and the publisher's
                    // authorId, which may be null.
                    val video = data
                    video?.let {
                        when (channelIndex) {
                            1 -> {
                                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "open_author", "video_recommend_list")
                            }
                            3 -> {
                                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "open_author", "video_tab_list")
                            }
                        }
                        VideoAuthorActivity.startForResult(fragment, it, it.publisher?.authorId)
                    }
                }
            }
            // Whole-row tap: auto-play is turned off before the detail screen opens, with a
            // shared-element transition on the player view named "player".
            R.id.root -> {
                val realPos = adapterPosition
                val id = data!!.id
                when (channelIndex) {
                    1 -> {
                        AnalyticsReporter.reportNewsEvent(channelId, id, "1", "10", "video_recommend_list")
                    }
                    2 -> {
                        AnalyticsReporter.reportNewsEvent(channelId, id, "1", "10", "video_author_list")
                    }
                    3 -> {
                        AnalyticsReporter.reportNewsEvent(channelId, id, "1", "10", "video_tab_list")
                    }
                }
                val transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, playView!!, "player").toBundle()
                PlayerManager.getInstance(App.instance).disableAutoPlay()
                VideoDetailActivity.startForResult(fragment, data!!, transitionOptions)
            }
            // Comment taps build the detail intent directly, with extras asking it to keep playing
            // and to open comments, and use request code 1. If the fragment has no context, no
            // screen opens.
            R.id.tvComment, R.id.comment -> {
                val transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, playView!!, "player").toBundle()
                PlayerManager.getInstance(App.instance).disableAutoPlay()
                val video = data!!

                fragment.context?.let {
                    val intent = Intent(it, VideoDetailActivity::class.java)
                    intent.putExtra("video", video)
                    intent.putExtra("KEEP_PLAYING", true)
                    intent.putExtra("COMMENT", true)
                    fragment.startActivityForResult(intent, 1, transitionOptions)
                }
            }
            // Reports the share event and then shows the generic share dialog. The three buttons
            // below each target one app by package name, and only the Twitter path also passes the
            // cover URL.
            R.id.tvShare, R.id.share -> {
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "22", getListType())
                val fragmentManager = activity.supportFragmentManager
                val url = ShareUtils.getVideoUrl(data!!)
                ShareUtils.showShareDialog(fragmentManager, url, null)
            }
            R.id.share_fb -> {
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "22", getListType())
                val url = ShareUtils.getVideoUrl(data!!)
                ShareUtils.shareWithTarget(activity, "com.facebook.katana", url, null)
            }
            R.id.share_twitter -> {
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "22", getListType())
                val url = ShareUtils.getVideoUrl(data!!)
                ShareUtils.shareWithTarget(activity, "com.twitter.android", url, ShareUtils.getVideoCoverUrl(data!!))
            }
            R.id.share_whatsapp -> {
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "22", getListType())
                val url = ShareUtils.getVideoUrl(data!!)
                ShareUtils.shareWithTarget(activity, "com.whatsapp", url, null)
            }
        }
    }

    /**
     * Reports play start, then writes a history row of type 1 on a background thread. data is read
     * when the task runs, not when it is posted, so the row records whatever item the holder holds
     * at that moment.
     */
    override fun onPlayStart() {
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "start_play", getListType())
        ThreadUtils.postToDaemon(object : Runnable {
            override fun run() {
                val dao = HistoryDb.getInstance(App.instance).historyDao()
                val history = ListHistory()
                history.type = 1
                history.historyId = data?.id
                history.readTime = System.currentTimeMillis()
                history.video = data
                dao.insert(history)
            }
        })

    }

    /**
     * The player's position callback is reported as the first-frame event, with the position in l.
     */
    override fun onPositionChanged(l: Long) {
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "first_frame", getListType(), l, "")
    }

    /**
     * Reports progress with the played fraction formatted to two decimals using US symbols, so the
     * separator is always a dot. For example, progress 30000 of duration 120000 gives 0.25, sent
     * as "0.25".
     */
    override fun onProgressUpdate(progress: Long, duration: Long) {
        val proportion = DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(1.0f * progress / duration)
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "video_progress", getListType(), progress, proportion)
    }

    /**
     * Reports a full-play event, then moves to the next row when auto-play is allowed: the
     * autoplay_non_wifi preference (true when unset) or an active Wi-Fi connection. Rows with no
     * publisher, or whose publisher is a video-source app, do not advance.
     */
    override fun onSeek(position: Long) {
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "video_fullplay", getListType(), position, "1")

        val wifiConnected = NetworkUtils.isWifiConnected(App.instance)
        if (SharedPrefsProvider.getMainPrefs().getBoolean("autoplay_non_wifi", true) || wifiConnected) {
            val publisher = data?.publisher
            if (publisher != null && isVideoSource(publisher) == null) {
                scrollToPosition(recyclerView, adapterPosition + 1)
            }
        }
    }

    /**
     * Only reports the show_wifi_hint event; the UI does not change here.
     */
    override fun onPlayEnd() {
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "show_wifi_hint", getListType())
    }

    /**
     * Marks the item with use_youtube_api and reports it, then moves playback to the detail screen
     * with auto-play disabled. The flag is set before the item is handed to that screen.
     */
    override fun onBuffering() {
        data?.use_youtube_api = true
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "use_youtube_api", getListType())


        val transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, playView!!, "player").toBundle()
        PlayerManager.getInstance(App.instance).disableAutoPlay()
        data?.let {
            VideoDetailActivity.startForResult(fragment, it, transitionOptions)
        }
    }

    override fun onSizeChanged(width: Int, height: Int) {

    }

    /**
     * Replay taps only report click_replay under the channel's list name.
     */
    override fun onReplay() {
        when (channelIndex) {
            1 -> AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_replay", "video_recommend_list")
            2 -> AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_replay", "video_author_list")
            3 -> AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_replay", "video_tab_list")
        }
    }

    /**
     * Tapping the preview first clears this row's grey overlay and schedules payload refreshes for
     * the others. It then scrolls this row to the top of the list and reports click_play.
     */
    override fun onPreviewClick() {
        notifyAdapterChanged()
        scrollToPosition(recyclerView, adapterPosition)

        when (channelIndex) {
            1 -> AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_play", "video_recommend_list")
            2 -> AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_play", "video_author_list")
            3 -> AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_play", "video_tab_list")
        }
    }

    /**
     * Retry taps only report continue_play under the channel's list name.
     */
    override fun onRetryClick() {
        when (channelIndex) {
            1 -> AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "continue_play", "video_recommend_list")
            2 -> AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "continue_play", "video_author_list")
            3 -> AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "continue_play", "video_tab_list")
        }
    }

    override fun onCloseRequested() {

    }

    /**
     * Only channel 1 does anything here. The posted runnable runs after the current frame and
     * sends this row's adapterPosition as an Int payload over a range that starts at 0 and spans
     * itemCount - 1 items, and bindItem turns that payload into the grey-overlay toggle.
     */
    fun notifyAdapterChanged() {
        val channelIndex = channelIndex ?: return
        when (channelIndex) {
            1 -> {
                greyView?.visibility = View.GONE
                recyclerView.post(object : Runnable {
                    override fun run() {
                        recyclerView?.adapter?.let {
                            it.notifyItemRangeChanged(0, it.itemCount - 1, adapterPosition)
                        }
                    }
                })
            }
            else -> {

            }
        }
    }

    /**
     * Maps channelIndex to the list name used in analytics. Null, or any value other than 1 or 2,
     * gives the tab list name.
     */
    private fun getListType(): String {
        return when (channelIndex) {
            1 -> "video_recommend_list"
            2 -> "video_author_list"
            else -> "video_tab_list"
        }
    }

    companion object {
        /**
         * Scrolls row mIndex toward the top. Above the visible range it calls
         * smoothScrollToPosition; inside the range it scrolls by the row's top offset. For
         * example, with rows 5..9 visible, mIndex 7 selects child 2 and scrolls by its top, mIndex
         * 3 smooth-scrolls to 3, and mIndex 12 does nothing.
         */
        private fun scrollToPosition(recyclerView: RecyclerView, mIndex: Int) {
            val firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
            val lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
            if (mIndex < firstItem) {
                recyclerView.smoothScrollToPosition(mIndex)
            } else if (mIndex <= lastItem) {
                val movePosition = mIndex - firstItem
                if (movePosition >= 0 && movePosition < recyclerView.childCount) {
                    val view = recyclerView.getChildAt(movePosition)
                    val top = view.top
                    recyclerView.smoothScrollBy(0, top)
                }
            }
        }

        /**
         * Reports action_like under the holder's list name; a channelIndex outside 1..3 reports
         * nothing.
         */
        private fun trackLikeAction(holder: VideoItemHolder2) {
            val news = holder.data
            when (holder.channelIndex) {
                1 -> AnalyticsReporter.reportNewsEvent(holder.channelId, news?.id, "1", "action_like", "video_recommend_list")
                2 -> AnalyticsReporter.reportNewsEvent(holder.channelId, news?.id, "1", "action_like", "video_author_list")
                3 -> AnalyticsReporter.reportNewsEvent(holder.channelId, news?.id, "1", "action_like", "video_tab_list")
            }
        }


        /**
         * Handles the result of one like or unlike request. Success means an HTTP success with a
         * body whose result is 100. Then, if the row is still at the tagged position, the button
         * is set to the requested state and a local broadcast carries the new status and video id.
         * Any other response reverts the button without a position check, while a network failure
         * reverts it only when the position still matches.
         */
        class LikeResponseCallback(private val video: ListVideo, private val holder: VideoItemHolder2, private val liked: Boolean) : Callback<CircleBaseResponse<*>> {
            override fun onResponse(call: Call<CircleBaseResponse<*>>, response: Response<CircleBaseResponse<*>>) {
                if (response.isSuccessful && response.body() != null && response.body()!!.result == 100) {
                    val pos = getLikeButton(holder)?.tag as Int
                    if (pos != holder.adapterPosition) {
                        return
                    }

                    getLikeButton(holder)?.setLiked(liked)
                    val intent = Intent()
                    intent.action = "action_like_status"
                    intent.putExtra("key_like_status", liked)
                    intent.putExtra("key_article_id", video.id)
                    LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent)
                } else {
                    getLikeButton(holder)?.setLiked(!liked)
                }
            }

            override fun onFailure(call: Call<CircleBaseResponse<*>>, t: Throwable) {
                val pos = getLikeButton(holder)?.tag as Int
                if (pos != holder.adapterPosition) {
                    return
                }
                getLikeButton(holder)?.setLiked(!liked)
            }

        }


        /**
         * Sends the toggle for the video's topicId, with "1" for like and "0" for unlike. A holder
         * without data sends nothing and leaves the button as the user set it.
         */
        private fun sendLikeRequest(holder: VideoItemHolder2, liked: Boolean) {
            val video = holder.data ?: return
            val service = ApiFactory.createService(ApiService::class.java)
            service.circleLike(video.topicId, null, if (liked) "1" else "0").enqueue(LikeResponseCallback(video, holder, liked))
        }

        /**
         * Accessors that let the companion helpers reach the holder's private views.
         */
        private fun getPlayView(holder: VideoItemHolder2) = holder.playView
        private fun getLikeButton(holder: VideoItemHolder2) = holder.likeButton
    }


}
