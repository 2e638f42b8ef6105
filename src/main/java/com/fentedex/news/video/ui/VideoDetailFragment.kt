/*
 * Shows one video's detail screen as a RecyclerView whose rows are built in stages. onCreate reads
 * the video id and two flags from the arguments, and onViewCreated starts the detail and
 * related-video loads. A shared callback then builds row 0 (video info) and row 1 (share and
 * likes), inserts related rows or a status row at position 2, and starts the like-count refresh
 * and the comment load. Comment results go through CommentLoadCallback, which writes back into
 * adapterData, shareModel and commentClick. Bus events and local like broadcasts trigger further
 * comment reloads or like updates, and onDetach tears these down.
 */
package com.fentedex.news.video.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fentedex.news.App
import com.fentedex.news.AppResources
import com.fentedex.news.analytics.AnalyticsReporter
import com.fentedex.news.base2.CommentHolder
import com.fentedex.news.base2.TextHolder
import com.fentedex.news.data.BaseResponse
import com.fentedex.news.data.ListVideo
import com.fentedex.news.data.TopicInfo
import com.fentedex.news.detail.LoadCallback
import com.fentedex.news.detail.VideoDetailAdapter
import com.fentedex.news.detail.VideoDetailLoader
import com.fentedex.news.detail.model.AdapterItem
import com.fentedex.news.detail.model.OtherModel
import com.fentedex.news.detail.model.ShareModel
import com.fentedex.news.detail.model.VideoInfoModel
import com.fentedex.news.network.ApiFactory
import com.fentedex.news.network.ApiService
import com.fentedex.news.util2.FragmentUtils
import com.fentedex.news.util2.NetworkUtils
import com.fentedex.news.util2.RxBus
import com.fentedex.news.widget.loadstate.callback.ErrorCallback
import com.fentedex.news.vskit.state.NoConnectivityCallback
import com.fentedex.news.vskit.state.NoDataCallback
import com.fentedex.news.widget.CommentBottomView
import com.fentedex.news.widget.loadstate.callback.LoadCallback as StateCallback
import com.fentedex.news.widget.loadstate.core.LoadService
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder
import com.fentedex.news.widget.loadstate.callback.LoadingCallback
import com.netease.mam.agent.android.background.ApplicationStateMonitor
import com.netease.mam.agent.android.instrumentation.Instrumented
import com.netease.mam.agent.android.tracing.TraceMachine
import com.transsnet.news.more.common.R
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Instrumented
class VideoDetailFragment : Fragment() {

    /**
     * Set in onCreate from the VIDEO argument and used by every request.
     */
    private lateinit var videoId: String
    /**
     * Assigned only after a successful detail load. Comment events, like broadcasts and
     * loadCommentData read it and throw if they run before that.
     */
    private lateinit var video : ListVideo
    /**
     * Used by both scroll methods and refreshed whenever an adapter is attached.
     */
    private var layoutManager: LinearLayoutManager? = null

    var videoDetailAdapter: VideoDetailAdapter? = null
    private var loadService: LoadService<*>? = null
    /**
     * Passed to every adapter this fragment creates. CommentLoadCallback removes rows from it
     * directly, and both scroll methods count positions in it.
     */
    val adapterData = ArrayList<AdapterItem<*>>()
    /**
     * Model behind row 1. It is created in initVideoData and updated by comment loads, the
     * topic-info request and like broadcasts.
     */
    var shareModel: ShareModel? = null
    var listener: VideoDetailListener? = null
    /**
     * Starts from the COMMENT argument. CommentLoadCallback scrolls to the first comment once and
     * then clears it.
     */
    var commentClick = false

    /**
     * Used once when the detail first loads, then cleared so a reload does not reopen the input.
     */
    private var openCommentInput = false

    private var mLikeReceiver: BroadcastReceiver? = null

    private var timeStart = -1L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        TraceMachine.enterMethod(this.javaClass.name, "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", null)
        val root = inflater.inflate(R.layout.activity_video_detail_fragment, container, false)

