package com.fentedex.news.widget.loadstate.callback;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One state of a LoadService (loading, empty, error, ...): its view, built once from
 * getLayoutId(), and what a tap on it does.
 */
public abstract class LoadCallback {
    private View rootView;
    private Context context;
    private OnReloadListener onReloadListener;

    public LoadCallback() {
    }

    /**
     * Must run before getRootView(), which inflates with this context.
     */
    public void setCallback(Context context, OnReloadListener onReloadListener) {
        this.context = context;
        this.onReloadListener = onReloadListener;
    }

    /**
     * Inflates the view on first use; a tap reloads through the listener when retry is enabled.
     */
    public View getRootView() {
        if (rootView == null) {
            // With a null parent, the root's layout params from XML are dropped; showIn supplies
            // its own.
            rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
            rootView.setOnClickListener(v -> {
                // Checked at tap time, so a subclass may change isRetryEnabled() after inflation.
                if (isRetryEnabled() && onReloadListener != null) {
                    onReloadListener.onReload(v);
                }
            });
            // The three hooks run in this order, once per instance, on first inflation only.
            onViewCreate(context, rootView);
            onViewCreated(context, rootView);
            bindView(context, rootView);
        }
        return rootView;
    }

    /**
     * Puts this state's view over the content of layout.
     */
    public void showIn(FrameLayout layout, View content) {
        // INVISIBLE, unlike GONE, keeps the content's size and place in the layout.
        content.setVisibility(keepsContentVisible() ? View.VISIBLE : View.INVISIBLE);
        View view = getRootView();
        // The same view is reused on every show, and a view can have only one parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layout.addView(view, isFullScreen()
                ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    protected abstract int getLayoutId();

    protected void onViewCreate(Context context, View view) {
    }

    protected void onViewCreated(Context context, View view) {
    }

    protected void bindView(Context context, View view) {
    }

    protected boolean isRetryEnabled() {
        return true;
    }

    /**
     * True keeps the content shown beneath this state's view.
     */
    protected boolean keepsContentVisible() {
        return false;
    }

    /**
     * True lays this state over the whole page; otherwise it takes the height its layout asks for.
     */
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * True lets a tap on this state hide it and show the content.
     */
    public boolean isDismissible() {
        return false;
    }

    public interface OnReloadListener {
        void onReload(View v);
    }
}
