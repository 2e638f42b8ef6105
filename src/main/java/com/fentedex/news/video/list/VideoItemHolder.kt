/*
 * Binds one video entry of a feed list to its card and turns player, click and like events into
 * navigation, network requests and analytics. bindItem does one of two things: it applies the
 * single partial update named by the first payload, or it does a full bind. A full bind resets the
 * player, fills the author row, counters and like state, wires every click target to onClick,
 * configures the player view and loads a blurred cover. Player callbacks report progress, store
 * watch history through ThreadUtils.postToDaemon, may scroll the list on, or open the detail
 * screen. Like toggles go through requestLike, whose callback compares the like button's tag, set
 * to the adapter position at bind, against the current position before touching the button. The
 * channelIndex values 1, 2 and 3 choose the list name sent with events.
 */
package com.fentedex.news.video.list

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fentedex.news.App
import com.fentedex.news.analytics.AnalyticsReporter
import com.fentedex.news.analytics.ReportEvent
import com.fentedex.news.data.CircleBaseResponse
import com.fentedex.news.data.FollowLabelData
import com.fentedex.news.data.HistoryDb
import com.fentedex.news.data.ListArticle
import com.fentedex.news.data.ListHistory
import com.fentedex.news.data.ListVideo
import com.fentedex.news.data.VideoSourceApp
import com.fentedex.news.detailmore.ReportActivity
import com.fentedex.news.follow.FollowManager
import com.fentedex.news.follow.homepage.VideoAuthorActivity
import com.fentedex.news.network.ApiFactory
import com.fentedex.news.network.ApiService
import com.fentedex.news.util.prefs.SharedPrefsProvider
import com.fentedex.news.util2.BitmapBlur
import com.fentedex.news.util2.ImageLoadUtils
import com.fentedex.news.util2.ShareUtils
import com.fentedex.news.util2.TextFormatter
import com.fentedex.news.util2.ThreadUtils
import com.fentedex.news.util2.TimeUtils2
import com.fentedex.news.video.contract.VideolistContract
import com.fentedex.news.video.ui.RelatedVideoActivity
import com.fentedex.news.video.ui.VideoDetailActivity
import com.fentedex.news.video.ui.VideoSourceKt.isVideoSource
import com.fentedex.news.vskit.fragment.VskitCommnetListDialogFragment
import com.fentedex.news.widget.CircleImageView
import com.fentedex.news.widget.FollowButton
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
 * Takes the hosting RecyclerView so player callbacks can scroll it, and serves as its own click,
 * playback-event and control listener; data, channelId and channelIndex come from the base holder.
 */
class VideoItemHolder(private val recyclerView: RecyclerView, channelIndex: Int?, activity: FragmentActivity, fragment: Fragment, itemView: View) : BaseVideoViewHolder<ListVideo>(channelIndex, activity, fragment, itemView), View.OnClickListener, BaseVideoView.PlaybackEventListener, BaseVideoView.ControlListener {

    /**
     * Author row container; the avatar, author group, name, time and follow views are looked up
     * inside it rather than in the whole card.
     */
    private var nameLabelView: View? = null
    private var authorAvatar: CircleImageView? = null
    private var authorContainer: LinearLayout? = null
    private var authorNameText: TextView? = null
    private var postTimeText: TextView? = null
    private var followButton: FollowButton? = null
    private var titleText: TextView? = null
    private var cardView: CardView? = null
    /**
     * Player view for the card; during the full bind its tag is set to the bound video id so the
     * asynchronous cover callback can tell whether the card was rebound meanwhile.
     */
    private var playView: BaseVideoView? = null
    private var sourceIcon: ImageView? = null
    private var downloadText: TextView? = null
    private var starTimesDownloadView: View? = null
    private var previewPlayIcon: AppCompatImageView? = null
    private var previewDurationText: TextView? = null
    private var likeContainer: FrameLayout? = null
    private var likeCountText: TextView? = null
    /**
     * Its tag holds the adapter position at bind time, which LikeRequestCallback compares before
     * it changes the liked state.
     */
    private var likeButton: LikeButton? = null
    private var commentContainer: LinearLayout? = null
    private var commentIcon: AppCompatImageView? = null
    private var commentCountText: TextView? = null
    private var shareContainer: LinearLayout? = null
    private var shareIcon: AppCompatImageView? = null
    private var shareText: TextView? = null
    private var notInterestIcon: AppCompatImageView? = null

