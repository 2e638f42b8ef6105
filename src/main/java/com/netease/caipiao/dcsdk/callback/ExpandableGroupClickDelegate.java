/*
 * Forwards group header clicks in an ExpandableListView to a recording wrapper that also
 * implements OnGroupClickListener, and exposes the app's listener inside it.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;

@Deprecated
public class ExpandableGroupClickDelegate<U extends BaseListenerWrapper<OnGroupClickListener> & OnGroupClickListener> implements OnGroupClickListener {

    private U listener;

    public ExpandableGroupClickDelegate(U listener) {
        this.listener = listener;
    }

    public OnGroupClickListener getListener() {
        if (listener != null) {
            return listener.listener;
        }
        return null;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returns the wrapper's answer, or false with no wrapper, so the list then handles the
        // group click itself, for example by expanding or collapsing it.
        if (listener != null) {
            return listener.onGroupClick(parent, v, groupPosition, id);
        }
        return false;
    }

}
