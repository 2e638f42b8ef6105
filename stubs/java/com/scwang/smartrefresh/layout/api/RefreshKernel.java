/* Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), which is not served for the support library: the members the app uses, written from its callers. */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;

/** The layout as a header or footer sees it. */
public interface RefreshKernel {
    @NonNull
    RefreshLayout getRefreshLayout();
}
