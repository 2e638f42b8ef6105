/*
 * Receives lifecycle callbacks for both support-library and framework fragments, tags each
 * fragment's root view with page information, and reports page show and hide events. onCreateView
 * tags the root view first; onStarted does the same for a fragment that never went through
 * onCreateView. The createdHashes set records which fragments onCreateView handled, and
 * onDestroyed removes them again. The resume, pause, hidden-state and user-visible-hint callbacks
 * decide whether the fragment is really on screen and then call reportShow or reportHide. Those
 * two add resumed or paused events to EventCache for configured fragment pages, and reportHide can
 * also upload an image of a configured page's view.
 */
package com.netease.caipiao.dcsdk;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.caipiao.dcsdk.callback.type.ViewInfo;
import com.netease.caipiao.dcsdk.callback.tagging.ActivityViewTagger;
import com.netease.caipiao.dcsdk.circle.request.ImageUploader;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.event.page.ActivityPageNames;
import com.netease.caipiao.dcsdk.log.Logger;
import com.netease.lede.bytecode.monitor.FragmentLifecycleCallbacks;

import java.util.HashSet;

public class FragmentLifecycleListener implements FragmentLifecycleCallbacks {
    /**
     * Hash codes of fragments whose root views onCreateView has tagged, so that onStarted does not
     * tag them a second time. Entries are added at the end of onCreateView and removed in
     * onDestroyed.
     */
    private HashSet<Integer> createdHashes = new HashSet<>();

    /**
     * Reports a page only when the fragment's simple class name is one of Sprite's configured
     * fragment pages. A null argument returns early. An object that is neither kind of fragment
     * gets no page name, so nothing is added.
     */
    private void reportShow(Object fragment) {
        Logger.debug("fragmentlifecycle", "fragmentShow:%s", fragment);
        if (fragment == null) {
            return;
        }
        // Matching is by simple class name, so two fragment classes with the same simple name in
        // different packages count as the same page.
        String fragmentName = fragment.getClass().getSimpleName();
        if (Sprite.getInstance().getFragmentPages().contains(fragmentName)) {
            String pageName = null;
            if (fragment instanceof Fragment) {
                pageName = ActivityPageNames.getFragmentPageName((Fragment) fragment);
            } else if (fragment instanceof android.app.Fragment) {
                pageName = ActivityPageNames.getFragmentPageName((android.app.Fragment) fragment);
            }
            if (pageName != null) {
                EventCache.getInstance().add(Event.fromFragmentResumed(pageName));
            }
        }
    }

