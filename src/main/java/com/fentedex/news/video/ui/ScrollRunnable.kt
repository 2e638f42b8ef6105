/*
 * Deferred task that scrolls the fragment to its comment section.
 */
package com.fentedex.news.video.ui

internal class ScrollRunnable(private val callback: CommentLoadCallback) : Runnable {
    override fun run() {
        callback.fragment.scrollToAllComment()
    }
}
