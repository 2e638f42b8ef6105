/*
 * Forwards child clicks in an ExpandableListView to a wrapper that records them and also
 * implements OnChildClickListener; getListener hands back the app's listener stored in that
 * wrapper.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

@Deprecated
public class ExpandableChildClickDelegate<U extends BaseListenerWrapper<OnChildClickListener> & OnChildClickListener> implements OnChildClickListener {

    private U listener;

    public ExpandableChildClickDelegate(U listener) {
        this.listener = listener;
    }

    public OnChildClickListener getListener() {
        if (listener != null) {
            return listener.listener;
        }
        return null;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // With no wrapper, the click is reported as not handled by returning false.
        if (listener != null) {
            return listener.onChildClick(parent, v, groupPosition, childPosition, id);
        }
        return false;
    }

}
