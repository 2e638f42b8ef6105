/*
 * Holder object carrying a single integer duration, set at construction.
 */
package com.fentedex.news.listening;

import com.fentedex.news.base2.BaseHolder;

public class DurationEvent extends BaseHolder {

    public DurationEvent(int duration) {
        this.duration = duration;
    }

    public int duration;
}
