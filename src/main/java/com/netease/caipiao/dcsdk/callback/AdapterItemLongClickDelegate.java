/*
 * Forwards long clicks on list items to a recording wrapper that also implements
 * OnItemLongClickListener, and exposes the app's own listener held inside it.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

@Deprecated
public class AdapterItemLongClickDelegate<U extends BaseListenerWrapper<OnItemLongClickListener> & OnItemLongClickListener> implements OnItemLongClickListener {

    private U listener;

    public AdapterItemLongClickDelegate(U listener) {
        this.listener = listener;
    }

    public OnItemLongClickListener getListener() {
        if (listener != null) {
            return listener.listener;
        }
        return null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns the wrapper's result; with no wrapper it returns false, which Android treats as
        // the long click not being consumed.
        if (listener != null) {
            return listener.onItemLongClick(parent, view, position, id);
        }
        return false;
    }

}
