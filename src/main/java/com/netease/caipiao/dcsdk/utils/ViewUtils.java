package com.netease.caipiao.dcsdk.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.netease.caipiao.dcsdk.constants.Constants;

public class ViewUtils {
    /**
     * The view's id as reported: its page and its path, e.g. "MainActivity&DecorView/...".
     */
    public static String getViewIdentifier(String pageName, String path) {
        // A null page or path becomes empty, so the divider is always present in the identifier.
        return (pageName == null ? "" : pageName) + Constants.VIEW_ID_DIVIDER + (path == null ? "" : path);
    }

    /**
     * Whether a list or grid that reuses its item views holds the view.
     */
    public static boolean isInRecyclableView(View view) {
        // Starts at the parent, so a list or grid view itself is not counted as being inside one.
        for (ViewParent parent = view == null ? null : view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof AdapterView || parent instanceof RecyclerView) {
                return true;
            }
        }
        return false;
    }

    public static int getPixelByDip(Context context, int dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dip at density 1.5 gives
        // 15, and 3 dip at 1.5 gives 4.5 + 0.5, truncated to 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