        // 初始化loadCallback
        loadService = LoadServiceBuilder.Builder()
                .addCallback(LoadingCallback())
                .addCallback(NoDataCallback())
                .addCallback(ErrorCallback())
                .addCallback(NoConnectivityCallback())
                .setDefaultCallback(LoadingCallback::class.java)
                .build()
                .register(root, object : StateCallback.OnReloadListener {
                    override fun onReload(v: View?) {
                        // A retry from an error or no-network view shows the loading state again
                        // and repeats both the detail load and the related-video load.
                        loadService?.showCallback(LoadingCallback::class.java)
                        loadVideoData()
                    }
                })
        // The load service wraps the inflated layout, so its root is returned as the fragment's
        // view. The loading state shows by default until a result arrives.
        val loadRoot = loadService!!.rootView

        TraceMachine.exitMethod()
        return loadRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout manager is taken here so scrolling can work even before initVideoData
        // attaches an adapter.
        val recyclerView = getView()!!.findViewById<RecyclerView>(AppResources.ResourceIds.recyclerView)
        recyclerView?.let {
           layoutManager = it.layoutManager as LinearLayoutManager
        }
        loadVideoData()
        timeStart = System.currentTimeMillis()

        // Each TextHolder event counts as a new comment: it is reported and the comments are
        // reloaded.
        val disposableComment = RxBus.getDefault().toObservable(TextHolder::class.java).subscribe({
            // analytics统计评论事件
            AnalyticsReporter.reportNewsEvent(video.id, "1", "action_comment", "video_detail")
            loadCommentData()

        }, {

        })
        // A CommentHolder event only reloads the comments.
        val disposableLoadComment = RxBus.getDefault().toObservable(CommentHolder::class.java).subscribe({
            loadCommentData()
        })
        // Both subscriptions are disposed together in onDetach.
        compositeDisposable.addAll(disposableComment, disposableLoadComment)

