/*
 * Watches views being added to and removed from a ViewGroup. An added child takes on its parent's
 * fragment tag, the parent itself is tagged, and both adds and removes go to a view tracker before
 * the app's listener runs. It records no events of its own, so createEvent returns null.
 */
package com.netease.caipiao.dcsdk.callback;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.OnHierarchyChangeListener;

import com.netease.caipiao.dcsdk.DefaultViewTracker;
import com.netease.caipiao.dcsdk.ViewTracker;
import com.netease.caipiao.dcsdk.callback.tagging.ActivityViewTagger;
import com.netease.caipiao.dcsdk.callback.type.ViewInfo;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.log.Logger;

public class HierarchyChangeWrapper extends BaseListenerWrapper<OnHierarchyChangeListener> implements OnHierarchyChangeListener {

    /**
     * Each wrapper creates its own tracker instance.
     */
    private ViewTracker viewTracker = new DefaultViewTracker();

    public HierarchyChangeWrapper(OnHierarchyChangeListener listener) {
        super(listener);
    }

    @Override
    protected Event createEvent(View view) {
        return null;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        ViewInfo parentInfo = ActivityViewTagger.getViewInfo(parent);
        if (parentInfo != null) {
            String activityName = parentInfo.getActivityName();
            String activityAlias = parentInfo.getActivityAlias();
            String fragmentName = parentInfo.getFragmentName();
            String fragmentAlias = parentInfo.getFragmentAlias();
            // Only when the parent belongs to a fragment is the child tagged, using the activity
            // and fragment names and aliases copied from the parent.
            if (!TextUtils.isEmpty(fragmentName)) {
                Logger.debug("fragment", "onChildViewAdded,view=%s,activityName=%s;fragmentName=%s", child, activityName, fragmentName);
                ActivityViewTagger.tagFragment(child, activityName, activityAlias, fragmentName, fragmentAlias);
            }
        }
        // Tagging and tracking run even when no app listener is wrapped; the click wrappers, by
        // contrast, skip recording in that case.
        ActivityViewTagger.tagView(parent);
        viewTracker.viewAdded(child);
        if (listener != null) {
            listener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Removal only updates the tracker; no tags are changed.
        viewTracker.viewRemoved(child);
        if (listener != null) {
            listener.onChildViewRemoved(parent, child);
        }
    }

}
