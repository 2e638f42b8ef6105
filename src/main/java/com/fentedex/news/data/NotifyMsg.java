package com.fentedex.news.data;

import com.fentedex.news.base2.BaseHolder;

/**
 * Bus event posted when a reply push arrives; MainActivity refreshes its message count on it.
 */
public class NotifyMsg extends BaseHolder {
}
