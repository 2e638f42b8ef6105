package com.fentedex.news.widget.loadstate.core;

import android.content.Context;
import android.view.View;

/**
 * Runs on a state's view, to fill it in from the screen (LoadService.setCallBack).
 */
public interface ViewInflater {
    /**
     * The view is the state's own and is filled in place; nothing is returned.
     */
    void onInflate(Context context, View view);
}
