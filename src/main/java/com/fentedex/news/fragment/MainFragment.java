/*
 * Base for lazily loaded tabs: loadData runs once, the first time the fragment has a view and is
 * visible. If it is visible in onCreateView, loadData is posted to the view. Otherwise isFirstLoad
 * stays true, and the first setUserVisibleHint(true) posts it to the main thread.
 */
package com.fentedex.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.base.NewsBaseFragment;
import com.fentedex.news.util2.ThreadUtils;

public abstract class MainFragment extends NewsBaseFragment {
    private boolean isFirstLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater, container);
        isFirstLoad = true;
        if (getUserVisibleHint()) {
            view.post(this::loadData);
            isFirstLoad = false;
        }
        initEvent();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView, isFirstLoad is false, so an early visible hint does nothing here
        // and onCreateView starts the load instead.
        if (isVisibleToUser && isFirstLoad) {
            ThreadUtils.postToMain(this::loadData);
            isFirstLoad = false;
        }
    }

    public abstract View initView(LayoutInflater inflater, @Nullable ViewGroup container);

    public abstract void initEvent();

    public abstract void loadData();
}
