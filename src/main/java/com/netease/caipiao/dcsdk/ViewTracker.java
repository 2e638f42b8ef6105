package com.netease.caipiao.dcsdk;

import android.view.View;
import android.view.ViewGroup;

/**
 * Follows the views of a window: a view added, and every view below it, is attached; one removed
 * is detached the same way.
 */
public interface ViewTracker {
    void onViewAttached(View view);

    void onViewDetached(View view);

    default void startTracking(View root) {
        viewAdded(root);
    }

    default void stopTracking(View root) {
        viewRemoved(root);
    }

    default void viewAdded(View view) {
        // Null views are skipped, so a null root is a no-op.
        if (view == null) {
            return;
        }
        // A parent is attached before its children and, in viewRemoved, detached after them.
        onViewAttached(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are read at call time. A view added later needs its own viewAdded.
            for (int i = 0; i < group.getChildCount(); i++) {
                viewAdded(group.getChildAt(i));
            }
        }
    }

    default void viewRemoved(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                viewRemoved(group.getChildAt(i));
            }
        }
        onViewDetached(view);
    }
}
