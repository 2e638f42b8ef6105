/*
 * Passes view clicks to a wrapper that records them and also implements View.OnClickListener;
 * getListener returns the app's own listener from inside it, or null.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;

@Deprecated
public class ViewClickDelegate<U extends BaseListenerWrapper<View.OnClickListener> & View.OnClickListener> implements View.OnClickListener {

    private U listener;

    public ViewClickDelegate(U listener) {
        this.listener = listener;
    }

    public View.OnClickListener getListener() {
        if (listener != null) {
            return listener.listener;
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

}
