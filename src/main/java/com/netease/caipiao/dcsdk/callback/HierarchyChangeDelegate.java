/*
 * Forwards child add and remove events of a ViewGroup to a wrapper that also implements
 * OnHierarchyChangeListener; getListener returns the app's listener kept in that wrapper, or null
 * when there is no wrapper.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.view.ViewGroup.OnHierarchyChangeListener;

public class HierarchyChangeDelegate<U extends BaseListenerWrapper<OnHierarchyChangeListener> & OnHierarchyChangeListener> implements OnHierarchyChangeListener {

    private U listener;

    public HierarchyChangeDelegate(U listener) {
        this.listener = listener;
    }

    public OnHierarchyChangeListener getListener() {
        if (listener != null) {
            return listener.listener;
        }
        return null;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Both callbacks do nothing when no wrapper was given.
        if (listener != null) {
            listener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (listener != null) {
            listener.onChildViewRemoved(parent, child);
        }
    }

}
