package com.fentedex.news.widget.loadstate.core;

import com.fentedex.news.widget.loadstate.callback.LoadCallback;

/**
 * A registered view's load states: shows a state by its class, or the content.
 */
public class LoadService<T> {
    public final LoadLayout loadLayout;
    /** What the screen puts in place of the registered view: the load layout. */
    public final LoadLayout rootView;

    LoadService(LoadLayout loadLayout) {
        this.loadLayout = loadLayout;
        this.rootView = loadLayout;
    }

    public void showCallback(Class<?> callback) {
        loadLayout.showCallback(callback);
    }

    public void showSuccess() {
        loadLayout.showCallback(ContentView.class);
    }

    public LoadLayout getLoadLayout() {
        return loadLayout;
    }

    public LoadLayout getRootView() {
        return rootView;
    }

    /**
     * Lets the screen fill in a state's view (an avatar, a text) before it is shown.
     */
    public LoadService<T> setCallBack(Class<? extends LoadCallback> callback, ViewInflater inflater) {
        // A class not added to the layout is ignored.
        LoadCallback state = loadLayout.getCallback(callback);
        if (state != null) {
            // Inflates the view now if needed. The inflater runs once, here, not on each show.
            inflater.onInflate(loadLayout.getContext(), state.getRootView());
        }
        return this;
    }
}
