/*
 * Records a click event with its amendments and configured data items, caches it, then calls the
 * wrapped click listener.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;

import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;

@Deprecated
public class ViewClickWrapper extends BaseListenerWrapper<View.OnClickListener> implements View.OnClickListener {

    public ViewClickWrapper(View.OnClickListener listener) {
        super(listener);
    }

    @Override
    protected Event createEvent(View view) {
        return Event.fromClick(view);
    }

    @Override
    public void onClick(View view) {
        // Without a wrapped listener, no event is recorded.
        if (listener != null) {
            Event event = createEvent(view);
            event = applyAmendments(event, view);
            report(event, view);
            EventCache.getInstance().add(event);
            listener.onClick(view);
        }
    }

}
