/*
 * Forwards close requests from the play control bar to the BaseVideoView's ControlListener, and
 * drops them when none is set.
 */
package com.news.player.widget;

import com.news.player.ui.view.controller.PlayControlView;

final class ViewControlAdapter implements PlayControlView.ControlCallback {
    private final BaseVideoView view;

    ViewControlAdapter(BaseVideoView view) {
        this.view = view;
    }

    @Override
    public final void onCloseRequested() {
        if (view.controlListener != null) {
            view.controlListener.onCloseRequested();
        }
    }
}
