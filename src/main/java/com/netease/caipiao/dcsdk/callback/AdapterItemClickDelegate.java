/*
 * Forwards list item clicks to a wrapper that both records events and implements
 * OnItemClickListener, and lets callers reach the app's own listener stored in that wrapper.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

@Deprecated
public class AdapterItemClickDelegate<U extends BaseListenerWrapper<OnItemClickListener> & OnItemClickListener> implements OnItemClickListener {

    private U listener;

    public AdapterItemClickDelegate(U listener) {
        this.listener = listener;
    }

    /**
     * Returns the listener held inside the wrapper rather than the wrapper itself, or null when no
     * wrapper was given.
     */
    public OnItemClickListener getListener() {
        if (listener != null) {
            return listener.listener;
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
    }

}
