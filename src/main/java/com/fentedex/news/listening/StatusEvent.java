/*
 * Holder object carrying a single integer status, set at construction.
 */
package com.fentedex.news.listening;

import com.fentedex.news.base2.BaseHolder;

public class StatusEvent extends BaseHolder {

    public StatusEvent(int status) {
        this.status = status;
    }

    public int status;
}
