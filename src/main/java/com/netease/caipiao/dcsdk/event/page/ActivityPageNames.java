/*
 * Builds the strings that identify pages in reports and reads the device's free memory. Activity
 * and fragment names come from simple class names and are joined with Constants.PAGENAME_DIVIDER.
 * An alias held by Sprite is added after Constants.PAGE_ALIAS_DIVIDER when it is not empty.
 * getPageName picks its rule by the object's type; for a view it uses the info ActivityViewTagger
 * stored, falling back to the activity found from the view's context.
 */
package com.netease.caipiao.dcsdk.event.page;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.callback.tagging.ActivityViewTagger;
import com.netease.caipiao.dcsdk.callback.type.ViewInfo;
import com.netease.caipiao.dcsdk.constants.Constants;

/**
 * Page names: an activity's simple class name, a fragment's as "Activity_Fragment"; a page the app
 * gave an alias (Sprite.setPageAlias) is named "Name#alias", its alternate name.
 */
public class ActivityPageNames {

    /**
     * Holds availMem as it was read once; the value does not change afterwards.
     */
    public static class MemoryInfo {
        private final long availableMemory;

        MemoryInfo(long availableMemory) {
            this.availableMemory = availableMemory;
        }

        public long getAvailableMemory() {
            return availableMemory;
        }
    }

    /**
     * Each call asks the system service again, so the context must be non-null; availMem is in
     * bytes.
     */
    public static MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return new MemoryInfo(info.availMem);
    }

    public static String getActivityName(Activity activity) {
        // getSimpleName drops the package, so two activities with the same simple name in
        // different packages get the same page name.
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    public static String getActivityAlias(Activity activity) {
        return Sprite.getInstance().getPageAlias(activity);
    }

    public static String getFragmentName(Object fragment) {
        return fragment == null ? null : fragment.getClass().getSimpleName();
    }

    public static String getFragmentAlias(Object fragment) {
        return Sprite.getInstance().getPageAlias(fragment);
    }

    /**
     * A null or empty alias leaves the name unchanged. A null name with an alias gives "null",
     * then the divider, then the alias, because string concatenation prints null.
     */
    private static String join(String name, String alias) {
        return TextUtils.isEmpty(alias) ? name : name + Constants.PAGE_ALIAS_DIVIDER + alias;
    }

    public static String getActivityPageName(Activity activity) {
        return join(getActivityName(activity), getActivityAlias(activity));
    }

    public static String getFragmentPageName(Fragment fragment) {
        return page(fragment.getActivity(), fragment);
    }

    public static String getFragmentPageName(android.app.Fragment fragment) {
        return page(fragment.getActivity(), fragment);
    }

    /**
     * A detached fragment has no activity and gives only its own name. For example, activity
     * MainActivity and fragment HomeFragment give MainActivity, then PAGENAME_DIVIDER, then
     * HomeFragment.
     */
    private static String page(Activity activity, Object fragment) {
        String name = getFragmentName(fragment);
        return activity == null ? name : getActivityName(activity) + Constants.PAGENAME_DIVIDER + name;
    }

    /**
     * The page an activity, fragment or view belongs to; a view names the page it was tagged with,
     * else its activity's.
     */
    public static String getPageName(Object page) {
        // Activities get no alias on this path; getAlternatePageName adds it.
        if (page instanceof Activity) {
            return getActivityName((Activity) page);
        } else if (page instanceof Fragment) {
            return getFragmentPageName((Fragment) page);
        } else if (page instanceof android.app.Fragment) {
            return getFragmentPageName((android.app.Fragment) page);
        } else if (page instanceof View) {
            ViewInfo info = ActivityViewTagger.getViewInfo((View) page);
            // Tagged info wins only when it carries an activity name; an empty fragment name
            // leaves out the divider.
            if (info != null && info.getActivityName() != null) {
                String name = info.getActivityName();
                return TextUtils.isEmpty(info.getFragmentName()) ? name : name + Constants.PAGENAME_DIVIDER + info.getFragmentName();
            }
            // An untagged view falls back to the activity reached from its context; when none is
            // found the result is null.
            Activity activity = ActivityViewTagger.findActivity(((View) page).getContext());
            return activity == null ? null : getActivityName(activity);
        }
        // Any other type, including null, has no page and gives null.
        return null;
    }

    /**
     * The page name with the alias, for an activity or fragment.
     */
    public static String getAlternatePageName(Object page) {
        // The alias is looked up for the object as given, so a view gets whatever alias Sprite
        // keeps for that view.
        String alias = Sprite.getInstance().getPageAlias(page);
        return join(getPageName(page), alias);
    }
}
