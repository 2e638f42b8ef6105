/*
 * Records a group click in an expandable list with its amendments and configured data items, then
 * returns the wrapped listener's answer.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;

@Deprecated
public class ExpandableGroupClickWrapper extends BaseListenerWrapper<OnGroupClickListener> implements OnGroupClickListener {

    private int groupPosition;

    public ExpandableGroupClickWrapper(OnGroupClickListener listener) {
        super(listener);
    }

    @Override
    protected Event createEvent(View view) {
        // -1L fills the child slot because a group click has no child position; groupPosition was
        // set by onGroupClick just before this call.
        return Event.fromItemClick(view, this.groupPosition, -1L);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // If no listener is wrapped, nothing is recorded and false is returned.
        if (listener != null) {
            this.groupPosition = groupPosition;
            Event event = createEvent(v);
            event = applyAmendments(event, v);
            report(event, v);
            EventCache.getInstance().add(event);
            return listener.onGroupClick(parent, v, groupPosition, id);
        }
        return false;
    }

}
