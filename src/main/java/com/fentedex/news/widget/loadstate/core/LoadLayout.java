/*
 * Wraps a registered content view and shows one load state above it, with the content always at
 * child index 0 and the current state's view after it. States are stored by their class, so
 * showCallback takes a class. Each added state gets this layout's context and reload listener
 * before its view is first built.
 */
package com.fentedex.news.widget.loadstate.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fentedex.news.widget.loadstate.callback.LoadCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the registered content and one view per state, and shows one state at a time.
 */
public class LoadLayout extends FrameLayout {
    /**
     * Keyed by each callback's runtime class, so adding two callbacks of the same class keeps only
     * the later one.
     */
    private final Map<Class<?>, LoadCallback> callbacks = new LinkedHashMap<>();
    private final LoadCallback.OnReloadListener onReloadListener;
    private View contentView;
    /**
     * ContentView.class once setContent has run, null before that.
     */
    private Class<?> currentCallback;

    public LoadLayout(Context context, LoadCallback.OnReloadListener onReloadListener) {
        super(context);
        this.onReloadListener = onReloadListener;
    }

    void setContent(View content) {
        contentView = content;
        // Index 0 keeps the content below any state view, which the removal loop in showCallback
        // relies on.
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentCallback = ContentView.class;
    }

    void addCallback(LoadCallback callback) {
        callback.setCallback(getContext(), onReloadListener);
        callbacks.put(callback.getClass(), callback);
    }

    LoadCallback getCallback(Class<?> type) {
        return callbacks.get(type);
    }

    public Class<?> getCurrentCallback() {
        return currentCallback;
    }

    /**
     * ContentView shows the content; a state not added to this layout is refused.
     */
    public void showCallback(Class<?> type) {
        if (type != ContentView.class && !callbacks.containsKey(type)) {
            throw new IllegalArgumentException("No LoadCallback " + type.getName() + " was added");
        }
        // Removes every child except index 0, the content, so the previous state's view is gone
        // before the new one is added.
        for (int i = getChildCount() - 1; i > 0; i--) {
            removeViewAt(i);
        }
        currentCallback = type;
        if (type == ContentView.class) {
            contentView.setVisibility(View.VISIBLE);
            return;
        }
        LoadCallback callback = callbacks.get(type);
        // showIn hides or keeps the content by the state's own rule, then adds the state's view on
        // top.
        callback.showIn(this, contentView);
        if (callback.isDismissible()) {
            // Replaces the click listener that getRootView set, so a tap on a dismissible state
            // shows the content instead of reloading.
            callback.getRootView().setOnClickListener(v -> showCallback(ContentView.class));
        }
    }
}
