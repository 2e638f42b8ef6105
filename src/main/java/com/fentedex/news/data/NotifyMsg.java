package com.fentedex.news.data;

import com.fentedex.news.base2.BaseHolder;

/**
 * Posted on the bus when a push message arrives, so the main screen refreshes its message state.
 */
public class NotifyMsg extends BaseHolder {
}
