/*
 * Reports whether the view supplied through a ScrollableView is scrolled to its top, with a
 * separate test for AdapterView, ScrollView, RecyclerView and WebView. With no view it answers
 * false, and any other view type throws IllegalStateException.
 */
package com.fentedex.news.newsdetail.view;

import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * 该类用来检查ScrollableView是否滑到顶部
 */
public final class ScrollTopChecker {

    /**
     * Package-visible source of the checked view; getScrollableView asks it again on each isAtTop
     * call.
     */
    ScrollableView webView;
    int sdkVersion = Build.VERSION.SDK_INT;

    final View getScrollableView() {
        return webView == null ? null : webView.getView();
    }

    public final boolean isAtTop() {
        final View scrollableView = getScrollableView();
        if (scrollableView == null) {
            return false;
        } else if (scrollableView instanceof AdapterView) {
            AdapterView adapterView = (AdapterView) scrollableView;
            if (adapterView != null) {
                int top = adapterView.getFirstVisiblePosition();
                View childAt = adapterView.getChildAt(0);
                // An empty list counts as at the top; otherwise the first item must be shown with
                // its top edge at 0, so padding above it gives false.
                if (childAt == null || (top == 0 && childAt.getTop() == 0)) {
                    return true;
                }
            }
            return false;
        } else if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            if (scrollView != null) {
                final int top = scrollView.getScrollY();
                // Any scroll offset of zero or less counts as at the top.
                return top <= 0;
            }
            return false;
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            if (recyclerView != null) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only LinearLayoutManager and its subclasses are examined; any other layout
                // manager gives false.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int top = linearLayoutManager.findFirstVisibleItemPosition();
                    View childAt = recyclerView.getChildAt(0);
                    if (childAt == null || (top == 0 && childAt.getTop() == 0)) {
                        return true;
                    }
                }
            }
            return false;
        } else if (scrollableView instanceof WebView) {
            WebView webView = (WebView) scrollableView;
            if (webView != null) {
                return webView.getScrollY() <= 0;
            }
            return false;
        }
        // Reached only for a view of none of the four handled types.
        throw new IllegalStateException(
                "scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
    }

    public interface ScrollableView {

        View getView();
    }
}