    /**
     * Mirrors reportShow for the paused event. For fragments that Sprite also treats as
     * configurable pages, it then uploads the fragment's view under a page name and a parent name.
     */
    private void reportHide(Object fragment) {
        Logger.debug("fragmentlifecycle", "fragmentHide:%s", fragment);

        if (fragment == null) {
            return;
        }
        String fragmentName = fragment.getClass().getSimpleName();
        if (Sprite.getInstance().getFragmentPages().contains(fragmentName)) {
            String pageName = null;
            if (fragment instanceof Fragment) {
                pageName = ActivityPageNames.getFragmentPageName((Fragment) fragment);
            } else if (fragment instanceof android.app.Fragment) {
                pageName = ActivityPageNames.getFragmentPageName((android.app.Fragment) fragment);
            }
            if (pageName != null) {
                EventCache.getInstance().add(Event.fromFragmentPaused(pageName));
            }

            // The upload step runs only for configured fragment pages that also pass
            // configPageOrNot. It needs both a non-empty page name and a non-empty parent name.
            if (Sprite.getInstance().configPageOrNot(fragment)) {
                String name = ActivityPageNames.getPageName(fragment);
                String parent = null;
                if (fragment instanceof Fragment && ((Fragment) fragment).getParentFragment() != null) {
                    parent = ActivityPageNames.getPageName(((Fragment) fragment).getParentFragment());
                } else if (fragment instanceof android.app.Fragment) {
                    // getParentFragment() of framework fragments needs API 17
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // On these devices the method returns before any upload, but the paused
                        // event above has already been queued.
                        return;
                    }
                    if (((android.app.Fragment) fragment).getParentFragment() != null) {
                        parent = ActivityPageNames.getPageName(((android.app.Fragment) fragment).getParentFragment());
                    }
                }
                // With no named parent fragment, the parent falls back to the hosting activity's
                // simple class name. If the fragment has no activity, parent stays empty and no
                // upload happens.
                if (TextUtils.isEmpty(parent)) {
                    if (fragment instanceof Fragment && ((Fragment) fragment).getActivity() != null) {
                        parent = ((Fragment) fragment).getActivity().getClass().getSimpleName();
                    } else if (fragment instanceof android.app.Fragment && ((android.app.Fragment) fragment).getActivity() != null) {
                        parent = ((android.app.Fragment) fragment).getActivity().getClass().getSimpleName();
                    }
                }

                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(parent)) {
                    // The view can be null if the fragment has no view yet or any more; it is
                    // passed to the uploader as it is.
                    View fragmentView = fragment instanceof Fragment ? ((Fragment) fragment).getView()
                            : fragment instanceof android.app.Fragment ? ((android.app.Fragment) fragment).getView() : null;
                    // The primary name is uploaded only if Sprite does not list it yet. Otherwise
                    // the alternate name is tried, under the same rule. If both are already
                    // listed, nothing is uploaded.
                    if (!Sprite.getInstance().getPageNames().contains(name)) {
                        ImageUploader.uploadView(name, parent, fragmentView);
                    } else if (!Sprite.getInstance().getPageNames().contains(ActivityPageNames.getAlternatePageName(fragment))) {
                        ImageUploader.uploadView(ActivityPageNames.getAlternatePageName(fragment), parent, fragmentView);
                    }
                }
            }
        }
    }

    @Override
    public void onCreateView(View view, Object fragment, String tag, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("fragmentlifecycle", "onCreateView: %s !", fragment);

        // Only calls whose tag ends with the fragment's simple class name are handled. For
        // example, with a fragment class OrderFragment, a tag "main.OrderFragment" passes and a
        // tag "OrderList" is ignored.
        if (view == null || fragment == null || tag == null || !tag.endsWith(fragment.getClass().getSimpleName())) {
            return;
        }

        String activityName;
        String activityAlias;
        String fragmentName;
        String fragmentAlias;
        if (fragment instanceof Fragment) {
            Fragment fragment2 = (Fragment) fragment;
            activityName = ActivityPageNames.getActivityName(fragment2.getActivity());
            activityAlias = ActivityPageNames.getActivityAlias(fragment2.getActivity());
            fragmentName = ActivityPageNames.getFragmentName(fragment2);
            fragmentAlias = ActivityPageNames.getFragmentAlias(fragment2);
        } else if (fragment instanceof android.app.Fragment) {
            android.app.Fragment fragment2 = (android.app.Fragment) fragment;
            activityName = ActivityPageNames.getActivityName(fragment2.getActivity());
            activityAlias = ActivityPageNames.getActivityAlias(fragment2.getActivity());
            fragmentName = ActivityPageNames.getFragmentName(fragment2);
            fragmentAlias = ActivityPageNames.getFragmentAlias(fragment2);
        } else {
            return;
        }

        // Reads the fragment name already stored on the view before setFragmentName overwrites it.
        // A non-empty earlier name marks this view as nested inside another tagged fragment.
        String superName = ActivityViewTagger.getFragmentName(view);
        ActivityViewTagger.setViewInfo(view,
                new ViewInfo.Builder()
                        .fragmentRoot(fragmentName)
                        .build());
        ActivityViewTagger.setFragmentName(view, fragmentName);

        // Three cases, in this order. A configured fragment page tags itself as the page. A nested
        // view keeps the earlier fragment name as its page name. Any other fragment gets
        // activity-level page info only, and only when the activity name is non-empty.
        if (Sprite.getInstance().getFragmentPages().contains(fragmentName)) {
            Logger.debug("fragmentlifecycle", "onCreateView self :%s;activityName=%s;activityAlias=%s;fragmentName=%s;fragmentAlias=%s;view=%s", fragment, activityName, activityAlias, fragmentName, fragmentAlias, view);
            ActivityViewTagger.setPageInfo(view, activityName, activityAlias, fragmentName, fragmentAlias);
        } else if (!TextUtils.isEmpty(superName)) {
            Logger.debug("fragmentlifecycle", "onCreateView nest:%s;activityName=%s;activityAlias=%s;fragmentName=%s;fragmentAlias=%s;view=%s", fragment, activityName, activityAlias, fragmentName, fragmentAlias, view);
            ActivityViewTagger.setPageInfo(view, activityName, activityAlias, superName, fragmentAlias);
        } else if (!TextUtils.isEmpty(activityName)) {
            Logger.debug("fragmentlifecycle", "onCreateView not include:%s;activityName=%s;activityAlias=%s;fragmentName=%s;fragmentAlias=%s;view=%s", fragment, activityName, activityAlias, fragmentName, fragmentAlias, view);
            ActivityViewTagger.setPageInfo(view, activityName, activityAlias, null, null);
        }
        // Recorded even when none of the three branches set page info, so onStarted still skips
        // this fragment.
        createdHashes.add(fragment.hashCode());
    }

    @Override
    public void onCreated(Object fragment) {

    }

    @Override
    public void onDestroyed(Object fragment) {
        // Clears the clicking view and the fragment's page alias, and forgets the hash so a new
        // fragment with the same hash can be tagged again.
        if (fragment == null) {
            return;
        }
        Sprite.getInstance().setClickingView(null);
        Sprite.getInstance().removePageAlias(fragment);
        createdHashes.remove(fragment.hashCode());
    }

    @Override
    public void onHiddenChanged(Object fragment, boolean hidden) {
        Logger.debug("fragmentlifecycle", "onHiddenChanged: %s ,hidden=%s", fragment, hidden);

        // Hiding always goes through reportHide and showing through reportShow; the visibility
        // checks in onPaused and onResumed do not apply here.
        if (hidden) {
            reportHide(fragment);
        } else {
            reportShow(fragment);
        }
    }

    @Override
    public void onPaused(Object fragment) {
        if (fragment instanceof Fragment) {
            Logger.debug("fragmentlifecycle", "onPaused: %s ;isHidden=%s;isVisible=%s", fragment, ((Fragment) fragment).isHidden(), ((Fragment) fragment).isVisible());

            // A pause counts as the page leaving only when the fragment was visible, meaning not
            // hidden and with a true user-visible hint. A pager tab that was off screen therefore
            // reports no hide.
            if (!((Fragment) fragment).isHidden() && ((Fragment) fragment).getUserVisibleHint()) {
                reportHide(fragment);
            }
        } else if (fragment instanceof android.app.Fragment) {
            Logger.debug("fragmentlifecycle", "onPaused: %s ;isHidden=%s;isVisible=%s", fragment, ((android.app.Fragment) fragment).isHidden(), ((android.app.Fragment) fragment).isVisible());
            // getUserVisibleHint on framework fragments exists only from API 15. Older devices
            // check just the hidden flag, so there any non-hidden fragment reports.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (!((android.app.Fragment) fragment).isHidden() && ((android.app.Fragment) fragment).getUserVisibleHint()) {
                    reportHide(fragment);
                }
            } else {
                if (!((android.app.Fragment) fragment).isHidden()) {
                    reportHide(fragment);
                }
            }
        }
    }

    @Override
    public void onResumed(Object fragment) {
        Logger.debug("fragmentlifecycle", "onResumed: %s", fragment);

        if (fragment instanceof Fragment) {
            // Same visibility test as in onPaused, so every show reported here is matched by a
            // hide on pause.
            if (!((Fragment) fragment).isHidden() && ((Fragment) fragment).getUserVisibleHint()) {
                reportShow(fragment);
            }
        } else if (fragment instanceof android.app.Fragment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (!((android.app.Fragment) fragment).isHidden() && ((android.app.Fragment) fragment).getUserVisibleHint()) {
                    reportShow(fragment);
                }
            } else {
                if (!((android.app.Fragment) fragment).isHidden()) {
                    reportShow(fragment);
                }
            }

        }
    }


    @Override
    public void onStarted(Object fragment) {
        // Handles only fragments that onCreateView did not already tag. It tags the root view from
        // getView() with the same three-case rules as onCreateView.
        if (fragment == null || createdHashes.contains(fragment.hashCode())) {
            return;
        }
        String activityName;
        String activityAlias;
        String fragmentName;
        String fragmentAlias;
        View fragmentView;
        if (fragment instanceof Fragment) {
            Fragment fragment2 = (Fragment) fragment;
            activityName = ActivityPageNames.getActivityName(fragment2.getActivity());
            activityAlias = ActivityPageNames.getActivityAlias(fragment2.getActivity());
            fragmentName = ActivityPageNames.getFragmentName(fragment2);
            fragmentAlias = ActivityPageNames.getFragmentAlias(fragment2);
            fragmentView = fragment2.getView();
        } else if (fragment instanceof android.app.Fragment) {
            android.app.Fragment fragment2 = (android.app.Fragment) fragment;
            activityName = ActivityPageNames.getActivityName(fragment2.getActivity());
            activityAlias = ActivityPageNames.getActivityAlias(fragment2.getActivity());
            fragmentName = ActivityPageNames.getFragmentName(fragment2);
            fragmentAlias = ActivityPageNames.getFragmentAlias(fragment2);
            fragmentView = fragment2.getView();
        } else {
            return;
        }
        // A fragment without a view has nothing to tag, so the method stops here.
        if (fragmentView == null) {
            return;
        }

        // As in onCreateView, the earlier fragment name is read before it is replaced, so nested
        // fragments keep their outer page name.
        String superName = ActivityViewTagger.getFragmentName(fragmentView);
        ActivityViewTagger.setViewInfo(fragmentView,
                new ViewInfo.Builder()
                        .fragmentRoot(fragmentName)
                        .build());
        ActivityViewTagger.setFragmentName(fragmentView, fragmentName);

        if (Sprite.getInstance().getFragmentPages().contains(fragmentName)) {
            Logger.debug("fragmentlifecycle", "onStarted self :%s;activityName=%s;activityAlias=%s;fragmentName=%s;fragmentAlias=%s;view=%s", fragment, activityName, activityAlias, fragmentName, fragmentAlias, fragmentView);
            ActivityViewTagger.setPageInfo(fragmentView, activityName, activityAlias, fragmentName, fragmentAlias);
        } else if (!TextUtils.isEmpty(superName)) {
            Logger.debug("fragmentlifecycle", "onStarted nest:%s;activityName=%s;activityAlias=%s;fragmentName=%s;fragmentAlias=%s;view=%s", fragment, activityName, activityAlias, fragmentName, fragmentAlias, fragmentView);
            ActivityViewTagger.setPageInfo(fragmentView, activityName, activityAlias, superName, fragmentAlias);
        } else if (!TextUtils.isEmpty(activityName)) {
            Logger.debug("fragmentlifecycle", "onStarted not include:%s;activityName=%s;activityAlias=%s;fragmentName=%s;fragmentAlias=%s;view=%s", fragment, activityName, activityAlias, fragmentName, fragmentAlias, fragmentView);
            // Unlike onCreateView, this path does not add the fragment to createdHashes, so each
            // later onStarted call for the fragment tags its view again.
            ActivityViewTagger.setPageInfo(fragmentView, activityName, activityAlias, null, null);
        }
    }

    @Override
    public void onStoped(Object fragment) {
        Logger.debug("fragmentlifecycle", "onStoped: %s", fragment);
    }


    @Override
    public void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        Logger.debug("fragmentlifecycle", "setFragmentUserVisibleHint: %s,isVisibleToUser=%s", fragment, isVisibleToUser);

        // The argument is cast straight to a support-library Fragment. A hint change before the
        // fragment is resumed reports nothing; onResumed checks the hint itself later.
        Fragment f = (Fragment) fragment;
        if (!f.isResumed()) {
            return;
        }
        if (isVisibleToUser) {
            reportShow(fragment);
        } else {
            reportHide(fragment);
        }
    }
}
