/*
 * Takes the result of a comment load and rebuilds the comment section at the end of the fragment's
 * list. If the fragment is alive, it first copies the loader's like state and comment count to the
 * share row, the listener and a local broadcast. It then either replaces the old comment rows with
 * hot comments followed by the regular page, or appends a no-comments footer. A load failure
 * appends a type 7 row with code -4 instead. Each path that changes the list ends with
 * loader.resetComments(), which clears the shared loader before the next request.
 */
package com.fentedex.news.video.ui

import android.support.v7.widget.RecyclerView
import com.fentedex.news.AppResources
import com.fentedex.news.detail.LoadCallback
import com.fentedex.news.detail.VideoDetailLoader
import com.fentedex.news.detail.model.AdapterItem
import com.fentedex.news.detail.model.CommentModel
import com.fentedex.news.detail.model.LoadMoreModel
import com.fentedex.news.detail.model.OtherModel
import com.fentedex.news.util2.FragmentUtils

/**
 * Keeps the fragment and works directly on its adapterData, adapter and flags. ScrollRunnable
 * reaches the fragment through this instance.
 */
class CommentLoadCallback(val fragment: VideoDetailFragment, private val loader: VideoDetailLoader) : LoadCallback<MutableList<AdapterItem<*>>, MutableList<AdapterItem<*>>> {
    override fun onLoaded(top: MutableList<AdapterItem<*>>?, all: MutableList<AdapterItem<*>>?) {
        // Both lists must be non-null because these casts throw on null. top is used as the hot
        // comments and all as the regular page.
        val hotAdapterItems: List<AdapterItem<*>> = top as List<AdapterItem<*>>
        val adapterItems: List<AdapterItem<*>> = all as List<AdapterItem<*>>

        // When the fragment is no longer alive, the whole result is skipped, so a late response
        // touches no views and leaves the loader as it is.
        if (FragmentUtils.isFragmentAlive(fragment)) {
            // initVideoData creates shareModel, and it runs before loadVideoData first calls
            // loadCommentData, so the field is expected to be set here.
            fragment.shareModel!!.isLiked = loader.isLiked
            fragment.shareModel!!.likeCount = loader.likeCount

            // row 1 is the share row
            fragment.videoDetailAdapter?.notifyItemChanged(1)
            fragment.listener?.apply {
                this.onLikeChanged(fragment.shareModel?.isLiked ?: false)
                this.onCommentCountChanged(loader.commentCount)
            }
            // Sends the count as a local broadcast tagged with this video's id.
            fragment.updateListComment(loader.commentCount)

            // Only the regular list decides whether comments exist. A non-empty hot list with an
            // empty regular list still takes the no-comments branch.
            val hasComment = hotAdapterItems.size >= 0 && adapterItems.size > 0
            if (hasComment) {
                // The order is hot comments, then the regular page, then at most one load-more
                // row.
                val finalItems: ArrayList<AdapterItem<*>> = ArrayList(hotAdapterItems)
                finalItems.addAll(adapterItems)
                // A page of 20 or more counts as full, so more may exist. With 20 items, a
                // load-more row is added whose lastCommentId is the 20th comment's id; with 19
                // items, none is added.
                if (adapterItems.size >= 20) {
                    val adapterItem: AdapterItem<LoadMoreModel> = AdapterItem()
                    val loadMoreModel = LoadMoreModel()
                    adapterItem.type = 6
                    adapterItem.setData(loadMoreModel)
                    loadMoreModel.isHasMore = true
                    // The last regular item must hold a CommentModel, or this cast throws.
                    loadMoreModel.lastCommentId = (adapterItems[adapterItems.size - 1].data as CommentModel).comment.commentId
                    finalItems.add(adapterItem)
                }
                var shouldScroll = false

                // drop the previous comment section rows before appending the new ones
                val needDeletes: MutableList<AdapterItem<*>> = ArrayList()
                // Rows of type 4, 5 and 6 are collected first and removed afterwards, so the list
                // is never changed while it is being walked.
                for (i in 0 until fragment.adapterData.size) {
                    val adapterItem: AdapterItem<*> = fragment.adapterData[i]
                    if (adapterItem.type == 4 || adapterItem.type == 5 || adapterItem.type == 6) {
                        needDeletes.add(adapterItem)
                    }
                }
                if (needDeletes.size > 0) {
                    fragment.adapterData.removeAll(needDeletes)
                    // Only a load that replaced existing comment rows scrolls back to the comment
                    // area afterwards.
                    shouldScroll = true
                }
                val lastItem = fragment.adapterData[fragment.adapterData.size - 1]
                // A no-comments footer left at the end from an earlier load is removed, so it does
                // not sit above the new comments.
                if (lastItem.data is OtherModel && (lastItem.data as OtherModel).code == -3) {
                    fragment.adapterData.removeAt(fragment.adapterData.size - 1)
                }
                if (fragment.videoDetailAdapter != null) {
                    // Inserting at itemCount appends after all remaining rows.
                    // notifyDataSetChanged covers both the removals and the additions.
                    fragment.videoDetailAdapter!!.addItems(fragment.videoDetailAdapter!!.itemCount, finalItems)
                    fragment.videoDetailAdapter!!.notifyDataSetChanged()
                }
                if (shouldScroll) {
                    // The 300 ms delay lets the RecyclerView lay out the new rows before
                    // scrollToAllComment picks a position.
                    fragment.getView()!!.findViewById<RecyclerView>(AppResources.ResourceIds.recyclerView)
                            .postDelayed(ScrollRunnable(this), 300L)
                }
                // commentClick is cleared after one use, so only the first successful comment load
                // with the flag set jumps to the comments.
                if (fragment.commentClick) {
                    fragment.scrollToFirstComment()
                    fragment.commentClick = false
                }
            } else {
                val adapterItem: AdapterItem<OtherModel> = AdapterItem()
                adapterItem.type = 7
                val model = OtherModel()
                adapterItem.setData(model)
                // If the list already ends with the footer, the method returns here, before
                // resetComments is called.
                val lastItem = fragment.adapterData[fragment.adapterData.size - 1]
                if (lastItem.data is OtherModel && (lastItem.data as OtherModel).code == -3) {
                    return
                }
                // Code -3 marks this row as the no-comments footer that later loads look for and
                // remove.
                model.code = -3

                if (fragment.videoDetailAdapter != null) {
                    fragment.videoDetailAdapter!!.addItem(fragment.videoDetailAdapter!!.itemCount, adapterItem)
                    // Position itemCount is read after the add, so the new row is at itemCount - 1.
                    fragment.videoDetailAdapter!!.notifyItemInserted(fragment.videoDetailAdapter!!.itemCount - 1)
                }
            }
            // Runs after every result for a live fragment, except the early return above.
            loader.resetComments()
        }
    }

    /**
     * Partial results are ignored.
     */
    override fun onLoadedWithErrors(detail: MutableList<AdapterItem<*>>?, related: MutableList<AdapterItem<*>>?, errors: MutableList<Int>?) {

    }

    override fun onFailure() {
        // Like onLoaded, this ignores results for a fragment that is no longer alive.
        if (!FragmentUtils.isFragmentAlive(fragment)) {
            return
        }
        val adapterItem: AdapterItem<OtherModel> = AdapterItem()
        adapterItem.type = 7
        val model = OtherModel()
        adapterItem.setData(model)
        // Code -4 marks the failure row. Unlike the -3 footer, it is appended without checking
        // what the list already ends with.
        model.code = -4
        if (fragment.videoDetailAdapter != null) {
            fragment.videoDetailAdapter!!.addItem(fragment.videoDetailAdapter!!.itemCount, adapterItem)
            fragment.videoDetailAdapter!!.notifyItemInserted(fragment.videoDetailAdapter!!.itemCount - 1)
        }
        loader.resetComments()
    }
}
