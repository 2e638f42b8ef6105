/*
 * Records a child click in an expandable list, with its amendments and configured data items,
 * before handing the click to the wrapped listener.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;

@Deprecated
public class ExpandableChildClickWrapper extends BaseListenerWrapper<OnChildClickListener> implements OnChildClickListener {

    private int groupPosition;
    /**
     * Held as a long although it is filled from an int child position; both fields are set on each
     * click before createEvent reads them.
     */
    private long childPosition;

    public ExpandableChildClickWrapper(OnChildClickListener listener) {
        super(listener);
    }

    @Override
    protected Event createEvent(View view) {
        // The group position goes in the second argument and the child position in the third.
        return Event.fromItemClick(view, groupPosition, childPosition);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (listener != null) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            Event event = createEvent(v);
            event = applyAmendments(event, v);
            // Data items are appended after the amendments and before caching, so the cached event
            // includes both.
            report(event, v);
            EventCache.getInstance().add(event);
            return listener.onChildClick(parent, v, groupPosition, childPosition, id);
        }
        return false;
    }

}
