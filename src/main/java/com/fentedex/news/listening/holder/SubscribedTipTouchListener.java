/*
 * Touch listener attached to the subscribed list: on each touch-down it asks the holder to hide
 * the tip.
 */
package com.fentedex.news.listening.holder;

import android.view.MotionEvent;
import android.view.View;

final class SubscribedTipTouchListener implements View.OnTouchListener {

    private final SubscribedAuthorsHolder holder;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            holder.hideTip();
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and its items
        // still receive clicks.
        return false;
    }

    SubscribedTipTouchListener(SubscribedAuthorsHolder holder) {
        this.holder = holder;
    }

}
