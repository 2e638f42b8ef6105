/*
 * Each view carries a ViewInfo in its keyed tag, and the page fields in it are filled in one of
 * two ways. setPageInfo and tagFragment walk the whole subtree and overwrite the activity and
 * fragment fields of every view in it. tagView fills in only a view that has no ViewInfo yet,
 * using the Activity found by unwrapping the view's context, so it never overwrites a page set by
 * fragment tagging. All the setters change an existing ViewInfo in place, so its other tagged data
 * is kept.
 */
package com.netease.caipiao.dcsdk.callback.tagging;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.caipiao.dcsdk.callback.type.ViewInfo;
import com.netease.caipiao.dcsdk.constants.Constants;
import com.netease.caipiao.dcsdk.event.page.ActivityPageNames;

/**
 * Tags views with the activity and fragment they belong to (a ViewInfo under
 * Constants.TAG_ID_VIEWINFO), so an event on a view names its page.
 */
public class ActivityViewTagger {

    public static ViewInfo getViewInfo(View view) {
        if (view == null) {
            return null;
        }
        // A tag of another type stored under the same key reads as untagged, and a later
        // setViewInfo replaces it.
        Object info = view.getTag(Constants.TAG_ID_VIEWINFO);
        return info instanceof ViewInfo ? (ViewInfo) info : null;
    }

    public static void setViewInfo(View view, ViewInfo info) {
        if (view != null) {
            view.setTag(Constants.TAG_ID_VIEWINFO, info);
        }
    }

    /**
     * Keeps the view's other tagged data (index, data paths) and replaces its page.
     */
    public static void setViewInfo(View view, String activityName, String activityAlias, String fragmentName, String fragmentAlias) {
        if (view == null) {
            return;
        }
        // A new ViewInfo is stored on the view first and then filled; an existing one is changed
        // in place, so the same object is updated.
        ViewInfo info = getViewInfo(view);
        if (info == null) {
            info = new ViewInfo();
            setViewInfo(view, info);
        }
        info.setActivityName(activityName);
        info.setActivityAlias(activityAlias);
        info.setFragmentName(fragmentName);
        info.setFragmentAlias(fragmentAlias);
    }

    /**
     * Tags the view and every view below it with the page.
     */
    public static void setPageInfo(View view, String activityName, String activityAlias, String fragmentName, String fragmentAlias) {
        setViewInfo(view, activityName, activityAlias, fragmentName, fragmentAlias);
        // Only the children present at call time are tagged; a view added later gets just its
        // activity, through tagView when it is attached.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setPageInfo(group.getChildAt(i), activityName, activityAlias, fragmentName, fragmentAlias);
            }
        }
    }

    public static void tagFragment(View view, String activityName, String activityAlias, String fragmentName, String fragmentAlias) {
        setPageInfo(view, activityName, activityAlias, fragmentName, fragmentAlias);
    }

    /**
     * Tags a view not tagged yet with the activity it is shown in.
     */
    public static void tagView(View view) {
        // A view that already has info keeps it, including any fragment name, so repeated attaches
        // change nothing.
        if (view == null || getViewInfo(view) != null) {
            return;
        }
        Activity activity = findActivity(view.getContext());
        // A view whose context chain reaches no Activity, such as one built on the application
        // context, stays untagged.
        if (activity != null) {
            setViewInfo(view, ActivityPageNames.getActivityName(activity), ActivityPageNames.getActivityAlias(activity), null, null);
        }
    }

    public static String getFragmentName(View view) {
        ViewInfo info = getViewInfo(view);
        return info == null ? null : info.getFragmentName();
    }

    public static void setFragmentName(View view, String fragmentName) {
        if (view == null) {
            return;
        }
        ViewInfo info = getViewInfo(view);
        // As in setViewInfo, a view with no info gets a new ViewInfo, here holding only the
        // fragment name.
        if (info == null) {
            info = new ViewInfo();
            setViewInfo(view, info);
        }
        info.setFragmentName(fragmentName);
    }

    public static Activity findActivity(Context context) {
        // Unwraps one base context at a time; for example, a ContextThemeWrapper around an
        // Activity returns that Activity after one step. The loop ends at the first context that
        // is not a ContextWrapper, and null also returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
