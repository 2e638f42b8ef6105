/*
 * A holder type that adds nothing to BaseHolder.
 */
package com.fentedex.news.newsdetail.original;

import com.fentedex.news.base2.BaseHolder;

public class RelatedNewsBase extends BaseHolder {
}
