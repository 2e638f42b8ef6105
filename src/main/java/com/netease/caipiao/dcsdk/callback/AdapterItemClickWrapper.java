/*
 * Records a list item click event, adds custom data to it and caches it, then passes the click on
 * to the wrapped OnItemClickListener.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.netease.caipiao.dcsdk.customdata.CustomDataRegistry;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.event.EventType;

@Deprecated
public class AdapterItemClickWrapper extends BaseListenerWrapper<OnItemClickListener> implements OnItemClickListener {

    /**
     * Set from each click just before createEvent reads it, so the event carries the position of
     * the click being handled.
     */
    private int itemPosition;

    public AdapterItemClickWrapper(OnItemClickListener listener) {
        super(listener);
    }

    @Override
    protected Event createEvent(View view) {
        // Passes -1 as the second argument and the clicked position as the third.
        return Event.fromItemClick(view, -1, itemPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no wrapped listener, nothing is recorded and the click goes nowhere.
        if (listener != null) {
            this.itemPosition = position;
            Event event = createEvent(view);
            event = applyAmendments(event, view);
            // Custom data is filled in after the amendments, so it lands on the amended event, and
            // that event is cached before the app's listener runs.
            CustomDataRegistry.INSTANCE.fillEventInfo(view, EventType.LIST_ITEM_CLICK, event);
            EventCache.getInstance().add(event);
            listener.onItemClick(parent, view, position, id);
        }
    }

}
