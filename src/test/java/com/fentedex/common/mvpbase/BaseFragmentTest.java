/*
 * Checks BaseFragment's lifecycle with a stub model, presenter and page. Once the page is added,
 * the presenter must hold the page as its view and a model of the page's Model class. loadData
 * must run only once the page has been shown, and removing the page must detach the view.
 */
package com.fentedex.common.mvpbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class Model implements BaseModel {
    }

    public static class Presenter extends BasePresenter<Model, BaseView> {
    }

    public static class Page extends BaseFragment<Presenter, Model> {
        /**
         * Counts loadData calls, so the test can see how often data was requested.
         */
        int loads;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        protected void initView(View view) {
        }

        @Override
        protected void loadData() {
            loads++;
        }
    }

    @Test
    public void presenterIsBoundAndDataLoadsOnceWhenThePageIsShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        // a ViewPager page that is not current yet
        page.setUserVisibleHint(false);
        // Added without a container while marked not visible, so no load should happen yet.
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();

        assertSame(page, page.mPresenter.getView());
        assertEquals(Model.class, page.mPresenter.model.getClass());
        assertEquals(0, page.loads);

        // Shown, hidden and shown again: loadData must run for the first showing only, so loads
        // stays at 1.
        page.setUserVisibleHint(true);
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        assertEquals(1, page.loads);

        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertNull(page.mPresenter.getView());
    }
}
