/*
 * Passes long clicks to a recording wrapper that implements OnLongClickListener and exposes the
 * app's listener inside it; with no wrapper, false is returned, so the long click counts as not
 * consumed.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.view.View.OnLongClickListener;

@Deprecated
public class ViewLongClickDelegate<U extends BaseListenerWrapper<OnLongClickListener> & OnLongClickListener> implements OnLongClickListener {

    private U listener;

    public ViewLongClickDelegate(U listener) {
        this.listener = listener;
    }

    public OnLongClickListener getListener() {
        if (listener != null) {
            return listener.listener;
        }
        return null;
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            return listener.onLongClick(view);
        }
        return false;
    }

}