        // 注册广播
        registerLikeBroadcastReceiver()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        TraceMachine.enterMethod(this.javaClass.name, "onCreate#(Landroid/os/Bundle;)V", null)
        super.onCreate(savedInstanceState)
        // VIDEO must be present in the arguments; the !! throws without it, and newInstance always
        // sets it.
        videoId = arguments!!.getString(VIDEO)!!
        commentClick = arguments!!.getBoolean(COMMENT, false)
        openCommentInput = arguments!!.getBoolean(OPEN_COMMENT_INPUT, false)
        TraceMachine.exitMethod()
    }

    // Row type 7 with code -3 is the footer shown when there are no comments
    internal fun scrollToAllComment() {
        // Finds the index of the first type 5 row or the no-comments footer, passing over type 4
        // rows. For rows of types 0, 1, 2, 4, 5 the result is 4. If neither row exists, the index
        // equals adapterData.size.
        var adapterIndex = 0
        for (adapterItem in adapterData) {
            if (adapterItem.type == 5) {
                break
            }
            if (adapterItem.type == 7) {
                val otherModel = adapterItem.data as OtherModel
                if (otherModel.code == -3) {
                    break
                }
            }
            adapterIndex++
        }
        // Offset 0 places the found row at the top of the list.
        layoutManager!!.scrollToPositionWithOffset(adapterIndex, 0)
    }

    fun scrollToFirstComment() {
        // Stops at the first type 4 or 5 row or the footer, so rows of types 0, 1, 2, 4, 5 give 3.
        // The safe call does nothing when no layout manager exists.
        var adapterIndex = 0
        for (adapterItem in adapterData) {
            if (adapterItem.type == 5 || adapterItem.type == 4) {
                break
            }
            if (adapterItem.type == 7) {
                val otherModel = adapterItem.data as OtherModel
                if (otherModel.code == -3) {
                    break
                }
            }
            adapterIndex++
        }
        layoutManager?.scrollToPositionWithOffset(adapterIndex, 0)
    }

    private fun refreshBottomData() {
        // Fetches topic info only to refresh the like count shown in row 1. Failures are ignored.
        val service = ApiFactory.createService(ApiService::class.java)
        service.getTopicInfo(1, videoId)
                .enqueue(object : Callback<BaseResponse<TopicInfo?>?> {
                    override fun onResponse(call: Call<BaseResponse<TopicInfo?>?>, response: Response<BaseResponse<TopicInfo?>?>) {
                        // Only a successful response with a body and bizCode 10000 is used;
                        // anything else leaves the count unchanged.
                        if (response.isSuccessful && response.body() != null && response.body()!!.bizCode == 10000) {
                            val topicInfo = response.body()!!.data
                            if (topicInfo != null) {
                                // The response may arrive before the adapter and shareModel exist,
                                // so both must be set for the update to happen.
                                if (shareModel != null && videoDetailAdapter != null) {
                                    val topic = shareModel
                                    topic!!.likeCount = topicInfo.likeNum
                                    // row 1 is the share row
                                    (videoDetailAdapter as VideoDetailAdapter?)?.notifyItemChanged(1)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse<TopicInfo?>?>, t: Throwable) {}
                })
    }

    private fun loadVideoData() {
        // A single callback object serves both the detail request and the related-videos request.
        val loader = VideoDetailLoader.getInstance()
        val loadCallback: LoadCallback<ListVideo, MutableList<AdapterItem<*>>> = object : LoadCallback<ListVideo, MutableList<AdapterItem<*>>> {
            override fun onFailure() {

            }

            // This is the only method of the callback with a body, so every result is handled
            // here.
            override fun onLoadedWithErrors(video: ListVideo?, items: MutableList<AdapterItem<*>>?,
                                            errors: MutableList<Int>?) {
                val video1 = video as ListVideo?
                val items1 = items as List<AdapterItem<*>>?
                if (FragmentUtils.isFragmentAlive(this@VideoDetailFragment)) {
                    // No network is checked before a missing video. Either case shows a state view
                    // and returns without building the list.
                    if (!NetworkUtils.isNetworkConnected(App.instance)) {
                        loadService!!.showCallback(NoConnectivityCallback::class.java)
                        return
                    } else if (video1 == null) {
                        loadService!!.showCallback(ErrorCallback::class.java)
                        return
                    }
                    loadService!!.showSuccess()

                    this@VideoDetailFragment.video = video1
                    listener?.onVideoLoading()
                    listener?.onVideoBound(this@VideoDetailFragment.video)
                    // The comment input opens only when the host is a VideoDetailActivity, but the
                    // flag is cleared in either case.
                    if (openCommentInput) {
                        if(activity is VideoDetailActivity) {
                            val commentBottomView = (activity as VideoDetailActivity).findViewById<View>(AppResources.ResourceIds.comment_bottom) as CommentBottomView?
                            commentBottomView?.showCommentInput()
                        }
                        openCommentInput = false
                    }
                    // Builds rows 0 and 1 before anything is inserted at position 2 below.
                    initVideoData(video1)
                    var isError = false
                    if (errors != null) {
                        // Each -7 or -8 code inserts its own status row at position 2, so with two
                        // such codes the later row ends up above the earlier one. Any such code
                        // also skips the related rows.
                        for (error in errors as List<Number>) {
                            val code = error.toInt()
                            if (code == -7 || code == -8) {
                                isError = true
                                val adapterItem: AdapterItem<OtherModel> = AdapterItem()
                                adapterItem.type = 7
                                val otherModel = OtherModel()
                                adapterItem.setData(otherModel)
                                otherModel.code = code
                                videoDetailAdapter?.addItem(2, adapterItem)
                                videoDetailAdapter?.notifyItemInserted(2)
                            }
                        }
                    }
                    if (!isError) {
                        initRelateData(items1)
                    }
                    // Clears the related results on the shared loader once they are used, just as
                    // CommentLoadCallback calls resetComments.
                    loader.resetRelated()
                    refreshBottomData()
                    // Comments load only after video has been assigned above, because
                    // loadCommentData reads its topicId.
                    loadCommentData()
                }
            }

            override fun onLoaded(detail: ListVideo?, related: MutableList<AdapterItem<*>>?) {

            }
        }
        loader.loadVideoDetail(videoId, loadCallback)
        loader.loadRelatedVideos(videoId, loadCallback)
    }

    private fun initVideoData(video: ListVideo?) {
        // Every successful detail load creates a new adapter over the same adapterData list.
        videoDetailAdapter = VideoDetailAdapter(activity, adapterData, video)
        val recyclerView = getView()!!.findViewById<RecyclerView>(AppResources.ResourceIds.recyclerView)
        recyclerView?.let {
            it.adapter = videoDetailAdapter
            // With no item animator, the notifyItemChanged(1) calls on like updates redraw the row
            // without a change animation.
            it.itemAnimator = null
            layoutManager = it.layoutManager as LinearLayoutManager
        }

        // The adapter gets the topic id only when the video has a URL.
        if (video?.videoUrl != null) {
            videoDetailAdapter?.setTopicId(video.topicId)
        }

        // Row 0 is the video info and row 1 the share row; other code refreshes that row with
        // notifyItemChanged(1).
        val items = ArrayList<AdapterItem<*>>(2)
        val itemVideo: AdapterItem<VideoInfoModel> = AdapterItem()
        itemVideo.type = 0
        val infoModel = VideoInfoModel()
        if (video != null) {
            infoModel.title = video.title
            if (video.publisher != null) {
                infoModel.isVip = video.publisher.isVip
                infoModel.logo = video.publisher.logo
                infoModel.name = video.publisher.name
                infoModel.authorId = video.publisher.authorId
            }
            infoModel.postTime = video.postTime
        } else {
            infoModel.title = ""
            infoModel.name = ""
            infoModel.postTime = 0
        }
        itemVideo.setData(infoModel)

        val itemShare: AdapterItem<ShareModel> = AdapterItem()
        itemShare.type = 1
        // A new ShareModel replaces any earlier one. The callbacks and the receiver reach it only
        // through this field, so they always see the latest one.
        shareModel = ShareModel()
        shareModel!!.video = video
        itemShare.setData(shareModel)
        items.add(itemVideo)
        items.add(itemShare)

        // Inserted at position 0, so these rows come before anything already in the list.
        videoDetailAdapter?.addItems(0, items)
    }

    private fun initRelateData(items: List<AdapterItem<*>>?) {
        // Related rows start at position 2, right after the info and share rows. A null or empty
        // list gets a type 7 row with code -1 there instead.
        if (items != null && items.size > 0) {
            videoDetailAdapter?.addItems(2, items)
            videoDetailAdapter?.notifyItemRangeInserted(2, items.size)
        } else {
            val adapterItem: AdapterItem<OtherModel> = AdapterItem()
            adapterItem.type = 7
            val otherModel = OtherModel()
            adapterItem.setData(otherModel)
            otherModel.code = -1
            videoDetailAdapter?.addItem(2, adapterItem)
            videoDetailAdapter?.notifyItemInserted(2)
        }
    }

    /**
     * Sent only while the fragment is attached to an activity; the broadcast carries the count and
     * this video's id.
     */
    internal fun updateListComment(commentCount: Int) {
        val intent = Intent()
        intent.action = "action_comment_numbers"
        intent.putExtra("key_comment_numbers", commentCount)
        intent.putExtra("key_article_id", videoId)
        activity?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
    }

    private fun loadCommentData() {
        val loader = VideoDetailLoader.getInstance()
        val commentCallback = CommentLoadCallback(this, loader)
        // Nothing is requested when the video has no topic id. Both requests share one
        // CommentLoadCallback instance.
        video.topicId?.let {
            loader.loadHotComments(it, commentCallback)
            loader.loadAllComments(it, commentCallback)
        }
    }

    private fun registerLikeBroadcastReceiver() {
        // The receiver object is created once and reused, but it is registered again on every
        // call.
        if (mLikeReceiver == null) {
            mLikeReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == null) return
                    when (intent.action) {
                        "action_favorite_list" -> {
                            listener?.onFavoriteListChanged()
                        }
                        "action_like_status" -> {
                            shareModel?.let { topic ->
                                val isLiked = intent.getBooleanExtra("key_like_status", false)
                                // Only a real change is applied, so a repeated broadcast with the
                                // same status does nothing.
                                if (topic.isLiked != isLiked) {
                                    // An unlike is applied only while the count is positive, so
                                    // the count never drops below 0. For example, if the item is
                                    // liked with a count of 0 and an unlike arrives, nothing
                                    // changes and isLiked stays true.
                                    if (isLiked || topic.likeCount > 0) {
                                        if (isLiked) {
                                            // analytics统计点赞事件
                                            AnalyticsReporter.reportNewsEvent(video.id, "1", "action_like", "video_detail")
                                            // The share model and the bound video move together:
                                            // both counts change by one, and video.like becomes
                                            // the string "1" or "0".
                                            topic.likeCount += 1
                                            video.like = "1"
                                            video.likeNum += 1
                                        } else {
                                            topic.likeCount += -1
                                            video.like = "0"
                                            video.likeNum += -1
                                        }
                                        topic.isLiked = isLiked
                                        videoDetailAdapter?.notifyItemChanged(1)
                                        // The extra defaults to true, so the listener is told only
                                        // when the broadcast says explicitly that it did not come
                                        // from the bottom view.
                                        if (!intent.getBooleanExtra("key_is_from_bottom", true)) {
                                            listener?.onLikeChanged(topic.isLiked)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("action_favorite_list")
        filter.addAction("action_like_status")
        val lbm = LocalBroadcastManager.getInstance(App.instance)
        // Registered through the application-context manager, while onDetach unregisters through
        // the fragment's context.
        lbm.registerReceiver(mLikeReceiver!!, filter)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement VideoDetailListener; any other context throws here.
        if (context is VideoDetailListener) {
            listener = (context as VideoDetailListener)
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        // Disposes the bus subscriptions that onViewCreated added.
        RxBus.disposeComposite(compositeDisposable)
        videoDetailAdapter?.release()
        val context : Context? = getContext()
        if(context != null){
            if (mLikeReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(mLikeReceiver!!)
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // Reports start and stop to the application state monitor.
        ApplicationStateMonitor.getInstance().activityStarted(javaClass.name, "onStart#()V", null, this)
    }

    override fun onStop() {
        super.onStop()
        ApplicationStateMonitor.getInstance().activityStopped(javaClass.name, "onStop#()V", null, this)
    }

    companion object {
        const val VIDEO = "VIDEO"
        const val COMMENT = "COMMENT"
        const val OPEN_COMMENT_INPUT = "OPEN_COMMENT_INPUT"

        @JvmStatic
        fun newInstance(videoId: String, commentClick: Boolean, openCommentInput: Boolean): VideoDetailFragment {
            val fragment = VideoDetailFragment()
            val args = Bundle()
            args.putString(VIDEO, videoId)
            args.putBoolean(COMMENT, commentClick)
            args.putBoolean(OPEN_COMMENT_INPUT, openCommentInput)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created with the instance, before onViewCreated adds subscriptions to it.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * Callbacks to the host activity. onVideoLoading and onVideoBound fire on detail load, and
     * onLikeChanged and onCommentCountChanged fire from comment loads and like broadcasts.
     * onFavoriteListChanged fires from the favorite broadcast.
     */
    interface VideoDetailListener {
        fun onVideoBound(video: ListVideo)
        fun onLikeChanged(isLike: Boolean)
        fun onCommentCountChanged(commentCount: Int)
        fun onFavoriteListChanged()
        fun onVideoLoading()
    }


}
