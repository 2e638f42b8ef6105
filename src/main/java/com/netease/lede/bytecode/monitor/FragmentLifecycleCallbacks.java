package com.netease.lede.bytecode.monitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Receives the fragment lifecycle events that Monitor forwards; a fragment is typed Object so
 * that platform and support fragments both fit.
 */
public interface FragmentLifecycleCallbacks {

    void onCreated(Object fragment);

    void onCreateView(View view, Object fragment, String tag, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onStarted(Object fragment);

    void onResumed(Object fragment);

    void onPaused(Object fragment);

    /**
     * onStoped is spelled this way here, and implementations must use the same name.
     */
    void onStoped(Object fragment);

    void onDestroyed(Object fragment);

    /**
     * Visibility arrives by two routes, hidden changes and the user-visible hint, so tracking what
     * is on screen needs both.
     */
    void onHiddenChanged(Object fragment, boolean hidden);

    void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser);
}
