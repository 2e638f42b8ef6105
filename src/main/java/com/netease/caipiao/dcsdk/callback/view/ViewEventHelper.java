/*
 * Each listener already on a view is wrapped when the view is attached. wrap first tags the view
 * with its activity, then reads by reflection the listeners that have no public getters (the click
 * fields in mListenerInfo, a list's mOnScrollListener, a container's mOnHierarchyChangeListener)
 * and puts each back, wrapped, through its public setter. A list's item listeners are read through
 * public getters instead. The instanceof checks against each wrapper type make a repeated attach
 * of the same view change nothing.
 */
package com.netease.caipiao.dcsdk.callback.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.netease.caipiao.dcsdk.callback.AdapterItemClickWrapper;
import com.netease.caipiao.dcsdk.callback.AdapterItemLongClickWrapper;
import com.netease.caipiao.dcsdk.callback.HierarchyChangeWrapper;
import com.netease.caipiao.dcsdk.callback.ListScrollWrapper;
import com.netease.caipiao.dcsdk.callback.ListenerType;
import com.netease.caipiao.dcsdk.callback.ViewClickWrapper;
import com.netease.caipiao.dcsdk.callback.ViewLongClickWrapper;
import com.netease.caipiao.dcsdk.callback.tagging.ActivityViewTagger;
import com.netease.caipiao.dcsdk.utils.FieldUtils;

/**
 * Puts the SDK's wrappers around the listeners of a view as it is attached: clicks and long
 * clicks, a list's item clicks and scrolls, and a container's added children, which are tracked
 * in turn. A wrapped listener is not wrapped again.
 */
public class ViewEventHelper {

    public static void handleAttached(View view) {
        try {
            // Only IllegalAccessException is caught here, and it stops wrap partway: the tagging
            // and any wrappers installed by earlier steps stay in place.
            wrap(view);
        } catch (IllegalAccessException e) {
            // the view keeps its listeners unwrapped
        }
    }

    private static void wrap(View view) throws IllegalAccessException {
        // Tagging comes before any reflection, so the view is tagged even if reading a field fails
        // later.
        ActivityViewTagger.tagView(view);
        // The listener holder is read once, and both click fields are read from it.
        Object info = FieldUtils.readField(view, "mListenerInfo");
        Object click = FieldUtils.readField(info, ListenerType.ON_CLICK.getFieldName());
        // A null field fails instanceof, so a view with no click listener gets none; calling
        // setOnClickListener would also make that view clickable.
        if (click instanceof View.OnClickListener && !(click instanceof ViewClickWrapper)) {
            view.setOnClickListener(new ViewClickWrapper((View.OnClickListener) click));
        }
        Object longClick = FieldUtils.readField(info, ListenerType.ON_LONG_CLICK.getFieldName());
        // Same rule for long clicks: setOnLongClickListener would make a view long-clickable, so
        // only an existing listener is wrapped.
        if (longClick instanceof View.OnLongClickListener && !(longClick instanceof ViewLongClickWrapper)) {
            view.setOnLongClickListener(new ViewLongClickWrapper((View.OnLongClickListener) longClick));
        }
        if (view instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) view;
            // Item listeners have public getters, so no reflection is needed here.
            AdapterView.OnItemClickListener itemClick = adapterView.getOnItemClickListener();
            if (itemClick != null && !(itemClick instanceof AdapterItemClickWrapper)) {
                adapterView.setOnItemClickListener(new AdapterItemClickWrapper(itemClick));
            }
            AdapterView.OnItemLongClickListener itemLongClick = adapterView.getOnItemLongClickListener();
            if (itemLongClick != null && !(itemLongClick instanceof AdapterItemLongClickWrapper)) {
                adapterView.setOnItemLongClickListener(new AdapterItemLongClickWrapper(itemLongClick));
            }
        }
        if (view instanceof AbsListView) {
            Object scroll = FieldUtils.readField(view, "mOnScrollListener");
            // Unlike clicks, the wrapper is installed even when no scroll listener is set, since
            // null fails instanceof; every AbsListView then reports scrolls, and the wrapper
            // receives null.
            if (!(scroll instanceof ListScrollWrapper)) {
                ((AbsListView) view).setOnScrollListener(new ListScrollWrapper((AbsListView.OnScrollListener) scroll));
            }
        }
        if (view instanceof ViewGroup) {
            Object hierarchy = FieldUtils.readField(view, "mOnHierarchyChangeListener");
            // Likewise, every ViewGroup gets a hierarchy wrapper, whether or not it had a
            // listener, so children added later can be tracked.
            if (!(hierarchy instanceof HierarchyChangeWrapper)) {
                ((ViewGroup) view).setOnHierarchyChangeListener(new HierarchyChangeWrapper((ViewGroup.OnHierarchyChangeListener) hierarchy));
            }
        }
    }

    /**
     * A detached view keeps its wrappers, which pass everything on to the app's listeners.
     */
    public static void handleDetached(View view) {
    }
}
