package com.fentedex.common.mvpbase;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment that binds its views once they exist and loads its data once, the first time it is both
 * created and visible to the user (a page of a ViewPager loads when it is shown).
 */
public abstract class LazyBaseFragment extends Fragment {
    private boolean viewCreated;
    private boolean dataLoaded;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Set after initView, so loadData never runs before the views are bound.
        viewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may be called before the view exists; lazyLoad then waits for onViewCreated.
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Reset so that a recreated view binds and loads again.
        dataLoaded = false;
    }

    private void lazyLoad() {
        if (viewCreated && !dataLoaded && getUserVisibleHint()) {
            // Set before loadData, so a call that re-enters during the load doesn't load twice.
            dataLoaded = true;
            loadData();
        }
    }

    protected abstract void initView(View view);

    protected abstract void loadData();
}
