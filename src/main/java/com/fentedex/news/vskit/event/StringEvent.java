/*
 * Event object that wraps one text string in a holder subtype.
 */
package com.fentedex.news.vskit.event;

import com.fentedex.news.base2.BaseHolder;

public class StringEvent extends BaseHolder {

    public String text;

    public StringEvent(String text) {
        this.text = text;
    }
}
