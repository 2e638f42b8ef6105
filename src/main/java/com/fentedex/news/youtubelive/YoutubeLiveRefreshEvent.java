/*
 * Event object that the item holders post on RxBus. It adds nothing to BaseHolder.
 */
package com.fentedex.news.youtubelive;

import com.fentedex.news.base2.BaseHolder;

public class YoutubeLiveRefreshEvent extends BaseHolder {

}
