/*
 * Records a long click on a list item, then returns whatever the wrapped listener returns.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;

@Deprecated
public class AdapterItemLongClickWrapper extends BaseListenerWrapper<OnItemLongClickListener> implements OnItemLongClickListener {

    /**
     * Both fields are set from the current callback right before createEvent reads them.
     */
    private int itemPosition;
    private long itemId;

    public AdapterItemLongClickWrapper(OnItemLongClickListener listener) {
        super(listener);
    }

    @Override
    protected Event createEvent(View view) {
        return Event.fromItemLongClick(view, itemPosition, itemId);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a wrapped listener, no event is recorded and false is returned, so the long
        // click stays unconsumed.
        if (listener != null) {
            this.itemPosition = position;
            this.itemId = id;
            Event event = createEvent(view);
            // No custom data or report() step runs here; the amended event goes straight to the
            // cache.
            event = applyAmendments(event, view);
            EventCache.getInstance().add(event);
            return listener.onItemLongClick(parent, view, position, id);
        }
        return false;
    }

}
