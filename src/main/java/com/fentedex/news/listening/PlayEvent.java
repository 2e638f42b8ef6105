/*
 * Holder subclass with no fields of its own.
 */
package com.fentedex.news.listening;

import com.fentedex.news.base2.BaseHolder;

public class PlayEvent extends BaseHolder {


}