    /**
     * Keeps the constructor's fragment, read by AppDownloadClickListener through the holder and
     * used as the result target when the detail screen is launched.
     */
    internal val fragment5: Fragment = fragment

    override fun onPlayStart() {
        // Reports playback start with the list name, then stores a history record; the insert is
        // handed to ThreadUtils.postToDaemon instead of running in the player callback.
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "start_play", getListSourceName())
        //add history
        ThreadUtils.postToDaemon(Runnable {
            // The record is keyed by the video id, stamped with the current wall-clock time in
            // milliseconds, and carries the ListVideo object itself with type 1.
            val dao = HistoryDb.getInstance(App.instance as Application).historyDao()
            val listHistory = ListHistory()
            listHistory.setType(1)
            listHistory.setHistoryId(data?.id)
            listHistory.setReadTime(System.currentTimeMillis())
            listHistory.video = data

            dao.insert(listHistory)
        })
    }

    override fun onPositionChanged(position: Long) {
        // Sends the reported position with an empty ratio field, unlike onProgressUpdate.
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "first_frame", getListSourceName(), position, "")
    }

    override fun onProgressUpdate(current: Long, total: Long) {
        // Ratio of played to total with two decimals, formatted with US symbols so the separator
        // is a dot whatever the device locale; for example current 1500 and total 6000 give 0.25,
        // sent as "0.25". The division is in floating point, so a zero total does not throw.
        val value = DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))
                .format((1.0f * current / total).toDouble())
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "video_progress", getListSourceName(), current, value)
    }

    override fun onSeek(position: Long) {
        // Reports the position, then decides whether to move the list on to another item.
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "video_fullplay", getListSourceName(), position, "1")
        val isWifi = NetworkUtils.isWifiConnected(App.instance as Context)
        // Moving on happens when the user allows auto-play off Wi-Fi (true when the preference is
        // unset) or when Wi-Fi is connected.
        var isAutoPlaying = SharedPrefsProvider.getMainPrefs().getBoolean("autoplay_non_wifi", true)
        if (isAutoPlaying || isWifi) {
            data?.publisher?.let {
                //只有不是startimes的作者才会自动播放下一个视频
                val videoSourceApp = isVideoSource(it)
                // Only a publisher that isVideoSource maps to no app triggers the scroll. From the
                // first item the list jumps two positions, from 0 to 2; from any other it moves
                // one, for example from 3 to 4.
                if (videoSourceApp == null) {
                    if (adapterPosition == 0) {
                        scrollRecyclerToPosition(recyclerView, adapterPosition + 2)
                    } else {
                        scrollRecyclerToPosition(recyclerView, adapterPosition + 1)
                    }
                }
            }
        }
    }

    override fun onCloseRequested() {
    }

    override fun onPlayEnd() {
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "show_wifi_hint", getListSourceName())
    }

    override fun onSizeChanged(width: Int, height: Int) {
    }

    override fun onBuffering() {
        // Sets the flag on the bound item itself, so later binds of this card see it too.
        data?.use_youtube_api = true
        AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "use_youtube_api", getListSourceName())
        // Shared-element transition from the player to the detail screen under the name "player";
        // the detail layout has to use the same transition name for the two views to be linked.
        // playView must already be bound, or the non-null assertion throws.
        val bundle = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, playView!!, "player")
                .toBundle()
        // Auto-play is switched off in the shared PlayerManager before the detail screen opens,
        // the same step taken before every related-video launch.
        PlayerManager.getInstance(App.instance as Application).disableAutoPlay()
        data?.let {
            VideoDetailActivity.startForResult(fragment5, it, bundle)
        }
    }

    /**
     * Looks up every child view once per holder, searching the author views only inside the name
     * row. The card starts with the player shown and the preview icon and duration hidden. The
     * like button gets its voted and unvoted drawables through AppCompatResources, so vector
     * resources also load on older platform versions.
     */
    override fun initItemView(itemView: View) {
        nameLabelView = itemView.findViewById(R.id.ll_name_label)
        authorAvatar = nameLabelView?.findViewById(R.id.iv_logo)
        authorContainer = nameLabelView?.findViewById(R.id.view_group_author)
        authorNameText = nameLabelView?.findViewById(R.id.tv_name)
        postTimeText = nameLabelView?.findViewById(R.id.tv_time)
        followButton = nameLabelView?.findViewById(R.id.fb_follow)
        titleText = itemView.findViewById(R.id.title)
        cardView = itemView.findViewById(R.id.card)
        playView = itemView.findViewById(R.id.playView)
        sourceIcon = itemView.findViewById(R.id.iv_video_source)
        downloadText = itemView.findViewById(R.id.tv_video_download_text)
        starTimesDownloadView = itemView.findViewById(R.id.star_times_download)
        previewPlayIcon = itemView.findViewById(R.id.preview_play)
        previewDurationText = itemView.findViewById(R.id.preview_duration)
        likeContainer = itemView.findViewById(R.id.like_container)
        likeCountText = itemView.findViewById(R.id.tv_like)
        likeButton = itemView.findViewById(R.id.btn_like)
        commentContainer = itemView.findViewById(R.id.comment_container)
        commentIcon = itemView.findViewById(R.id.iv_comment)
        commentCountText = itemView.findViewById(R.id.tv_comment)
        shareContainer = itemView.findViewById(R.id.share_container)
        shareIcon = itemView.findViewById(R.id.iv_share)
        shareText = itemView.findViewById(R.id.tv_share)
        notInterestIcon = itemView.findViewById(R.id.not_interest)
        playView?.visibility = View.VISIBLE
        previewPlayIcon?.visibility = View.GONE
        previewDurationText?.visibility = View.GONE
        likeButton?.setLikeDrawable(AppCompatResources.getDrawable(App.instance as Context, R.drawable.ic_news_like_voted))
        likeButton?.setUnlikeDrawable(AppCompatResources.getDrawable(App.instance as Context, R.drawable.ic_news_like_bluey_grey))
    }

    override fun onClick(view: View?) {
        // One handler serves every click target registered in bindItem and dispatches by view id;
        // the view itself is asserted non-null.
        when (view!!.id) {

            R.id.root -> {
                // Card taps do nothing for the item at position 0; any other card reports a
                // related click and opens the related-video screen with auto-play off.
                if (adapterPosition > 0) {
                    reportRelatedClick(data!!.id)
                    PlayerManager.getInstance(App.instance as Application).disableAutoPlay()
                    RelatedVideoActivity.launch(activity, data)
                }
            }

            R.id.comment_container -> {
                // At position 0 the comment area opens the comment dialog and pauses playback; the
                // third argument is true when the video has no comments. Anywhere else it acts
                // like a card tap.
                if (adapterPosition == 0) {
                    data?.let {
                        VskitCommnetListDialogFragment.newInstance(it.topicId, it.id, it.commentNum == 0L, "TAG_VIDEO").show(activity.supportFragmentManager, "")
                        PlayerManager.getInstance(App.instance as Application).pause()
                    }
                } else {
                    reportRelatedClick(data!!.id)
                    PlayerManager.getInstance(App.instance as Application).disableAutoPlay()
                    RelatedVideoActivity.launch(activity, data)
                }
            }

            R.id.share_container -> {
                // All four share targets report the same action code "22".
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "22", getListSourceName())
                // The share dialog takes an article, so the video becomes the single entry of a
                // new ListArticle that carries the video's id.
                val article = ListArticle()
                article.videos = ArrayList()
                article.videos.add(data)
                article.id = data?.id
                ShareUtils.showArticleShareDialog(activity.supportFragmentManager, article, ShareUtils.getVideoUrl(data!!))
            }
            R.id.share_whatsapp -> {
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "22", getListSourceName())
                // Direct share to a fixed app package; among the direct targets only
                // com.twitter.android also gets a cover image URL.
                ShareUtils.shareWithTarget(activity, "com.whatsapp", ShareUtils.getVideoUrl(data!!), null)
            }
            R.id.share_fb -> {
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "22", getListSourceName())
                ShareUtils.shareWithTarget(activity, "com.facebook.katana", ShareUtils.getVideoUrl(data!!), null)
            }
            R.id.share_twitter -> {
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "22", getListSourceName())
                ShareUtils.shareWithTarget(activity, "com.twitter.android", ShareUtils.getVideoUrl(data!!), ShareUtils.getVideoCoverUrl(data!!))
            }
            R.id.not_interest -> {
                ReportActivity.start(activity, data?.id, 1, channelId, false)
            }
            R.id.iv_logo, R.id.view_group_author -> {
                if (channelIndex == 2) {//AUTHOR INNER LIST，禁止跳转
                    return
                }
                // Index 1 and 3 report open_author with their list name; any other index except 2
                // opens the author page without sending an event.
                data?.let {
                    when (channelIndex) {
                        1 -> {//recommend video list
                            AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "open_author", "video_recommend_list")
                        }
                        3 -> {//video tab list
                            AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "open_author", "video_tab_list")
                        }
                    }
                    VideoAuthorActivity.startForResult(fragment, it, it.publisher?.authorId)
                }
            }
        }
    }


    override fun bindItem(position: Int, presenter: VideolistContract.Presenter, payloads: List<Any>) {
        // A non-empty payload list means a partial rebind: only the first payload is read, and a
        // name outside the five handled ones changes nothing.
        if (payloads.isNotEmpty()) {
            when (payloads[0]) {
                "play" -> {
                    data?.let {
                        // Starts playback through the shared PlayerManager in this card's player
                        // view; a missing URL is passed as an empty string.
                        PlayerManager.getInstance(App.instance as Application).playVideo(it.showStyle, it.videoUrl ?: "", playView)
                    }
                }
                "follow" -> {
                    data?.let {
                        updateFollowButton(it)
                    }
                }
                "share" -> {
                    data?.let {
                        // Counts of zero or below show the label string instead of a number, and
                        // positive counts go through TextFormatter.formatCount; the comment and
                        // like branches follow the same rule.
                        if (it.shareNum <= 0) {
                            shareText?.setText(R.string.share)
                        } else {
                            shareText?.text = TextFormatter.formatCount(it.shareNum)
                        }
                    }
                }
                "comment" -> {
                    data?.let {
                        if (it.commentNum <= 0) {
                            commentCountText?.setText(R.string.comment)
                        } else {
                            commentCountText?.text = TextFormatter.formatCount(it.commentNum)
                        }
                    }
                }
                "like" -> {
                    data?.let {
                        // Only "0" and "1" change the button; null or any other value keeps the
                        // current state, while the full bind below treats null as "0".
                        if (it.like != null) {
                            when (it.like) {
                                "0" -> {
                                    likeButton?.isLiked = false
                                }
                                "1" -> {
                                    likeButton?.isLiked = true
                                }
                            }
                        }
                        if (it.likeNum <= 0) {
                            likeCountText?.setText(R.string.like)
                        } else {
                            likeCountText?.text = TextFormatter.formatCount(it.likeNum)
                        }
                    }
                }
            }
        } else {
            // Full bind: the old cover, blurred background and player state are cleared first, so
            // a recycled card does not show the previous video.
            playView?.preview?.background = null
            playView?.preview?.setImageBitmap(null)
            playView?.resetPlayer()
            playView?.setPreviewVisible(0)
            data?.let {
                //viewed，传给后台
                val showStyle = "01"
                val articleId = it.id
                // Impression event with show style "01"; nothing is sent for a channel index
                // outside 1 to 3.
                when (channelIndex) {
                    1 -> {//recommend video list
                        AnalyticsReporter.reportNewsEvent(channelId, articleId, "1", showStyle, "video_recommend_list")
                    }
                    2 -> {//author video list
                        AnalyticsReporter.reportNewsEvent(channelId, articleId, "1", showStyle, "video_author_list")
                    }
                    3 -> {//video tab list
                        AnalyticsReporter.reportNewsEvent(channelId, articleId, "1", showStyle, "video_tab_list")
                    }
                }

                // The author row appears only when a publisher exists and the card is not at
                // position 0; the avatar falls back to the publisher logo when the author logo is
                // null or empty.
                if (it.publisher != null && position > 0) {
                    authorAvatar?.setIsVip(it.publisher.isVip)
                    var imageUrl = it.publisher.authorLogo
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = it.publisher.logo
                    }
                    ImageLoadUtils.loadImage(authorAvatar?.context, imageUrl, authorAvatar, R.drawable.ic_default, R.drawable.ic_default)
                    authorNameText?.text = it.publisher.name
                    nameLabelView?.visibility = View.VISIBLE
                } else {
                    nameLabelView?.visibility = View.GONE
                }
                // Runs on every full bind, even when the author row is hidden.
                updateFollowButton(it)
                postTimeText?.text = TimeUtils2.formatRelativeTime(it.postTime, false, true)
                titleText?.text = it.title
                if (it.commentNum <= 0) {
                    commentCountText?.setText(R.string.comment)
                } else {
                    commentCountText?.text = TextFormatter.formatCount(it.commentNum)
                }
                if (it.likeNum <= 0) {
                    likeCountText?.setText(R.string.like)
                } else {
                    likeCountText?.text = TextFormatter.formatCount(it.likeNum)
                }
                if (it.shareNum <= 0) {
                    shareText?.setText(R.string.share)
                } else {
                    shareText?.text = TextFormatter.formatCount(it.shareNum)
                }
                // A missing like status counts as not liked; any value other than "0" and "1"
                // leaves the button as the previous bind left it.
                val likeStatus = it.like ?: "0"
                when (likeStatus) {
                    "0" -> {
                        likeButton?.isLiked = false
                    }
                    "1" -> {
                        likeButton?.isLiked = true
                    }
                }

                // Listeners are registered again on each full bind; all of them point at this
                // holder, and onClick reads whatever data is bound when the tap happens.
                itemView.findViewById<View>(R.id.share_fb)?.setOnClickListener(this)
                itemView.findViewById<View>(R.id.share_whatsapp)?.setOnClickListener(this)
                itemView.findViewById<View>(R.id.share_twitter)?.setOnClickListener(this)
                itemView.setOnClickListener(this)
                authorAvatar?.setOnClickListener(this)
                authorContainer?.setOnClickListener(this)
                commentContainer?.setOnClickListener(this)
                shareContainer?.setOnClickListener(this)
                notInterestIcon?.setOnClickListener(this)

                // Records the position this bind belongs to. Only liking sends an analytics event,
                // while both directions call requestLike.
                likeButton?.tag = adapterPosition
                likeButton?.setOnLikeListener(object : OnLikeListener {
                    override fun liked(likeButton: LikeButton) {
                        reportLikeAction(this@VideoItemHolder)
                        requestLike(this@VideoItemHolder, true)
                    }

                    override fun unLiked(likeButton: LikeButton) {
                        requestLike(this@VideoItemHolder, false)
                    }
                })

                playView?.let {
                    // A publisher that maps to a source app shows a download banner with that
                    // app's cached logo and name. Otherwise the banner is hidden and its listener
                    // cleared, so a recycled card keeps no old target.
                    val videoSourceApp = data?.publisher?.let { isVideoSource(it) }
                    if (videoSourceApp != null) {
                        ImageLoadUtils.loadImageCacheOnly(sourceIcon?.context, videoSourceApp.logoUrl, sourceIcon)
                        downloadText?.text = downloadText?.context?.getString(R.string.download_startimes_app_for_related_videos, videoSourceApp.appName)
                        starTimesDownloadView?.setOnClickListener(AppDownloadClickListener(videoSourceApp, data!!, this@VideoItemHolder, position))
                        starTimesDownloadView?.visibility = View.VISIBLE
                    } else {
                        starTimesDownloadView?.setOnClickListener(null)
                        starTimesDownloadView?.visibility = View.GONE
                    }
                    // Player setup: the source-app flag, control and playback listeners pointing
                    // back at this holder, the URL with an empty fallback, the host activity and
                    // the preview duration.
                    it.setStarTimes(videoSourceApp != null)
                    it.setListener(this)
                    it.setEventListener(this)
                    it.setVideoInfo(data?.videoUrl.orEmpty(), data?.showStyle)
                    it.setActivity(activity)
                    it.setPreviewDuration(data?.duration!!)
                }

                // Cover loading: Glide fills the preview with the first cover URL, shows
                // bg_video_load while loading and on error, and caches the decoded resource on
                // disk.
                RequestOptions()
                        .placeholder(R.drawable.bg_video_load)
                        .error(R.drawable.bg_video_load)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .also { requestOption ->
                            playView!!.tag = data?.id
                            // The player's tag was just set to the video id; the listener checks
                            // it again because the card may be rebound to another video before the
                            // image arrives.
                            data?.let {
                                Glide.with(playView!!.preview!!.context)
                                        .load(it.coverUrls[0])
                                        .apply(requestOption)
                                        .listener(object : RequestListener<Drawable> {
                                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                                // Returning false lets Glide show the error drawable
                                                // itself.
                                                return false
                                            }
                                            override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                                // Makes a blurred copy for the background; its false
                                                // result leaves Glide to put the sharp image into
                                                // the preview as usual.
                                                return setBlurredBackground(resource)
                                            }

                                            private fun setBlurredBackground(drawable: Drawable?): Boolean {
                                                drawable?.let { drawable ->
                                                    val bitmap = ImageLoadUtils.drawableToBitmap(drawable)
                                                    try {
                                                        val blur = BitmapBlur.blurBitmap(bitmap)
                                                        // The blur is applied only if the card still holds
                                                        // the same video id; an
                                                        // ArrayIndexOutOfBoundsException from the blur is
                                                        // swallowed and leaves the background empty.
                                                        if (playView!!.tag!! == data?.id) {
                                                            playView?.preview?.background = BitmapDrawable(blur)
                                                        }
                                                    } catch (e: ArrayIndexOutOfBoundsException) {
                                                    }
                                                }
                                                return false
                                            }
                                        }).into(playView!!.preview)
                            }
                        }
            }
        }
    }

    /**
     * Related-item click event with action code "10", tagged with the list name; nothing is sent
     * for any other channel index.
     */
    private fun reportRelatedClick(articleId: String) {
        when (channelIndex) {
            1 -> {//recommend video list
                AnalyticsReporter.reportNewsEvent(channelId, articleId, "1", "10", "video_recommend_list")
            }
            2 -> {//author video list
                AnalyticsReporter.reportNewsEvent(channelId, articleId, "1", "10", "video_author_list")
            }
            3 -> {//video tab list
                AnalyticsReporter.reportNewsEvent(channelId, articleId, "1", "10", "video_tab_list")
            }
        }
    }

    /**
     * Replay, retry and preview-click events follow one pattern: they name the list for indexes 1
     * to 3 and send nothing otherwise.
     */
    override fun onReplay() {
        when (channelIndex) {
            1 -> {//recommend video list
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_replay", "video_recommend_list")
            }
            2 -> {//author video list
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_replay", "video_author_list")
            }
            3 -> {//video tab list
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_replay", "video_tab_list")
            }
        }
    }

    override fun onRetryClick() {
        when (channelIndex) {
            1 -> {//recommend video list
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "continue_play", "video_recommend_list")
            }
            2 -> {//author video list
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "continue_play", "video_author_list")
            }
            3 -> {//video tab list
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "continue_play", "video_tab_list")
            }
        }
    }

    override fun onPreviewClick() {
        // Brings the tapped card to the top of the list before reporting the click.
        scrollRecyclerToPosition(recyclerView, adapterPosition)
        when (channelIndex) {
            1 -> {//recommend video list
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_play", "video_recommend_list")
            }
            2 -> {//author video list
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_play", "video_author_list")
            }
            3 -> {//video tab list
                AnalyticsReporter.reportNewsEvent(channelId, data?.id, "1", "click_play", "video_tab_list")
            }
        }
    }

    /**
     * Falls back to the video tab name when channelIndex is null or outside 1 to 3, so every event
     * built with this helper carries a list name.
     */
    private fun getListSourceName(): String {
        when (channelIndex) {
            1 -> {//recommend video list
                return "video_recommend_list"
            }
            2 -> {//author video list
                return "video_author_list"
            }
            3 -> {//video tab list
                return "video_tab_list"
            }
        }
        return "video_tab_list"
    }

    /**
     * With no publisher, the follow button stays as the last bind left it. A followable author
     * shows the button: once followed, a tap opens the author page; until then, taps go to
     * FollowClickHandler.
     */
    private fun updateFollowButton(video: ListVideo) {
        if (video.publisher == null) {
            return
        }
        if (video.publisher.canFollow) {
            followButton?.visibility = View.VISIBLE
            if (video.publisher.isFollow) {
                followButton?.setFollowed(true)
                followButton?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        video.publisher?.let { author ->
                            VideoAuthorActivity.start(activity, author.authorId)
                        }
                    }
                })
            } else {
                followButton?.setFollowed(false)
                followButton?.setFollowListener(FollowClickHandler(video))
            }
        } else {
            followButton!!.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Gives code outside the holder access to the private player view.
         */
        fun getPlayView(holder: VideoItemHolder) = holder.playView

        // Scrolls so that the item at the given adapter position comes to the top of the list
        private fun scrollRecyclerToPosition(recyclerView: RecyclerView, position: Int) {
            // Works from the layout positions of the first and last attached children. A target
            // above them scrolls the list to it, a target among them scrolls by its child's top
            // offset, and a target below the last attached child does nothing. Example: children
            // at positions 4 to 7 and target 6 give movePosition 2, so the list scrolls by the
            // third child's top.
            val firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
            val lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
            if (position < firstItem) {
                recyclerView.smoothScrollToPosition(position)
            } else if (position <= lastItem) {
                val movePosition = position - firstItem
                if (movePosition >= 0 && movePosition < recyclerView.childCount) {
                    val top = recyclerView.getChildAt(movePosition).top
                    recyclerView.smoothScrollBy(0, top)
                }
            }
        }

        /**
         * Like analytics are sent only for the three known channel indexes.
         */
        fun reportLikeAction(holder: VideoItemHolder) {
            when (holder.channelIndex) {
                1 -> {//recommend video list
                    AnalyticsReporter.reportNewsEvent(holder.channelId, holder.data?.id, "1", "action_like", "video_recommend_list")
                }
                2 -> {//author video list
                    AnalyticsReporter.reportNewsEvent(holder.channelId, holder.data?.id, "1", "action_like", "video_author_list")
                }
                3 -> {//video tab list
                    AnalyticsReporter.reportNewsEvent(holder.channelId, holder.data?.id, "1", "action_like", "video_tab_list")
                }
            }
        }

        fun requestLike(holder: VideoItemHolder, like: Boolean) {
            // Sends the new state as "1" or "0" for the video's topic id with null as the second
            // argument, and LikeRequestCallback handles the reply asynchronously. Nothing is sent
            // when no video is bound.
            holder.data?.let {
                val apiService = ApiFactory.createService(ApiService::class.java)
                apiService.circleLike(it.topicId, null, if (like) "1" else "0")
                        .enqueue(LikeRequestCallback(it, holder, like))
            }
        }

        fun getLikeButton(holder: VideoItemHolder) = holder.likeButton

        /**
         * Confirms or reverts a like toggle. A successful response with result code 100 counts as
         * accepted. If the card still sits at the position stored in the button's tag, the button
         * takes the requested state and a local "action_like_status" broadcast carries that state
         * and the article id. Any other response reverts the button without the position check,
         * and a network failure reverts it only when the position still matches.
         */
        class LikeRequestCallback(val video: ListVideo, val holder: VideoItemHolder, val isLike: Boolean) : Callback<CircleBaseResponse<*>> {
            override fun onResponse(call: Call<CircleBaseResponse<*>>, response: Response<CircleBaseResponse<*>>) {
                if (response.isSuccessful && response.body() != null && response.body()!!.result == 100) {
                    if (getLikeButton(holder)?.tag as Int != holder.adapterPosition) {
                        return
                    }
                    getLikeButton(holder)?.isLiked = isLike

                    val intent = Intent()
                    intent.action = "action_like_status"
                    intent.putExtra("key_like_status", isLike)
                    intent.putExtra("key_article_id", video.id)
                    LocalBroadcastManager.getInstance(App.instance as Context)
                            .sendBroadcast(intent)

                    return
                }
                getLikeButton(holder)?.isLiked = !isLike
            }

            override fun onFailure(call: Call<CircleBaseResponse<*>>, t: Throwable) {
                if (getLikeButton(holder)?.tag as Int != holder.adapterPosition) {
                    return
                }
                getLikeButton(holder)?.isLiked = !isLike
            }
        }
    }

    /**
     * Builds a FollowLabelData from the publisher, using its name as both name and display name,
     * and asks FollowManager to toggle the follow with no callback. It then reports a follow event
     * whose referrer is the recommend list name for every channel.
     */
    private class FollowClickHandler constructor(private val video: ListVideo) : FollowButton.OnFollowClickListener {

        override fun onFollowClick(followButton: FollowButton) {
            val data = FollowLabelData()
            data.id = video.publisher.authorId
            data.name = video.publisher.name
            data.displayName = video.publisher.name
            data.logo = video.publisher.authorLogo
            data.followType = video.publisher.type
            FollowManager.getInstance().toggleFollow(data, null)
            AnalyticsReporter.reportEvent(ReportEvent.ReportEventBuilder()
                    .setItemId(data.id)
                    .setSourceType("1")
                    .setAction("follow")
                    .setReferrer("video_recommend_list")
                    .build())
        }

    }

    /**
     * Opens the source app's download URL with an ACTION_VIEW intent from the holder's fragment;
     * when no activity can handle it, the exception is caught and the tap does nothing.
     */
    private class AppDownloadClickListener constructor(val app: VideoSourceApp, val video: ListVideo, val holder: VideoItemHolder, val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            val uri = Uri.parse(app.downloadUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                holder.fragment5.startActivity(intent)
            } catch (error: ActivityNotFoundException) {
            }
        }
    }
}
