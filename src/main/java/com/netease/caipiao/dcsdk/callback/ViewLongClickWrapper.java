/*
 * Records a long click event with its amendments, without the data items the click wrapper
 * appends, then returns the wrapped listener's result.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.view.View.OnLongClickListener;

import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;

@Deprecated
public class ViewLongClickWrapper extends BaseListenerWrapper<OnLongClickListener> implements OnLongClickListener {

    public ViewLongClickWrapper(OnLongClickListener listener) {
        super(listener);
    }

    @Override
    protected Event createEvent(View view) {
        return Event.fromLongClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        // With no wrapped listener, nothing is recorded and false is returned.
        if (listener != null) {
            Event event = createEvent(view);
            event = applyAmendments(event, view);
            EventCache.getInstance().add(event);
            return listener.onLongClick(view);
        }
        return false;
    }

}
