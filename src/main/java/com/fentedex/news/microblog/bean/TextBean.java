/*
 * Holds a single plain text string as a BaseHolder so it can be placed in holder-based lists.
 */
package com.fentedex.news.microblog.bean;

import com.fentedex.news.base2.BaseHolder;

public class TextBean extends BaseHolder {

    public String text;

    public TextBean(String text) {
        this.text = text;
    }
}
