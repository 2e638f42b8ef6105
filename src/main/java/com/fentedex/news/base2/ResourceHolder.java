/*
 * Holder with a view id, a boolean flag and a label, all set directly.
 */
package com.fentedex.news.base2;

import android.support.annotation.IdRes;

public class ResourceHolder extends BaseHolder {
    @IdRes
    public int viewId;
    public boolean flag;
    public String label;
}
