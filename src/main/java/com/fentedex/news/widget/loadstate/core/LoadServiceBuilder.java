package com.fentedex.news.widget.loadstate.core;

import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.widget.loadstate.callback.LoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers a view with the states given to its Builder: the view is put inside a LoadLayout,
 * which takes its place in the parent, and the default state is shown.
 */
public class LoadServiceBuilder {
    private final List<LoadCallback> callbacks;
    private final Class<? extends LoadCallback> defaultCallback;

    LoadServiceBuilder(Builder builder) {
        // A copy, so states added to the Builder afterwards don't reach this builder.
        callbacks = new ArrayList<>(builder.callbacks);
        defaultCallback = builder.defaultCallback;
    }

    public LoadService register(View target, LoadCallback.OnReloadListener onReloadListener) {
        LoadLayout layout = new LoadLayout(target.getContext(), onReloadListener);
        ViewGroup parent = (ViewGroup) target.getParent();
        // A view without a parent is only wrapped; the caller places the returned layout.
        if (parent != null) {
            // The layout takes the target's index and layout params, so it sits exactly where the
            // view was.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            // The target must leave its parent before setContent adds it to the layout, since a
            // view has only one parent.
            parent.removeViewAt(index);
            parent.addView(layout, index, params);
        }
        layout.setContent(target);
        // States are added after the content, so their views stack above it.
        for (LoadCallback callback : callbacks) {
            layout.addCallback(callback);
        }
        // A null default leaves the content shown.
        if (defaultCallback != null) {
            layout.showCallback(defaultCallback);
        }
        return new LoadService(layout);
    }

    public static class Builder {
        private final List<LoadCallback> callbacks = new ArrayList<>();
        /** The state shown right after register; null shows the content. */
        public Class<? extends LoadCallback> defaultCallback;

        public Builder addCallback(LoadCallback callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends LoadCallback> defaultCallback) {
            this.defaultCallback = defaultCallback;
            return this;
        }

        public LoadServiceBuilder build() {
            return new LoadServiceBuilder(this);
        }
    }
}
