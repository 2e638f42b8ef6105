/*
 * Static view helpers used around swipe handling. One finds the first visible scrolling widget in
 * a view tree, one tests whether a point falls in a view's on-screen visible area, and one reports
 * whether the configuration uses right-to-left layout.
 */
package com.fentedex.news.swipeback;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public final class ViewUtils2 {

    /**
     * 在viewGroup層次結構中搜索找到滑動View
     * 如果找到返回滑動View，否則返回null.
     *
     * @param viewGroup 搜索的起點
     * @return ScrollView，listview，RecyclerView，webView，ViewPager
     */
    public static View findScrollableChild(ViewGroup viewGroup) {
        // The search is depth-first and in child order. A non-scrolling ViewGroup's whole subtree
        // is searched before its next sibling, and invisible or gone children are skipped along
        // with their subtrees.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                boolean canScroll = child instanceof ScrollView
                        || child instanceof HorizontalScrollView
                        || child instanceof NestedScrollView
                        || child instanceof AbsListView
                        || child instanceof RecyclerView
                        || child instanceof ViewPager
                        || child instanceof WebView;
                // 如果是自带的支持滑动组合控件则直接返回
                if (canScroll) {
                    return child;
                }
                // 如果上面没有找到，则从其他ViewGroup中再找
                if (child instanceof ViewGroup) {
                    View suitable = findScrollableChild((ViewGroup) child);
                    if (suitable != null) {
                        return suitable;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isPointInView(View view, float touchX, float touchY) {
        Rect rect = new Rect();
        // Fills rect with only the visible part of the view, in global coordinates, so the touch
        // point must use the same coordinate space.
        view.getGlobalVisibleRect(rect);
        // 判断触摸点是否在该View范围之内
        return rect.contains((int) touchX, (int) touchY);
    }

    /**
     * @return True if the view layout is RTL
     */
    public static boolean isRtl(final Context context) {
        // This reads the configuration's direction, not that of any single view.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
