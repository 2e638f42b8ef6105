/*
 * Holder object carrying a single integer position, set at construction.
 */
package com.fentedex.news.listening;

import com.fentedex.news.base2.BaseHolder;

public class PositionEvent extends BaseHolder {

    public PositionEvent(int position) {
        this.position = position;
    }

    public int position;
}
